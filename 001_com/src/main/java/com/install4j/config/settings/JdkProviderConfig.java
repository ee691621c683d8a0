/*
 * Abstract base for settings that pick a JDK from a provider: a provider id, a release string and
 * a module selection, stored under an element whose name the subclass passes in. writeTo and
 * readFrom are final and call writeExtraConfig and readExtraConfig last, so subclasses add their
 * own XML inside the same element. allowsOtherProviders decides which provider id counts as the
 * default when writing, and collectSubConfigs seeds the modules of each newly created module
 * selection.
 */
package com.install4j.config.settings;

import com.melmedor.config.ConfigElement;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.SummaryWriter;
import com.install4j.jdk.JdkSelector;
import com.install4j.jdk.JdkProviderRegistry;
import com.install4j.config.advanced.ModuleList;
import com.install4j.ui.MainFrame;
import com.install4j.ui.HtmlReport;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

public abstract class JdkProviderConfig extends RootedConfig implements SummaryWriter, JdkSelector {
    public static final String DEFAULT_PROVIDER_ID = "Adoptium";
    protected static final String DEFAULT_RELEASE = "";
    private static final String PROVIDER_ID_ELEMENT = "jdkProviderId";
    private static final String RELEASE_ELEMENT = "release";
    private String elementName;
    private String providerId = DEFAULT_PROVIDER_ID;
    private String release = DEFAULT_RELEASE;

    /**
     * Set by a field initializer, which runs before any subclass field is assigned, so a
     * collectSubConfigs override must not rely on subclass fields.
     */
    private ModuleList moduleSelection = createModuleSelection();

    public JdkProviderConfig(TransformableConfig root, String elementName) {
        super(root);
        this.elementName = elementName;
    }

    protected abstract boolean allowsOtherProviders();

    @Override
    public @NotNull String getProviderId() {
        return providerId;
    }

    public void setProviderId(@NotNull String providerId) {
        firePropertyChange(PROVIDER_ID_ELEMENT, this.providerId, providerId);
        this.providerId = providerId;
    }

    public String getRelease(boolean loadDefault) {
        return resolvePath(release, loadDefault);
    }

    @Override
    public @NotNull String getReleaseValue() {
        return getRelease(true);
    }

    public void setRelease(String release) {
        firePropertyChange(RELEASE_ELEMENT, this.release, release);
        this.release = release;
    }

    public ModuleList getModuleSelection() {
        return moduleSelection;
    }

    public final void writeTo(Element parent) {
        Element jdkConfig = new Element(elementName);
        // When other providers are allowed, the default passed along is an empty string; otherwise
        // it is the built-in default id.
        writeValue(jdkConfig, PROVIDER_ID_ELEMENT, providerId, allowsOtherProviders() ? "" : DEFAULT_PROVIDER_ID);
        writeValue(jdkConfig, RELEASE_ELEMENT, release, DEFAULT_RELEASE);
        // The selection is written only when it differs from a newly built default selection, and
        // building that selection calls collectSubConfigs again.
        if (!moduleSelection.equals(createModuleSelection())) {
            moduleSelection.writeToXml(jdkConfig);
        }
        writeExtraConfig(jdkConfig);
        addElement(jdkConfig, parent);
    }

    protected void writeExtraConfig(Element jdkConfig) {

    }

    public final void readFrom(Element parent) {
        Element jdkEl = parent.getChild(elementName);
        // Without the element all values stay as they are; readFromXml fills the existing
        // selection object rather than a new one.
        if (jdkEl == null) return;
        providerId = readString(jdkEl, PROVIDER_ID_ELEMENT, providerId);
        release = readString(jdkEl, RELEASE_ELEMENT, this.release);
        moduleSelection.readFromXml(jdkEl);
        readExtraConfig(jdkEl);
    }

    protected void readExtraConfig(Element jdkConfig) {

    }

    @Override
    public void writeSummary(PrintWriter out, MainFrame mainFrame) {
        List<String[]> attributes = new ArrayList<>();
        attributes.add(new String[]{"JDK provider", getProviderDisplayName()});
        // Shows the raw release string, not the resolved one that getReleaseValue returns.
        attributes.add(new String[]{"Release", release});
        attributes.add(new String[]{"Selected modules", getSelectedModulesSummary()});
        HtmlReport.writeTable(out, attributes);
    }

    public String getSelectedModulesSummary() {
        return HtmlReport.renderListToHtml(moduleSelection.getModules(), new com.install4j.jdk.selection.ModuleList.ModuleCellRenderer(this::getRoot), true);
    }

    public String getProviderDisplayName() {
        try {
            // Any exception from the lookup yields a text that names the id instead, for example
            // Provider with ID "Foo" not found.
            return JdkProviderRegistry.INSTANCE.requireProvider(providerId, System.err::println).getDisplayName();
        } catch (Exception e) {
            return "Provider with ID \"" + providerId + "\" not found";
        }
    }

    public void copyFiles(File origInstallerDir, File newInstallerDir) {
        // Only the module selection holds paths that need moving to the new installer directory.
        moduleSelection.updatePaths(origInstallerDir, newInstallerDir);
    }

    private @NotNull ModuleList createModuleSelection() {
        ModuleList selection = new ModuleList(getRoot());
        collectSubConfigs(selection.getModules());
        return selection;
    }

    protected void collectSubConfigs(List<ConfigElement> subConfigs) {
    }
}
