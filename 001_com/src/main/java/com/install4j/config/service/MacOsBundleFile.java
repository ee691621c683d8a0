/*
 * Configures a macOS single-bundle archive media file, adding a launcher id, an optional setup app
 * step and a list of launch services to the inherited macOS archive settings. Each setter fires a
 * property change with the old field value before storing the new one. readElement and
 * writeElement extend the parent's XML persistence: scalar settings travel as attributes, services
 * as children of a "serviceManagement" element. createCompilerTask hands this config to the
 * archive compiler.
 */
package com.install4j.config.service;

import com.melmedor.config.RootedConfig;

import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.macos.MacOsArchive;

import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.macos.MacosArchiveCompiler;
import com.install4j.config.platform.LauncherIdHolder;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class MacOsBundleFile extends MacOsArchive implements LauncherIdHolder {
    public static final String TYPE_ID = "macosArchive";
    private static final String KEY_SERVICE_MANAGEMENT = "serviceManagement";
    private static final String DEFAULT_NAME = "macOS Single Bundle Archive";

    private static final String KEY_EXECUTE_SETUP_APP = "executeSetupApp";
    private static final String KEY_SETUP_APP_ID = "setupAppId";
    private static final String KEY_SETUP_LAUNCH_IN_NEW_PROCESS = "setupLaunchInNewProcess";

    /**
     * These defaults are the starting field values, so on a fresh object they are also what
     * readElement falls back to when an attribute is missing; writeElement passes them alongside
     * each value.
     */
    private static final String DEFAULT_LAUNCHER_ID = "";
    private static final String DEFAULT_SETUP_APP_ID = "";
    private static final boolean DEFAULT_EXECUTE_SETUP_APP = false;
    private static final boolean DEFAULT_SETUP_LAUNCH_IN_NEW_PROCESS = false;

    private String launcherId = DEFAULT_LAUNCHER_ID;

    private boolean executeSetupApp = DEFAULT_EXECUTE_SETUP_APP;
    private String setupAppId = DEFAULT_SETUP_APP_ID;
    private boolean setupLaunchInNewProcess = DEFAULT_SETUP_LAUNCH_IN_NEW_PROCESS;

    /**
     * getServices returns this list itself, so callers edit it directly; both setters replace it
     * whole, and readElement empties and refills it in place.
     */
    private List<ServiceConfig> serviceManagementItems = new ArrayList<>();

    public MacOsBundleFile(TransformableConfig context) {
        super(context, TYPE_ID);
    }

    @Override
    public void initName() {
        setBeanId(DEFAULT_NAME);
    }

    @Override
    public String getLauncherId() {
        return launcherId;
    }

    @Override
    public void setLauncherId(String newString) {
        // The event is fired before the assignment so it carries the previous value; swapping the
        // two lines would report the new value as both old and new.
        firePropertyChange("launcherId", launcherId, newString);
        launcherId = newString;
    }

    public boolean isExecuteSetupApp() {
        return executeSetupApp;
    }

    public void setExecuteSetupApp(boolean newBoolean) {
        firePropertyChange(KEY_EXECUTE_SETUP_APP, executeSetupApp, newBoolean);
        executeSetupApp = newBoolean;
    }

    public String getSetupAppId() {
        return setupAppId;
    }

    public void setSetupAppId(String newString) {
        firePropertyChange(KEY_SETUP_APP_ID, setupAppId, newString);
        setupAppId = newString;
    }

    public boolean isSetupLaunchInNewProcess() {
        return setupLaunchInNewProcess;
    }

    public void setSetupLaunchInNewProcess(boolean newBoolean) {
        firePropertyChange(KEY_SETUP_LAUNCH_IN_NEW_PROCESS, setupLaunchInNewProcess, newBoolean);
        setupLaunchInNewProcess = newBoolean;
    }

    public List<ServiceConfig> getServices() {
        return serviceManagementItems;
    }

    /** Replaces the list with the given launch agents and daemons, which must all be ServiceConfigs. */
    public void setServices(List<? extends RootedConfig> services) {
        // Each element is cast while copying, so a non-ServiceConfig throws ClassCastException
        // before the field is touched and the current list stays as it was.
        List<ServiceConfig> items = new ArrayList<>();
        for (RootedConfig service : services) {
            items.add((ServiceConfig) service);
        }
        setServiceManagementItems(items);
    }

    public void setServiceManagementItems(List<ServiceConfig> serviceManagementItems) {
        // The given list is stored, not copied, so a later readElement, which clears the field in
        // place, also empties the caller's list.
        this.serviceManagementItems = serviceManagementItems;
    }

    @Override
    public CompilerTask createCompilerTask(CompilerContext compilerContext) {
        // A new compiler is built on each call, reading the settings of this object.
        return new MacosArchiveCompiler(this, compilerContext);
    }

    @Override
    protected void readElement(Element element) {
        // The inherited archive settings are read first, then this class's attributes.
        super.readElement(element);
        // Each read passes the current field value as fallback, so a missing attribute keeps
        // whatever value the field held before.
        launcherId = readString(element, "launcherId", launcherId);
        executeSetupApp = readBoolean(element, KEY_EXECUTE_SETUP_APP, executeSetupApp);
        setupAppId = readString(element, KEY_SETUP_APP_ID, setupAppId);
        setupLaunchInNewProcess = readBoolean(element, KEY_SETUP_LAUNCH_IN_NEW_PROCESS, setupLaunchInNewProcess);

        // Clearing first means reading into an existing object replaces its services instead of
        // adding to them.
        serviceManagementItems.clear();
        Element serviceEl = element.getChild(KEY_SERVICE_MANAGEMENT);
        if (serviceEl != null) {
            for (Element entryElement : serviceEl.getChildren()) {
                // Child elements that ServiceConfig cannot turn into an entry are skipped without
                // notice.
                ServiceConfig.fromElement(entryElement, (ProjectConfig) getRoot()).ifPresent(serviceManagementItems::add);
            }
        }
    }

    @Override
    protected void writeElement(Element element) {
        super.writeElement(element);
        writeAttribute(element, "launcherId", launcherId, DEFAULT_LAUNCHER_ID);
        writeAttribute(element, KEY_EXECUTE_SETUP_APP, executeSetupApp, DEFAULT_EXECUTE_SETUP_APP);
        writeAttribute(element, KEY_SETUP_APP_ID, setupAppId, DEFAULT_SETUP_APP_ID);
        writeAttribute(element, KEY_SETUP_LAUNCH_IN_NEW_PROCESS, setupLaunchInNewProcess, DEFAULT_SETUP_LAUNCH_IN_NEW_PROCESS);

        // An empty list writes no element; readElement then finds none and leaves the list empty,
        // so emptiness survives a round trip.
        if (!serviceManagementItems.isEmpty()) {
            Element serviceManagementItemsEl = new Element(KEY_SERVICE_MANAGEMENT);
            for (ServiceConfig item : serviceManagementItems) {
                item.write(serviceManagementItemsEl);
            }
            addChild(serviceManagementItemsEl, element);
        }
    }
}
