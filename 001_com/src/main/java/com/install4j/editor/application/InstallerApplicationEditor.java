/*
 * Edits an application configuration in a property sheet and adds two extra tabs, one for
 * predefined variables and one for launcher integration. initComponents creates both panels, and
 * initBean then hands them the ApplicationConfig before the base class loads the bean. When
 * properties load, synthetic properties are appended whose getters and setters read and write the
 * current bean directly instead of going through bean introspection. Custom applications also get
 * a file-set property nested under "createExecutable" and the launcher tab. Later property
 * changes, refreshes and tab switches are forwarded to the panels or to the frame.
 */
package com.install4j.editor.application;

import com.install4j.api.beaninfo.FileContentType;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beans.ExternalFile;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.ElevationMode;
import com.install4j.dialog.FileChooserButtons;
import com.install4j.iconsettings.IconSettings;
import com.install4j.integration.launcher.LauncherIntegrationPanel;
import com.install4j.propertyeditor.ContentTypeOption;
import com.install4j.propertyeditor.FileStorageMode;
import com.install4j.ui.icon.IconEditorCellEditor;
import com.install4j.beans.propertypanel.EditorRegistry;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.ExternalFileProperty;
import com.install4j.beans.propertypanel.StyleOptionsBase;
import com.install4j.beans.propertypanel.StyleProperty;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class InstallerApplicationEditor extends StyleOptionsBase {

    /**
     * Property name of the synthetic file-set property; the double-underscore prefix keeps it
     * apart from real bean property names such as "createExecutable".
     */
    public static final String FILESET_KEY = "__install4j$fileset";

    private static final Icon VARIABLE_ICON = com.melmedor.AppUi.loadSvgIcon("variable.svg");
    private static final Icon LAUNCHER_ICON = com.install4j.Dialogs.loadIcon("launcher_integration.svg");

    public static final String INSTALLER_VARIABLES_TITLE = "Installer Variables";
    public static final String LAUNCHER_INTEGRATION_TITLE = "Launcher Integration";

    /**
     * Both panels are created in initComponents and stay null until then, so initBean, refresh and
     * addCommentsTab depend on that call having run first.
     */
    private PredefinedVariablesPanel variablesPanel;
    private LauncherIntegrationPanel launcherPanel;

    public InstallerApplicationEditor(ScreensAndActionsStep step) {
        super(step);
    }

    @Override
    public void initBean(BeanConfig beanConfig) {
        // The cast fails with ClassCastException for any bean that is not an ApplicationConfig,
        // matching the APPLICATION root type declared below.
        ApplicationConfig applicationConfig = (ApplicationConfig) beanConfig;
        variablesPanel.setConfiguration(applicationConfig);
        launcherPanel.setConfiguration(applicationConfig);

        // The panels are configured before super.initBean, so anything the base class triggers
        // while loading the bean already finds them bound to this configuration.
        super.initBean(beanConfig);
    }

    @Override
    public ConfigType getRootConfig() {
        return ConfigType.APPLICATION;
    }

    protected ApplicationConfig toApplicationConfig(BeanConfig beanConfig) {
        return (ApplicationConfig) beanConfig;
    }

    @Override
    protected void initComponents() {
        // The base components are built first; getContext() is then used as the owner for both
        // panels.
        super.initComponents();

        ElementEditorPanel elementEditorPanel = getContext();
        variablesPanel = new PredefinedVariablesPanel(elementEditorPanel);
        launcherPanel = new LauncherIntegrationPanel(elementEditorPanel);
    }

    @Override
    protected void registerAllEditors() {
        super.registerAllEditors();

        // IconSettings values, such as those of the "__install4j$icon" property, are edited by an
        // IconEditorCellEditor bound to the surrounding ScreensAndActionsStep. The cast assumes
        // that context is always that step type.
        getEditorRegistry().registerEditor(IconSettings.class, () -> new IconEditorCellEditor((ScreensAndActionsStep) getContext()), EditorContext.DEFAULT_CONTEXT);
    }

    @Override
    protected void onPropertiesLoaded(List list) {
        super.onPropertiesLoaded(list);

        // Order matters: the entitlements, script, Info.plist and icon properties are appended
        // after the bean properties. The file-set property must come last because it looks up
        // "createExecutable" among the already loaded entries.
        applyEditors(list);

        addStyleProperties(list);
        addInfoPlistFragmentProperty(list);
        addIconProperty(list);

        addTab(INSTALLER_VARIABLES_TITLE, VARIABLE_ICON, variablesPanel);

        // The file-set property and the launcher tab exist only when the instantiated bean is a
        // CustomApplication; other applications get the variables tab alone.
        if (isCustomApplication()) {
            addFilesetProperty(list);

            addTab(LAUNCHER_INTEGRATION_TITLE, LAUNCHER_ICON, launcherPanel);
        }
    }

    private boolean isCustomApplication() {
        // getOrInstantiateBean may create the runtime bean on first use, so calling this check can
        // have that side effect.
        ApplicationConfig application = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
        return application.getOrInstantiateBean() instanceof CustomApplication;
    }

    @Override
    protected void refreshPanel(JComponent tabPanel) {
        super.refreshPanel(tabPanel);

        // Panels are compared by identity, so only the tab being shown is refreshed: variables
        // reload their list, the launcher panel its launchers, and any other tab gets only the
        // base refresh.
        if (tabPanel == variablesPanel)
            variablesPanel.refreshVariables();
        else {
            if (tabPanel == launcherPanel)
                launcherPanel.refreshLaunchers();
        }
    }

    private void applyEditors(List<Property> list) {
        // Exposes the macOS entitlements path as a file property. Reads go through
        // getDefaultPathText, which asks the bean with false, and writes go straight to
        // setMacEntitlementsFile.
        ExternalFileProperty property = new ExternalFileProperty("__install4j$entitlements") {
            @Override
            protected String getPathText() {
                return "";
            }

            @Override
            protected String getDefaultPathText() {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                return applicationConfig.getMacEntitlementsFile(false);
            }

            @Override
            protected void setPathText(String s) {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                applicationConfig.setMacEntitlementsFile(s);
            }
        };
        // Restricts the chooser to plain files of any name, with the file stored externally
        // instead of embedded.
        ContentTypeOption option = new ContentTypeOption(FileStorageMode.EXTERNAL, FileSelectionMode.FILES_ONLY.getJFileChooserMode(), "All files", FileChooserButtons.ALL_FILES_PATTERNS, FileContentType.OTHER, false, "");
        property.setEditorContext(option);
        property.setDisplayName("macOS entitlements file");
        property.setDescription("If you have configured code signing for macOS, an entitlements file can unlock certain features on macOS, such as iCloud storage or push notifications.");
        property.setCategory("macOS");
        list.add(property);
    }

    private void addStyleProperties(List<Property> list) {
        // Multiline text property backed by the bean's custom script object. The current value is
        // that script's content, the default is the empty string, and every edit overwrites the
        // content.
        StyleProperty property = new StyleProperty("__install4j$scriptFragment", String.class) {
            public String defaultText() {
                return "";
            }

            public void setText(String s) {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                applicationConfig.getCustomScript().setContent(s);
            }

            public String getText() {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                return applicationConfig.getCustomScript().getContent(false);
            }

            @Override
            public void setCurrentValue(Object o) {
                // A value that is not a String fails here with ClassCastException; null passes
                // through to setContent.
                setText((String) o);
            }

            @Override
            public Object getCurrentValue() {
                return getText();
            }

            @Override
            public Object getDefaultValue() {
                return defaultText();
            }
        };
        property.setEditorContext(EditorRegistry.multilineContext);
        property.setDisplayName("Custom script fragment");
        property.setDescription("On Unix and Linux, the JVM for an installer application is launched by a shell script. To add your own code to the shell script, you can specify a script fragment that is added immediately before the java invocation takes place.");
        property.setCategory("Unix");
        list.add(property);
    }

    private void addInfoPlistFragmentProperty(List<Property> list) {
        // Same pattern as the script fragment, but backed by the bean's Info.plist fragment object
        // and filed under the "macOS" category.
        StyleProperty property = new StyleProperty("__install4j$infoPlistFragment", String.class) {
            public String defaultText() {
                return "";
            }

            public void setText(String s) {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                applicationConfig.getInfoPlist().setContent(s);
            }

            public String getText() {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                return applicationConfig.getInfoPlist().getContent(false);
            }

            @Override
            public void setCurrentValue(Object o) {
                setText((String) o);
            }

            @Override
            public Object getCurrentValue() {
                return getText();
            }

            @Override
            public Object getDefaultValue() {
                return defaultText();
            }
        };
        property.setEditorContext(EditorRegistry.multilineContext);
        property.setDisplayName("Custom fragment for Info.plist");
        property.setDescription("On macOS, you may want to add additional elements to the Info.plist file of the application bundle in order to customize its behavior in ways that are not directly supported by install4j.");
        property.setCategory("macOS");
        list.add(property);
    }

    private void addFilesetProperty(List<Property> list) {
        // The file-set name is read from and written to the ApplicationConfig; the default is the
        // empty string, not null.
        Property property = new StyleProperty(FILESET_KEY, String.class, null) {

            public String defaultText() {
                return "";
            }

            public void setText(String fileSetName) {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                applicationConfig.setFileSet(fileSetName);
            }

            public String getText() {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                return applicationConfig.getFileSet();
            }

            @Override
            public void setCurrentValue(Object value) {
                setText((String) value);
            }

            @Override
            public Object getCurrentValue() {
                return getText();
            }

            @Override
            public Object getDefaultValue() {
                return defaultText();
            }
        };
        property.setEditorContext(filesetEditor);
        property.setCategory("Executable");
        property.setDisplayName("File set");
        property.setDescription("Choose the file set to which the installer application is added. File sets can be defined on the Files->Define Distribution Tree step.");

        // Not simply appended: for custom applications it becomes a child row of
        // "createExecutable".
        attachToCategory(property, list);
    }

    private void addIconProperty(List<Property> list) {
        // Writes spread one IconSettings value over several fields: the custom flag and image list
        // on the runtime Application, and the .ico and .icns paths on the config. Reads do not
        // read those fields back but rebuild the value through the parent step.
        Property property = new StyleProperty("__install4j$icon", IconSettings.class, null) {

            public IconSettings defaultValue() {
                return new IconSettings();
            }

            public void setIcon(IconSettings icon) {
                ApplicationConfig applicationConfig = (ApplicationConfig) InstallerApplicationEditor.this.getBean();
                Application application = (Application) applicationConfig.getOrInstantiateBean();
                application.setUseCustomIcon(icon.isCustomized());

                File[] imageFiles = icon.getImageFiles();
                List<ExternalFile> imagePaths = new ArrayList<>();
                // A null image array becomes an empty list, so setCustomIconImageFiles never
                // receives null from here. For example, two selected files give two ExternalFile
                // entries holding their paths.
                if (imageFiles != null) {
                    for (File imageFile : imageFiles) {
                        imagePaths.add(new ExternalFile(imageFile.getPath()));
                    }
                }
                application.setCustomIconImageFiles(imagePaths);
                applicationConfig.setCustomIcoFile(icon.getWindowsIconPath());
                applicationConfig.setCustomIcnsFile(icon.getMacIconPath());
            }

            public IconSettings getIcon() {
                // Assumes the editor context is a ScreensAndActionsStep; the settings come from
                // that step's buildIconSettings rather than from this property.
                ScreensAndActionsStep parent = (ScreensAndActionsStep) getContext();
                return parent.buildIconSettings();
            }

            @Override
            public void setCurrentValue(Object value) {
                setIcon((IconSettings) value);
            }

            @Override
            public Object getCurrentValue() {
                return getIcon();
            }

            @Override
            public Object getDefaultValue() {
                return defaultValue();
            }
        };
        property.setCategory("Executable");
        property.setDisplayName("Executable icon");
        property.setDescription("By default, a standard installer icon is used for the executable. To customize the icon, press the customizer button in the configuration pane.");

        list.add(property);
    }

    // custom applications show the property below the createExecutable option
    private void attachToCategory(Property child, List<Property> list) {
        // The check is repeated here, so for a non-custom application the property would fall back
        // to a plain top-level entry.
        if (isCustomApplication())
            findExecutableProperty(list).addChild(child);
        else
            list.add(child);
    }

    /**
     * Matches on the exact property name. If no "createExecutable" entry is present, this throws
     * IllegalStateException instead of returning null, which aborts property loading.
     */
    private Property findExecutableProperty(List<Property> list) {
        for (Property property : list) {
            if (property.getName().equals("createExecutable"))
                return property;
        }
        throw new IllegalStateException("Property createExecutable not found");
    }

    @Override
    protected void applyPropertyChange(PropertyChangeEvent evt, PropertyDescriptor descriptor) {
        // The base class applies the change first; only then is the frame refreshed, so its views
        // show the new executable name or directory.
        super.applyPropertyChange(evt, descriptor);

        String propertyName = evt.getPropertyName();
        if (propertyName.equals("executableName") || propertyName.equals("executableDirectory"))
            getContext().getFrame().refreshViews();
    }

    @Override
    public void refresh() {
        super.refresh();
        // The variable list is reloaded only while that tab is on screen; a hidden tab is
        // refreshed later through refreshPanel when it is selected.
        if (variablesPanel.isShowing())
            variablesPanel.reloadVariables();
    }

    public void addCommentsTab() {
        // Releases the variables panel and detaches the launcher panel from its configuration;
        // neither is recreated here.
        variablesPanel.dispose();
        launcherPanel.clearConfiguration();
    }

    @Override
    protected Object[] markModified() {
        // Returns the two elevation modes ELEVATE and NONE, in that order.
        return new Object[]{ElevationMode.ELEVATE, ElevationMode.NONE};
    }

    @Override
    protected String addPropertiesTab() {
        return "Default style";
    }

    @Override
    protected BeanConfig wrapConfig(BeanConfig beanConfig) {
        // Delegates to toApplicationConfig, so any bean that is not an ApplicationConfig fails
        // with ClassCastException here.
        return toApplicationConfig(beanConfig);
    }
}
