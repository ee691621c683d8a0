/*
 * Models one launcher of a project: it holds the launcher's settings, saves and restores them as
 * JDOM XML, and writes an HTML summary of them for the project report. The `external` flag splits
 * the class in two: an external launcher points at an existing file and keeps only a few settings,
 * while a generated launcher also has executable, JRE and splash settings. Those are held in the
 * Project object built at construction, next to four ExtraContent parts and a VmOptionsConfig that
 * are bound to the root. The Java version bounds are resolved in a fixed order: a per-launcher
 * resolver variable first, then this launcher's override, then the project's base settings. A copy
 * made by duplicate gets fresh sub-parts, which prepareForEdit then rebinds to the root.
 */
package com.install4j.config.associations;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.BaseSettings;
import com.melmedor.config.ExeProjectContext;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.JreSettings;
import com.melmedor.config.Project;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.SplashScreen2;
import com.melmedor.config.TransformableConfig;
import com.melmedor.b.settings.JavaOption;
import com.melmedor.config.settings.RuntimeRequirements;
import com.melmedor.b.settings.TextLine;
import com.melmedor.b.settings.VersionInfoSettings;
import com.melmedor.d.c.versions.PathEntryEditor.EntryListCellRenderer;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ReportableConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.launcher.IntegrationType;
import com.install4j.runtime.beans.applications.ExecutionMode;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.associations.IconChooserField;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.jdom2.Element;

/**
 * Acts as the owner, settings provider and Java-requirements provider of its own Project, so the
 * Project's questions about name, version or Java bounds come back to the overrides below.
 */
public class LauncherConfig extends ReportableConfig implements Project.Owner, Project.SettingsProvider, Project.JavaRequirementsProvider {
    /**
     * Property and XML names. writeElement, readElement and the setters spell the same strings as
     * literals, so renaming one of these keys means changing those literals as well.
     */
    public static final String LAUNCHER_TYPE = "launcher";
    public static final String DESKTOP_FILE_KEY = "desktopFile";
    public static final String SERVICE_FILE_KEY = "serviceFile";
    public static final String CUSTOM_SCRIPT_KEY = "customScript";
    public static final String INFO_PLIST_KEY = "infoPlist";
    public static final String MAC_STATIC_ASSOCIATIONS_KEY = "macStaticAssociations";
    public static final String EXTERNAL_KEY = "external";
    public static final String MENU_NAME_KEY = "menuName";
    public static final String EXCLUDE_FROM_MENU_KEY = "excludeFromMenu";
    public static final String UNIX_MODE_KEY = "unixMode";
    public static final String UNIX_AUTO_START_KEY = "unixAutoStart";
    public static final String ICNS_FILE_KEY = "icnsFile";
    public static final String MAC_BUNDLE_IDENTIFIER_KEY = "macBundleIdentifier";
    public static final String CUSTOM_MAC_BUNDLE_IDENTIFIER_KEY = "customMacBundleIdentifier";
    public static final String ICON_IMAGE_FILES_KEY = "iconImageFiles";
    public static final String FILE_KEY = "file";
    public static final String PATH_KEY = "path";
    public static final String SWT_APP_KEY = "swtApp";
    public static final String FILESET_KEY = "fileset";
    public static final String MAC_BUNDLE_BINARY_KEY = "macBundleBinary";
    public static final String ADD_MAC_ENTITLEMENTS_KEY = "addMacEntitlements";
    public static final String MAC_ENTITLEMENTS_FILE_KEY = "macEntitlementsFile";
    public static final String ADD_MAC_APPLICATION_CATEGORY_KEY = "addMacApplicationCategory";
    public static final String MAC_APPLICATION_CATEGORY_KEY = "macApplicationCategory";
    public static final String USE_CUSTOM_MACOS_EXECUTABLE_NAME_KEY = "useCustomMacosExecutableName";
    public static final String CUSTOM_MACOS_EXECUTABLE_NAME_KEY = "customMacosExecutableName";
    public static final String USE_JAVA_MIN_VERSION_OVERRIDE_KEY = "useJavaMinVersionOverride";
    public static final String JAVA_MIN_VERSION_OVERRIDE_KEY = "javaMinVersionOverride";
    public static final String USE_JAVA_MAX_VERSION_OVERRIDE_KEY = "useJavaMaxVersionOverride";
    public static final String JAVA_MAX_VERSION_OVERRIDE_KEY = "javaMaxVersionOverride";
    public static final String EXTERNAL_FILE_KEY = "externalFile";
    /**
     * Resolver variable read by isForceMinJavaVersion, which also writes the name out as a
     * literal.
     */
    private static final String FORCE_MIN_JAVA_VERSION_PROPERTY = "sys.ext.forceMinJavaVersion";
    /**
     * Defaults for a new launcher. The constructors and the writeX/readX calls repeat these values
     * as literals, so a changed default has to be changed in all of those places.
     */
    private static final boolean DEFAULT_EXTERNAL = false;
    private static final String DEFAULT_EXTERNAL_FILE = "";
    private static final boolean DEFAULT_EXCLUDE_FROM_MENU = false;
    private static final String DEFAULT_MENU_NAME = "";
    private static final boolean DEFAULT_CUSTOM_MAC_BUNDLE_IDENTIFIER = false;
    private static final String DEFAULT_MAC_BUNDLE_IDENTIFIER = "";
    private static final String DEFAULT_ICNS_FILE = "";
    private static final String DEFAULT_UNIX_MODE = "755";
    private static final boolean DEFAULT_UNIX_AUTO_START = true;
    private static final boolean DEFAULT_SWT_APP = false;
    private static final String DEFAULT_FILESET = "";
    private static final String DEFAULT_MAC_BUNDLE_BINARY = "JavaApplicationStub";
    private static final boolean DEFAULT_ADD_MAC_ENTITLEMENTS = false;
    private static final String DEFAULT_MAC_ENTITLEMENTS_FILE = "";
    private static final boolean DEFAULT_ADD_MAC_APPLICATION_CATEGORY = false;
    private static final String DEFAULT_MAC_APPLICATION_CATEGORY = "";
    private static final boolean DEFAULT_USE_CUSTOM_MACOS_EXECUTABLE_NAME = false;
    private static final String DEFAULT_CUSTOM_MACOS_EXECUTABLE_NAME = "";
    private static final boolean DEFAULT_USE_JAVA_MIN_VERSION_OVERRIDE = false;
    private static final String DEFAULT_JAVA_MIN_VERSION_OVERRIDE = "";
    private static final boolean DEFAULT_USE_JAVA_MAX_VERSION_OVERRIDE = false;
    private static final String DEFAULT_JAVA_MAX_VERSION_OVERRIDE = "";
    private static final boolean DEFAULT_CHECK_UPDATER = false;
    private static final boolean DEFAULT_UNUSED_FLAG = false;
    /**
     * Assigned in the static block at the end of the class, to UNATTENDED_WITH_PROGRESS. Both
     * constructors and writeElement use it.
     */
    private static final ExecutionMode DEFAULT_EXECUTION_MODE;
    private static final String DEFAULT_UPDATER_TITLE = "${i18n:updater.WindowTitle(\"${compiler:sys.fullName}\")}";
    /**
     * Decides which branch writeElement, readElement, writeReport and getExecutablePath take. When
     * it is true, isService is false whatever executable type the settings hold.
     */
    private boolean external;
    /**
     * Holds the executable, JRE and splash settings. It is written and read only for generated
     * launchers, and duplicate gives each copy a new instance.
     */
    private Project settings;
    private String icnsFile;
    private boolean customMacBundleIdentifier;
    private String macBundleIdentifier;
    /**
     * Stored as plain path strings. getIconImageFiles turns them into new File objects on each
     * call, and makeAllPathsRelative rewrites them in place.
     */
    private List<String> iconImageFiles;
    private boolean swtApp;
    private String fileset;
    private String externalFile;
    private String unixMode;
    private boolean unixAutoStart;
    private boolean excludeFromMenu;
    private String menuName;
    private String macBundleBinary;
    private boolean addMacEntitlements;
    private String macEntitlementsFile;
    private boolean addMacApplicationCategory;
    private String macApplicationCategory;
    private boolean useCustomMacosExecutableName;
    private String customMacosExecutableName;
    private IntegrationType integrationType = IntegrationType.DEFAULT;
    /**
     * Filled by readElement with FileAssociation and UrlHandler entries. The setter swaps the list
     * without firing a change event.
     */
    private List<RootedConfig> macStaticAssociations;
    private boolean useJavaMinVersionOverride;
    private String javaMinVersionOverride;
    private boolean useJavaMaxVersionOverride;
    private String javaMaxVersionOverride;
    /**
     * These three flags have no change events and are not part of writeElement or readElement.
     * `generated` drives isUninstaller and isInstallerApplication.
     */
    private boolean configured;
    private boolean validated;
    private boolean generated;
    private boolean checkUpdater;
    private ExecutionMode updateExecutionMode;
    private String unattendedUpdateTitle;
    private ExtraContent desktopFile;
    private ExtraContent serviceFile;
    private ExtraContent customScript;
    private ExtraContent infoPlist;
    private VmOptionsConfig vmOptions;
    /**
     * Created on the first getBaseSettings call and then handed back unchanged on every later
     * call.
     */
    private BaseSettings cachedConfig;

    /**
     * The parent must be a ProjectConfig, because the cast for its variables throws
     * ClassCastException otherwise. The new Project gets this launcher in all three of the roles
     * it takes.
     */
    public LauncherConfig(final TransformableConfig parent) {
        super(parent, "launcher");
        this.external = false;
        this.icnsFile = "";
        this.customMacBundleIdentifier = false;
        this.macBundleIdentifier = "";
        this.iconImageFiles = new ArrayList<String>();
        this.swtApp = false;
        this.fileset = "";
        this.externalFile = "";
        this.unixMode = "755";
        this.unixAutoStart = true;
        this.excludeFromMenu = false;
        this.menuName = "";
        this.macBundleBinary = "JavaApplicationStub";
        this.addMacEntitlements = false;
        this.macEntitlementsFile = "";
        this.addMacApplicationCategory = false;
        this.macApplicationCategory = "";
        this.useCustomMacosExecutableName = false;
        this.customMacosExecutableName = "";
        this.macStaticAssociations = new ArrayList<RootedConfig>();
        this.useJavaMinVersionOverride = false;
        this.javaMinVersionOverride = "";
        this.useJavaMaxVersionOverride = false;
        this.javaMaxVersionOverride = "";
        this.configured = false;
        this.validated = false;
        this.checkUpdater = false;
        this.updateExecutionMode = LauncherConfig.DEFAULT_EXECUTION_MODE;
        this.unattendedUpdateTitle = "${i18n:updater.WindowTitle(\"${compiler:sys.fullName}\")}";
        // The sub-parts are created last, so getRoot() can be used to bind them.
        this.initSubconfigs(new Project(this, this, ((ProjectConfig)parent).getVariables(), this));
    }

    /**
     * Takes the given Project as it is. The Project's own owner links are not changed to point at
     * this launcher.
     */
    public LauncherConfig(final TransformableConfig parent, final Project settings) {
        super(parent, "launcher");
        this.external = false;
        this.icnsFile = "";
        this.customMacBundleIdentifier = false;
        this.macBundleIdentifier = "";
        this.iconImageFiles = new ArrayList<String>();
        this.swtApp = false;
        this.fileset = "";
        this.externalFile = "";
        this.unixMode = "755";
        this.unixAutoStart = true;
        this.excludeFromMenu = false;
        this.menuName = "";
        this.macBundleBinary = "JavaApplicationStub";
        this.addMacEntitlements = false;
        this.macEntitlementsFile = "";
        this.addMacApplicationCategory = false;
        this.macApplicationCategory = "";
        this.useCustomMacosExecutableName = false;
        this.customMacosExecutableName = "";
        this.macStaticAssociations = new ArrayList<RootedConfig>();
        this.useJavaMinVersionOverride = false;
        this.javaMinVersionOverride = "";
        this.useJavaMaxVersionOverride = false;
        this.javaMaxVersionOverride = "";
        this.configured = false;
        this.validated = false;
        this.checkUpdater = false;
        this.updateExecutionMode = LauncherConfig.DEFAULT_EXECUTION_MODE;
        this.unattendedUpdateTitle = "${i18n:updater.WindowTitle(\"${compiler:sys.fullName}\")}";
        this.initSubconfigs(settings);
    }

    /**
     * Binds each sub-part to the root as it is at this moment. duplicate later replaces these
     * parts with copies, which need prepareForEdit to be bound again.
     */
    private void initSubconfigs(final Project settings) {
        this.settings = settings;
        this.desktopFile = new ExtraContent(this.getRoot());
        this.serviceFile = new ExtraContent(this.getRoot());
        this.customScript = new ExtraContent(this.getRoot());
        this.infoPlist = new ExtraContent(this.getRoot());
        this.vmOptions = new VmOptionsConfig(this.getRoot());
    }

    @Override
    public void setId(final String id) {
        super.setId(id);
    }

    /**
     * Registers the listener on this config, on the Project and on all five sub-parts, so a change
     * anywhere in the launcher reaches one listener. removeListener has to cover the same set of
     * objects, or registrations are left behind.
     */
    @Override
    public void addListener(final PropertyChangeListener listener) {
        this.addPropertyChangeListener(listener);
        this.settings.addListener(listener);
        this.desktopFile.addListener(listener);
        this.serviceFile.addListener(listener);
        this.customScript.addListener(listener);
        this.infoPlist.addListener(listener);
        this.vmOptions.addListener(listener);
    }

    @Override
    public void removeListener(final PropertyChangeListener listener) {
        this.removePropertyChangeListener(listener);
        this.settings.removeListener(listener);
        this.desktopFile.removeListener(listener);
        this.serviceFile.removeListener(listener);
        this.customScript.removeListener(listener);
        this.infoPlist.removeListener(listener);
        this.vmOptions.removeListener(listener);
    }

    @Override
    public void reset() {
        super.reset();
        this.desktopFile.reset();
        this.serviceFile.reset();
        this.customScript.reset();
        this.infoPlist.reset();
        this.vmOptions.reset();
    }

    @Override
    public File getBaseDirectory() {
        return new File(this.getProjectConfig().getApplicationSettings().getBaseDirectory());
    }

    public boolean isExternal() {
        return this.external;
    }

    /**
     * Like every setter here, fires the event before assigning, so a listener that reads the field
     * during the event still sees the old value.
     */
    public void setExternal(final boolean external) {
        this.firePropertyChange("external", this.external, external);
        this.external = external;
    }

    public String getExternalFile(final boolean includeCompilerVars) {
        return this.resolvePath(this.externalFile, includeCompilerVars);
    }

    public void setExternalFile(final String externalFile) {
        this.firePropertyChange("externalFile", this.externalFile, externalFile);
        this.externalFile = externalFile;
    }

    public boolean isUseCustomMacosExecutableName() {
        return this.useCustomMacosExecutableName;
    }

    public void setUseCustomMacosExecutableName(final boolean useCustomMacosExecutableName) {
        this.firePropertyChange("useCustomMacosExecutableName", this.useCustomMacosExecutableName, useCustomMacosExecutableName);
        this.useCustomMacosExecutableName = useCustomMacosExecutableName;
    }

    /**
     * Uses one flag for both steps, so the mac workaround is only applied when compiler variables
     * are resolved too.
     */
    public String getCustomMacosExecutableName(final boolean includeCompilerVars) {
        return this.getCustomMacosExecutableName(includeCompilerVars, includeCompilerVars);
    }

    /**
     * Applies the path resolver's mac workaround after resolving, to the value that was already
     * resolved.
     */
    public String getCustomMacosExecutableName(final boolean includeCompilerVars, final boolean withMacWorkaround) {
        String value = this.resolvePath(this.customMacosExecutableName, includeCompilerVars);
        if (withMacWorkaround) {
            value = this.getRoot().getPathResolver().applyMacWorkaround(value);
        }
        return value;
    }

    public void setCustomMacosExecutableName(final String customMacosExecutableName) {
        this.firePropertyChange("customMacosExecutableName", this.customMacosExecutableName, customMacosExecutableName);
        this.customMacosExecutableName = customMacosExecutableName;
    }

    public boolean isUseJavaMinVersionOverride() {
        return this.useJavaMinVersionOverride;
    }

    public void setUseJavaMinVersionOverride(final boolean useJavaMinVersionOverride) {
        this.firePropertyChange("useJavaMinVersionOverride", this.useJavaMinVersionOverride, useJavaMinVersionOverride);
        this.useJavaMinVersionOverride = useJavaMinVersionOverride;
    }

    public String getJavaMinVersionOverride(final boolean includeCompilerVars) {
        return this.resolvePath(this.javaMinVersionOverride, includeCompilerVars);
    }

    public void setJavaMinVersionOverride(final String javaMinVersionOverride) {
        this.firePropertyChange("javaMinVersionOverride", this.javaMinVersionOverride, javaMinVersionOverride);
        this.javaMinVersionOverride = javaMinVersionOverride;
    }

    public boolean isUseJavaMaxVersionOverride() {
        return this.useJavaMaxVersionOverride;
    }

    public void setUseJavaMaxVersionOverride(final boolean useJavaMaxVersionOverride) {
        this.firePropertyChange("useJavaMaxVersionOverride", this.useJavaMaxVersionOverride, useJavaMaxVersionOverride);
        this.useJavaMaxVersionOverride = useJavaMaxVersionOverride;
    }

    public String getJavaMaxVersionOverride(final boolean includeCompilerVars) {
        return this.resolvePath(this.javaMaxVersionOverride, includeCompilerVars);
    }

    public void setJavaMaxVersionOverride(final String javaMaxVersionOverride) {
        this.firePropertyChange("javaMaxVersionOverride", this.javaMaxVersionOverride, javaMaxVersionOverride);
        this.javaMaxVersionOverride = javaMaxVersionOverride;
    }

    /**
     * Takes the custom macOS name only when the caller asks for the mac escape and the custom name
     * is switched on. For example, with the custom name on, (true, true) returns the resolved name
     * with the workaround applied, (false, true) returns the raw stored name without the
     * workaround, and (true, false) returns the executable name from the settings.
     */
    public String getExecutableName(final boolean includeCompilerVars, final boolean escapeForMacWorkaround) {
        if (escapeForMacWorkaround && this.useCustomMacosExecutableName) {
            return this.getCustomMacosExecutableName(includeCompilerVars);
        }
        return this.settings.getExecutableSettings().getExecutableName(includeCompilerVars);
    }

    /**
     * Writes straight into the Project's executable settings. Any change event comes from there,
     * not from this class.
     */
    public void setExecutableName(final String executableName) {
        this.settings.getExecutableSettings().setExecutableName(executableName);
    }

    /**
     * Not saved with the project: only the launchers the compiler makes for installer applications
     * set it, to NONE.
     */
    public IntegrationType getIntegrationType() {
        return this.integrationType;
    }

    public void setIntegrationType(final IntegrationType integrationType) {
        this.firePropertyChange("integrationType", this.integrationType, integrationType);
        this.integrationType = integrationType;
    }

    public boolean isExcludeFromMenu() {
        return this.excludeFromMenu;
    }

    public void setExcludeFromMenu(final boolean excludeFromMenu) {
        this.firePropertyChange("excludeFromMenu", this.excludeFromMenu, excludeFromMenu);
        this.excludeFromMenu = excludeFromMenu;
    }

    public String getUnixMode() {
        return this.unixMode;
    }

    public void setUnixMode(final String unixMode) {
        this.firePropertyChange("unixMode", this.unixMode, unixMode);
        this.unixMode = unixMode;
    }

    public boolean isUnixAutoStart() {
        return this.unixAutoStart;
    }

    public void setUnixAutoStart(final boolean unixAutoStart) {
        this.firePropertyChange("unixAutoStart", this.unixAutoStart, unixAutoStart);
        this.unixAutoStart = unixAutoStart;
    }

    /**
     * Returns the stored name, resolved or raw. An empty or blank name makes the report say the
     * default name is used.
     */
    public String getMenuName(final boolean includeCompilerVars) {
        return this.resolvePath(this.menuName, includeCompilerVars);
    }

    public void setMenuName(final String menuName) {
        this.firePropertyChange("menuName", this.menuName, menuName);
        this.menuName = menuName;
    }

    public boolean isCustomMacBundleIdentifier() {
        return this.customMacBundleIdentifier;
    }

    public void setCustomMacBundleIdentifier(final boolean customMacBundleIdentifier) {
        this.firePropertyChange("customMacBundleIdentifier", this.customMacBundleIdentifier, customMacBundleIdentifier);
        this.customMacBundleIdentifier = customMacBundleIdentifier;
    }

    /**
     * The value is kept whatever customMacBundleIdentifier says; the report shows it only when
     * that flag is on.
     */
    public String getMacBundleIdentifier(final boolean includeCompilerVars) {
        return this.resolvePath(this.macBundleIdentifier, includeCompilerVars);
    }

    public void setMacBundleIdentifier(final String macBundleIdentifier) {
        this.firePropertyChange("macBundleIdentifier", this.macBundleIdentifier, macBundleIdentifier);
        this.macBundleIdentifier = macBundleIdentifier;
    }

    public Project getSettings() {
        return this.settings;
    }

    public String getIcnsFile(final boolean includeCompilerVars) {
        return this.resolvePath(this.icnsFile, includeCompilerVars);
    }

    public void setIcnsFile(final String icnsFile) {
        this.firePropertyChange("icnsFile", this.icnsFile, icnsFile);
        this.icnsFile = icnsFile;
    }

    public boolean isAddMacEntitlements() {
        return this.addMacEntitlements;
    }

    public void setAddMacEntitlements(final boolean addMacEntitlements) {
        this.firePropertyChange("addMacEntitlements", this.addMacEntitlements, addMacEntitlements);
        this.addMacEntitlements = addMacEntitlements;
    }

    /**
     * With compiler variables resolved and entitlements switched off, returns an empty string, so
     * build-time callers see no file. Unresolved calls, as from the report or the editor, still
     * return the stored path.
     */
    public String getMacEntitlementsFile(final boolean includeCompilerVars) {
        if (includeCompilerVars && !this.addMacEntitlements) {
            return "";
        }
        return this.resolvePath(this.macEntitlementsFile, includeCompilerVars);
    }

    public void setMacEntitlementsFile(final String macEntitlementsFile) {
        this.firePropertyChange("macEntitlementsFile", this.macEntitlementsFile, macEntitlementsFile);
        this.macEntitlementsFile = macEntitlementsFile;
    }

    public boolean isAddMacApplicationCategory() {
        return this.addMacApplicationCategory;
    }

    public void setAddMacApplicationCategory(final boolean addMacApplicationCategory) {
        this.firePropertyChange("addMacApplicationCategory", this.addMacApplicationCategory, addMacApplicationCategory);
        this.addMacApplicationCategory = addMacApplicationCategory;
    }

    /**
     * Follows the same rule as getMacEntitlementsFile, gated by addMacApplicationCategory.
     */
    public String getMacApplicationCategory(final boolean includeCompilerVars) {
        if (includeCompilerVars && !this.addMacApplicationCategory) {
            return "";
        }
        return this.resolvePath(this.macApplicationCategory, includeCompilerVars);
    }

    public void setMacApplicationCategory(final String macApplicationCategory) {
        this.firePropertyChange("macApplicationCategory", this.macApplicationCategory, macApplicationCategory);
        this.macApplicationCategory = macApplicationCategory;
    }

    public String getMacBundleBinary(final boolean includeCompilerVars) {
        return this.resolvePath(this.macBundleBinary, includeCompilerVars);
    }

    public void setMacBundleBinary(final String macBundleBinary) {
        this.firePropertyChange("macBundleBinary", this.macBundleBinary, macBundleBinary);
        this.macBundleBinary = macBundleBinary;
    }

    public boolean isSwtApp() {
        return this.swtApp;
    }

    public void setSwtApp(final boolean swtApp) {
        this.firePropertyChange("swtApp", this.swtApp, swtApp);
        this.swtApp = swtApp;
    }

    public boolean isCheckUpdater() {
        return this.checkUpdater;
    }

    public void setCheckUpdater(final boolean checkUpdater) {
        this.firePropertyChange("checkUpdater", this.checkUpdater, checkUpdater);
        this.checkUpdater = checkUpdater;
    }

    public ExecutionMode getUpdateExecutionMode() {
        return this.updateExecutionMode;
    }

    public void setUpdateExecutionMode(final ExecutionMode updateExecutionMode) {
        this.firePropertyChange("updateExecutionMode", this.updateExecutionMode, updateExecutionMode);
        this.updateExecutionMode = updateExecutionMode;
    }

    public String getUnattendedUpdateTitle(final boolean includeCompilerVars) {
        return this.resolvePath(this.unattendedUpdateTitle, includeCompilerVars);
    }

    public void setUnattendedUpdateTitle(final String unattendedUpdateTitle) {
        this.firePropertyChange("unattendedUpdateTitle", this.unattendedUpdateTitle, unattendedUpdateTitle);
        this.unattendedUpdateTitle = unattendedUpdateTitle;
    }

    public String getFileset() {
        return this.fileset;
    }

    public void setFileset(final String fileset) {
        this.firePropertyChange("fileset", this.fileset, fileset);
        this.fileset = fileset;
    }

    /**
     * Returns a new list each time, so adding to or removing from it does not change this
     * launcher; use setIconImageFiles for that.
     */
    public List<File> getIconImageFiles() {
        final List<File> result = new ArrayList<File>(this.iconImageFiles.size());
        for (final String filePath : this.iconImageFiles) {
            result.add(new File(filePath));
        }
        return result;
    }

    /**
     * Stores each File as getPath(). The event carries the old string list and the new one.
     */
    public void setIconImageFiles(final List<File> imageFiles) {
        final List<String> filePaths = new ArrayList<String>(imageFiles.size());
        for (final File imageFile : imageFiles) {
            filePaths.add(imageFile.getPath());
        }
        this.firePropertyChange("iconImageFiles", this.iconImageFiles, filePaths);
        this.iconImageFiles = filePaths;
    }

    /**
     * Returns the live list. Changing it changes the launcher, and no event is fired.
     */
    public List<RootedConfig> getMacStaticAssociations() {
        return this.macStaticAssociations;
    }

    /**
     * Keeps the entries whose runtime type matches, in list order. For example, [FileAssociation,
     * UrlHandler] filtered with FileAssociation.class gives a list of one.
     */
    public <T extends RootedConfig> List<T> getMacStaticAssociationsOfType(final Class<T> type) {
        return this.macStaticAssociations.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /**
     * Takes over the caller's list itself. A later readElement clears and refills that same list.
     */
    public void setMacStaticAssociations(final List<RootedConfig> macStaticAssociations) {
        this.macStaticAssociations = macStaticAssociations;
    }

    public ExtraContent getDesktopFile() {
        return this.desktopFile;
    }

    public ExtraContent getServiceFile() {
        return this.serviceFile;
    }

    public ExtraContent getCustomScript() {
        return this.customScript;
    }

    public ExtraContent getInfoPlist() {
        return this.infoPlist;
    }

    public VmOptionsConfig getVmOptions() {
        return this.vmOptions;
    }

    @Override
    protected void writeElement(final Element e) {
        super.writeElement(e);
        this.writeBoolean(e, "external", this.external, false);
        this.writeBoolean(e, "excludeFromMenu", this.excludeFromMenu, false);
        this.writeString(e, "unixMode", this.unixMode, "755");
        this.writeBoolean(e, "unixAutoStart", this.unixAutoStart, true);
        this.writeText(e, "menuName", this.menuName, "");
        // An external launcher saves only its external file and .desktop content. Its
        // generated-launcher settings are left out of the XML and therefore lost after a save and
        // reload.
        if (this.external) {
            this.writeString(e, "externalFile", this.externalFile, "");
            this.writeSubElement(e, "desktopFile", this.desktopFile);
        } else {
            // The Project writes its settings directly into this launcher's element, not into a
            // child element.
            this.settings.write(e);
            this.writeText(e, "icnsFile", this.icnsFile, "");
            this.writeBoolean(e, "customMacBundleIdentifier", this.customMacBundleIdentifier, false);
            this.writeString(e, "macBundleIdentifier", this.macBundleIdentifier, "");
            this.writeBoolean(e, "swtApp", this.swtApp, false);
            this.writeString(e, "fileset", this.fileset, "");
            this.writeString(e, "macBundleBinary", this.macBundleBinary, "JavaApplicationStub");
            this.writeBoolean(e, "addMacEntitlements", this.addMacEntitlements, false);
            this.writeText(e, "macEntitlementsFile", this.macEntitlementsFile, "");
            this.writeBoolean(e, "addMacApplicationCategory", this.addMacApplicationCategory, false);
            this.writeString(e, "macApplicationCategory", this.macApplicationCategory, "");
            this.writeBoolean(e, "useCustomMacosExecutableName", this.useCustomMacosExecutableName, false);
            this.writeString(e, "customMacosExecutableName", this.customMacosExecutableName, "");
            this.writeBoolean(e, "useJavaMinVersionOverride", this.useJavaMinVersionOverride, false);
            this.writeString(e, "javaMinVersionOverride", this.javaMinVersionOverride, "");
            this.writeBoolean(e, "useJavaMaxVersionOverride", this.useJavaMaxVersionOverride, false);
            this.writeString(e, "javaMaxVersionOverride", this.javaMaxVersionOverride, "");
            this.writeBoolean(e, "checkUpdater", this.checkUpdater, false);
            // Saved as an enum; readElement reads it back with readEnum and casts it to
            // ExecutionMode.
            this.writeEnum(e, "updateExecutionMode", this.updateExecutionMode, LauncherConfig.DEFAULT_EXECUTION_MODE);
            this.writeString(e, "unattendedUpdateTitle", this.unattendedUpdateTitle, "${i18n:updater.WindowTitle(\"${compiler:sys.fullName}\")}");
            // The VM options are also written directly into this element. The four ExtraContent
            // parts below each get a named wrapper element instead.
            this.vmOptions.write(e);
            this.writeSubElement(e, "desktopFile", this.desktopFile);
            this.writeSubElement(e, "serviceFile", this.serviceFile);
            this.writeSubElement(e, "customScript", this.customScript);
            this.writeSubElement(e, "infoPlist", this.infoPlist);
            // Each icon path becomes a `file` child that holds a `path` text value. readElement
            // expects exactly this shape.
            final Element iconListElement = new Element("iconImageFiles");
            for (final String child : this.iconImageFiles) {
                final Element fileElement = new Element("file");
                this.writeTextValue(fileElement, "path", child);
                iconListElement.addContent(fileElement);
            }
            this.addChild(iconListElement, e);
            // Each association writes its own child element. readElement rebuilds only the ones
            // named fileAssociation or urlHandler.
            final Element macStaticAssociationsElement = new Element("macStaticAssociations");
            for (final RootedConfig rootedConfig : this.macStaticAssociations) {
                rootedConfig.write(macStaticAssociationsElement);
            }
            this.addChild(macStaticAssociationsElement, e);
        }
    }

    /**
     * Wraps the content in a named element so that readSubElement can find it again by that name.
     */
    private void writeSubElement(final Element parent, final String elementName, final ExtraContent content) {
        final Element element = new Element(elementName);
        content.write(element);
        this.addChild(element, parent);
    }

    @Override
    protected void readElement(final Element e) {
        super.readElement(e);
        // `external` is read before the branch because it chooses the branch, so this line has to
        // stay ahead of it.
        this.external = this.readBoolean(e, "external", this.external);
        this.excludeFromMenu = this.readBoolean(e, "excludeFromMenu", this.excludeFromMenu);
        this.unixMode = this.readString(e, "unixMode", this.unixMode);
        this.unixAutoStart = this.readBoolean(e, "unixAutoStart", this.unixAutoStart);
        this.menuName = this.readText(e, "menuName", this.menuName);
        if (this.external) {
            this.externalFile = this.readString(e, "externalFile", this.externalFile);
            this.readSubElement(e, "desktopFile", this.desktopFile);
        } else {
            // Reads the Project's settings from the same element it was written into.
            this.settings.read(e);
            this.icnsFile = this.readText(e, "icnsFile", this.icnsFile);
            this.customMacBundleIdentifier = this.readBoolean(e, "customMacBundleIdentifier", this.customMacBundleIdentifier);
            this.macBundleIdentifier = this.readString(e, "macBundleIdentifier", this.macBundleIdentifier);
            this.swtApp = this.readBoolean(e, "swtApp", this.swtApp);
            this.fileset = this.readString(e, "fileset", this.fileset);
            this.macBundleBinary = this.readString(e, "macBundleBinary", this.macBundleBinary);
            this.addMacEntitlements = this.readBoolean(e, "addMacEntitlements", this.addMacEntitlements);
            this.macEntitlementsFile = this.readText(e, "macEntitlementsFile", this.macEntitlementsFile);
            this.addMacApplicationCategory = this.readBoolean(e, "addMacApplicationCategory", this.addMacApplicationCategory);
            this.macApplicationCategory = this.readString(e, "macApplicationCategory", this.macApplicationCategory);
            this.useCustomMacosExecutableName = this.readBoolean(e, "useCustomMacosExecutableName", this.useCustomMacosExecutableName);
            this.customMacosExecutableName = this.readString(e, "customMacosExecutableName", this.customMacosExecutableName);
            this.useJavaMinVersionOverride = this.readBoolean(e, "useJavaMinVersionOverride", this.useJavaMinVersionOverride);
            this.javaMinVersionOverride = this.readString(e, "javaMinVersionOverride", this.javaMinVersionOverride);
            this.useJavaMaxVersionOverride = this.readBoolean(e, "useJavaMaxVersionOverride", this.useJavaMaxVersionOverride);
            this.javaMaxVersionOverride = this.readString(e, "javaMaxVersionOverride", this.javaMaxVersionOverride);
            this.checkUpdater = this.readBoolean(e, "checkUpdater", this.checkUpdater);
            this.updateExecutionMode = (ExecutionMode) this.readEnum(e, "updateExecutionMode", this.updateExecutionMode);
            this.unattendedUpdateTitle = this.readString(e, "unattendedUpdateTitle", this.unattendedUpdateTitle);
            this.vmOptions.read(e);
            this.readSubElement(e, "desktopFile", this.desktopFile);
            this.readSubElement(e, "serviceFile", this.serviceFile);
            this.readSubElement(e, "customScript", this.customScript);
            this.readSubElement(e, "infoPlist", this.infoPlist);
            // Cleared before refilling, so reading a second time replaces the earlier entries
            // rather than adding to them. A `file` element without path text is skipped.
            this.iconImageFiles.clear();
            final Element iconImageFilesElement = e.getChild("iconImageFiles");
            if (iconImageFilesElement != null) {
                for (final Element fileElement : iconImageFilesElement.getChildren("file")) {
                    final String iconImageFile = this.readText(fileElement, "path", null);
                    if (iconImageFile != null) {
                        this.iconImageFiles.add(iconImageFile);
                    }
                }
            }
            this.macStaticAssociations.clear();
            final Element macStaticAssociations = e.getChild("macStaticAssociations");
            if (macStaticAssociations != null) {
                for (final Element macStaticAssociationElement : macStaticAssociations.getChildren()) {
                    // The element name alone picks the class to create, either FileAssociation or
                    // UrlHandler.
                    final String name = macStaticAssociationElement.getName();
                    RootedConfig rootedConfig;
                    if (name.equals("fileAssociation")) {
                        rootedConfig = new FileAssociation(this.getRoot());
                    } else if (name.equals("urlHandler")) {
                        rootedConfig = new UrlHandler(this.getRoot());
                    } else {
                        // unsupported entries are reported and skipped
                        System.err.println("Unknown entry type \"" + name + "\" for static association");
                        continue;
                    }
                    // The entry reads its own element before it is added to the list.
                    rootedConfig.read(macStaticAssociationElement);
                    this.macStaticAssociations.add(rootedConfig);
                }
            }
        }
    }

    /**
     * If the named element is missing, the content is left unchanged.
     */
    private void readSubElement(final Element parent, final String elementName, final ExtraContent content) {
        final Element element = parent.getChild(elementName);
        if (element != null) {
            content.read(element);
        }
    }

    @Override
    public BaseSettings getBaseSettings() {
        if (this.cachedConfig == null) {
            this.cachedConfig = (BaseSettings)this.getProjectConfig().getBaseSettings().clone();
            this.cachedConfig.setName(this.getConfiguredName(true));
        }
        return this.cachedConfig;
    }

    @Override
    public String getApplicationName(final boolean includeCompilerVars) {
        // Asks the project's base settings directly rather than the cached clone.
        return this.getProjectConfig().getBaseSettings().getApplicationName(includeCompilerVars);
    }

    @Override
    public String getVersion(final boolean includeCompilerVars) {
        return this.getProjectConfig().getBaseSettings().getVersion(includeCompilerVars);
    }

    @Override
    public String getJavaMinVersion() {
        final ExeProjectContext ctx = this.getRoot().getPathResolver();
        final String launcherVar = "__internal.launcher." + this.getDisplayedId() + ".javaMinVersion";
        if (ctx.isDefined(launcherVar)) {
            return ctx.getValue("", launcherVar);
        }
        if (this.isUseJavaMinVersionOverride()) {
            return this.getJavaMinVersionOverride(true);
        }
        return this.getProjectConfig().getBaseSettings().getJavaMinVersion();
    }

    @Override
    public boolean isForceMinJavaVersion() {
        final ExeProjectContext ctx = this.getRoot().getPathResolver();
        if (ctx.isDefined("sys.ext.forceMinJavaVersion")) {
            return Boolean.parseBoolean(ctx.getValue("", "sys.ext.forceMinJavaVersion"));
        }
        return false;
    }

    @Override
    public String getJavaMaxVersion() {
        final ExeProjectContext ctx = this.getRoot().getPathResolver();
        final String launcherVar = "__internal.launcher." + this.getDisplayedId() + ".javaMaxVersion";
        if (ctx.isDefined(launcherVar)) {
            return ctx.getValue("", launcherVar);
        }
        if (this.isUseJavaMaxVersionOverride()) {
            return this.getJavaMaxVersionOverride(true);
        }
        return this.getProjectConfig().getBaseSettings().getJavaMaxVersion();
    }

    @Override
    public RuntimeRequirements getRuntimeRequirements() {
        // Runtime requirements and the JDK requirement are not overridden per launcher; both come
        // from the project.
        return this.getProjectConfig().getBaseSettings().getRuntimeRequirements();
    }

    @Override
    public boolean isRequireJdk() {
        return this.getProjectConfig().getBaseSettings().isRequireJdk();
    }

    @Override
    public boolean isInstaller() {
        // Always false: this config stands for a launcher, even the ones the compiler generates.
        return false;
    }

    /** True for a generated launcher whose executable runs as a service. */
    public boolean isService() {
        return !this.external && this.settings.getExecutableSettings().getExecutableType() == ExecutableType.SERVICE;
    }

    public LauncherConfig getResolvedConfig(final boolean newId) {
        // Does the same as duplicate.
        return this.duplicate(newId);
    }

    public LauncherConfig duplicate(final boolean newId) {
        // Starts from the base copy, then replaces each of the five sub-parts with its own copy().
        final LauncherConfig copy = (LauncherConfig)super.copy();
        copy.desktopFile = copy.desktopFile.copy();
        copy.serviceFile = copy.serviceFile.copy();
        copy.customScript = copy.customScript.copy();
        copy.infoPlist = copy.infoPlist.copy();
        copy.vmOptions = copy.vmOptions.copy();
        // Builds a new Project with the copy as its owner and copies this launcher's settings into
        // it, so that questions from the Project go to the copy.
        copy.settings = new Project(copy, copy, ((ProjectConfig)this.getRoot()).getVariables(), copy);
        copy.settings.copyFrom(this.settings);
        if (!newId) {
            // the copy takes over the identity of this launcher
            copy.setId(this.getId());
            copy.setCustomId(this.getCustomId());
        } else {
            // A new id comes from the root's next sequence number, for example "12" when
            // nextSequence returns 12, and the custom id is cleared.
            copy.setId(String.valueOf(this.getRoot().nextSequence()));
            copy.setCustomId("");
        }
        return copy;
    }

    /**
     * Binds the parts of a duplicate to its root, which their copies made inside the duplicate
     * don't have.
     */
    public void prepareForEdit() {
        // Covers the same five parts that duplicate replaces; settings is not among them.
        for (RootedConfig part : new RootedConfig[] {desktopFile, serviceFile, customScript, infoPlist, vmOptions}) {
            part.setRoot(getRoot(), true);
        }
    }

    public String getExecutablePath(final boolean includeCompilerVars) {
        // Uses no compiler, includes the kind prefix and skips the mac workaround.
        return this.getExecutablePath(includeCompilerVars, null, true, false);
    }

    public String getExecutablePath(final boolean includeCompilerVars, final MediaSetCompiler compiler, final boolean includeKind, final boolean withMacWorkaround) {
        // The prefix from ConfigPathResolver comes first only when includeKind is true; otherwise
        // it is empty.
        final String relativePathPrefix = includeKind ? ConfigPathResolver.getPathPrefix(this, compiler) : "";
        if (this.external) {
            return relativePathPrefix + this.getExternalFile(includeCompilerVars);
        }
        final ExecutableSettings config = this.settings.getExecutableSettings();
        // The directory is trimmed only for the emptiness check below. The joined path uses the
        // directory as getDirectory returns it.
        final String dir = config.getDirectory(includeCompilerVars).trim();
        final String exeName = this.getExecutableName(includeCompilerVars, withMacWorkaround);
        // An empty directory or "." gives the name alone, for example "myapp". Directory "bin"
        // gives "bin/myapp", with the prefix in front of both.
        if (dir.isEmpty() || dir.equals(".")) {
            return relativePathPrefix + exeName;
        }
        return relativePathPrefix + config.getDirectory(includeCompilerVars) + "/" + exeName;
    }

    @Override
    public void makeAllPathsRelative(final File oldLocation, final File newLocation) {
        this.externalFile = ProjectConfig.relativizePath(this.externalFile, oldLocation, newLocation);
        final ListIterator<String> it = this.iconImageFiles.listIterator();
        while (it.hasNext()) {
            // The ListIterator replaces each path where it stands, which keeps the order of the
            // icon list.
            it.set(ProjectConfig.relativizePath(it.next(), oldLocation, newLocation));
        }
        this.icnsFile = ProjectConfig.relativizePath(this.icnsFile, oldLocation, newLocation);
        this.macEntitlementsFile = ProjectConfig.relativizePath(this.macEntitlementsFile, oldLocation, newLocation);
        for (final RootedConfig rootedConfig : this.macStaticAssociations) {
            if (rootedConfig instanceof FileAssociation) {
                ((FileAssociation)rootedConfig).relocateIconFile(oldLocation, newLocation);
            }
        }
        final SplashScreen2 splash = this.settings.getSplashScreen();
        splash.setBitmapFile(ProjectConfig.relativizePath(splash.getBitmapFilePath(false), oldLocation, newLocation));
        final ExecutableSettings config = this.settings.getExecutableSettings();
        config.setIconFile(ProjectConfig.relativizePath(config.getIconFile(false), oldLocation, newLocation));
    }

    public boolean isConfigured() {
        return this.configured;
    }

    /**
     * These setters fire no event and are not saved.
     */
    public void setConfigured(final boolean configured) {
        this.configured = configured;
    }

    public boolean isValidated() {
        return this.validated;
    }

    public void setValidated(final boolean validated) {
        this.validated = validated;
    }

    public boolean isGenerated() {
        return this.generated;
    }

    public void setGenerated(final boolean generated) {
        this.generated = generated;
    }

    public boolean isUninstaller() {
        // True only for a generated launcher whose id equals the key of BeanMode.UNINSTALL.
        return this.generated && BeanMode.UNINSTALL.getKey().equals(this.getId());
    }

    public boolean isInstallerApplication() {
        // Any generated launcher that is not the uninstaller.
        return this.generated && !this.isUninstaller();
    }

    @Override
    public void writeReport(final PrintWriter writer, final MainFrame mainFrame) {
        // External launchers get a short list; generated ones get the full set of sections.
        if (this.external) {
            this.writeExternalInfo(writer);
        } else {
            this.writeGeneratedInfo(writer);
        }
    }

    private void writeExternalInfo(final PrintWriter writer) {
        // Each HtmlReport.listItem entry is closed here with a literal </li>, so every opening has
        // to stay paired with a closing.
        writer.print("<ol>\n");
        writer.print(HtmlReport.listItem("Launcher type:"));
        writer.print("<b>external launcher</b>");
        writer.print("</li>");
        writer.print(HtmlReport.listItem("Executable:"));
        // The path is escaped because it is text the user entered.
        writer.print(StringEscaper.escapeHtml(this.externalFile));
        writer.print("</li>");
        writer.print(HtmlReport.listItem("Unix mode:"));
        writer.print(this.unixMode);
        writer.print("</li>");
        writer.print(HtmlReport.listItem("Menu integration:"));
        writer.print(this.getMenuIntegrationDescription());
        writer.print("</li>");
        this.writeSubDescription(writer, "Additional content for .desktop file:", this.desktopFile);
        writer.print("</ol>\n");
    }

    private String getMenuIntegrationDescription() {
        // The checkbox is checked unless the launcher is excluded from the menu. The name is
        // trimmed only to test for blankness, so a name of "  " is reported as the default name,
        // while a real name is shown escaped and in bold.
        String s = HtmlReport.checkBoxHtml(!this.excludeFromMenu);
        if (this.excludeFromMenu) {
            s += " no menu integration";
        } else if (!this.menuName.trim().isEmpty()) {
            s = s + " integrate with name '<b>" + StringEscaper.escapeHtml(this.menuName) + "</b>'";
        } else {
            s += " integrate with default name";
        }
        return s;
    }

    private void writeGeneratedInfo(final PrintWriter writer) {
        // The four sections are written in this order inside one ordered list.
        writer.print("<ol>\n");
        writer.print(HtmlReport.listItem("Launcher type:"));
        writer.print("<b>generated launcher</b>");
        writer.print("</li>");
        this.writeExecutableInfo(writer);
        this.writeIconInfo(writer);
        this.writeJavaInvocationInfo(writer);
        this.writeSplashInfo(writer);
        writer.print("</ol>\n");
    }

    private void writeExecutableInfo(final PrintWriter writer) {
        writer.print(HtmlReport.listItem("Executable info:"));
        final ExecutableSettings config = this.settings.getExecutableSettings();
        final ExecutableType type = config.getExecutableType();
        final String executableType = type.toString();
        String useSwt;
        // SWT use applies only to GUI executables; every other type shows "n/a".
        if (type == ExecutableType.GUI) {
            useSwt = HtmlReport.checkBoxHtml(this.swtApp);
        } else {
            useSwt = "n/a";
        }
        String changeWorkingDir;
        // Shows the escaped working directory when it is changed, and an unchecked box otherwise.
        if (config.isChangeWorkingDirectory()) {
            changeWorkingDir = StringEscaper.escapeHtml(config.getWorkingDirectory(false));
        } else {
            changeWorkingDir = HtmlReport.checkBoxHtml(false);
        }
        // The fileset id is turned into its display name through the project's file settings
        // before it is escaped.
        final String[][] generalRows = { { "Executable type", executableType }, { "Uses SWT", useSwt }, { "Executable name", StringEscaper.escapeHtml(config.getExecutableName(false)) }, { "File set", StringEscaper.escapeHtml(this.getProjectConfig().getFileSettings().getFileSetName(this.fileset)) }, { "Directory", StringEscaper.escapeHtml(config.getDirectory(false)) }, { "Allow single instance only", HtmlReport.checkBoxHtml(config.isSingleInstance()) }, { "Fail on exception in main thread", HtmlReport.checkBoxHtml(config.isFailOnException()) }, { "Change working directory to", changeWorkingDir }, };
        HtmlReport.writeTable(writer, generalRows);
        writer.print("<br />");
        // Opens a nested list that is closed at the end of this method, together with the item
        // opened above.
        writer.print("<ul>\n");
        writer.print(HtmlReport.listItem("<b>Redirection:</b>"));
        final List<String[]> redirectionRows = new ArrayList<String[]>();
        redirectionRows.add(new String[] { "Redirect stderr", HtmlReport.checkBoxHtml(config.isRedirectStderr()) });
        // The file and mode rows appear only when that stream is redirected; stdout follows the
        // same rule below.
        if (config.isRedirectStderr()) {
            redirectionRows.add(new String[] { "File for stderr", StringEscaper.escapeHtml(config.getStderrFile(false)) });
            redirectionRows.add(new String[] { "Redirection mode for stderr", StringEscaper.escapeHtml(config.getStderrMode().toString()) });
        }
        redirectionRows.add(new String[] { "Redirect stdout", HtmlReport.checkBoxHtml(config.isRedirectStdout()) });
        if (config.isRedirectStdout()) {
            redirectionRows.add(new String[] { "File for stdout", StringEscaper.escapeHtml(config.getStdoutFile(false)) });
            redirectionRows.add(new String[] { "Redirection mode for stdout", StringEscaper.escapeHtml(config.getStdoutMode().toString()) });
        }
        HtmlReport.writeTable(writer, redirectionRows);
        writer.print("</li>");
        writer.print(HtmlReport.listItem("<b>Windows version info:</b>"));
        final List<String[]> versionInfoRows = new ArrayList<String[]>();
        final VersionInfoSettings versionInfo = config.getVersionInfo();
        versionInfoRows.add(new String[] { "Generate version info resource", HtmlReport.checkBoxHtml(versionInfo.isGenerate()) });
        // With generation on, the file version row is left out when blank. The other three rows
        // are always written.
        if (versionInfo.isGenerate()) {
            if (!versionInfo.getFileVersion(false).trim().isEmpty()) {
                versionInfoRows.add(new String[] { "File version", versionInfo.getFileVersion(false) });
            }
            versionInfoRows.add(new String[] { "Internal name", versionInfo.getInternalName(false) });
            versionInfoRows.add(new String[] { "File description", versionInfo.getFileDescription(false) });
            versionInfoRows.add(new String[] { "Legal copyright", versionInfo.getLegalCopyright(false) });
        }
        HtmlReport.writeTable(writer, versionInfoRows);
        writer.print("</li>");
        writer.print(HtmlReport.listItem("<b>Windows manifest options:</b>"));
        final String[][] manifestRows = { { "Execution level", config.getExecutionLevel().toString() }, { "DPI awareness", config.getDpiAwareness().toString() } };
        HtmlReport.writeTable(writer, manifestRows);
        writer.print("</li>");
        writer.print(HtmlReport.listItem("<b>Generated vmoptions file:</b>"));
        final List<String[]> vmOptionsRows = new ArrayList<String[]>();
        String vmFileMode;
        vmFileMode = this.vmOptions.getMode().toString();
        // CONTENT mode adds the escaped content under the mode name. Mode NONE leaves out the
        // overwrite and file mode rows.
        if (this.vmOptions.getMode() == VmOptionsMode.CONTENT) {
            vmFileMode = vmFileMode + "<br/> " + StringEscaper.escapeHtml(this.vmOptions.getContent(false));
        }
        vmOptionsRows.add(new String[] { ".vmoptions file mode", vmFileMode });
        if (this.vmOptions.getMode() != VmOptionsMode.NONE) {
            vmOptionsRows.add(new String[] { "Overwrite mode", this.vmOptions.getOverwriteMode().toString() });
            vmOptionsRows.add(new String[] { "File mode", this.vmOptions.getUnixFileMode() });
        }
        HtmlReport.writeTable(writer, vmOptionsRows);
        writer.print("</li>");
        this.writeSubDescription(writer, "Additional content for .desktop file", this.desktopFile);
        this.writeSubDescription(writer, "Options for service launchers", this.serviceFile);
        this.writeSubDescription(writer, "Unix launcher script", this.customScript);
        this.writeSubDescription(writer, "macOS Info.plist fragment", this.infoPlist);
        writer.print(HtmlReport.listItem("<b>macOS compile-time file associations and URL handlers:</b>"));
        // The nested list is written only when there are associations. An entry of any other type
        // would produce an empty list item.
        if (!this.macStaticAssociations.isEmpty()) {
            writer.print("<ul>\n");
            for (final RootedConfig macStaticAssociation : this.macStaticAssociations) {
                writer.print("<li>");
                if (macStaticAssociation instanceof FileAssociation) {
                    ((FileAssociation)macStaticAssociation).writeSummary(writer);
                } else if (macStaticAssociation instanceof UrlHandler) {
                    ((UrlHandler)macStaticAssociation).writeSummary(writer);
                }
                writer.print("</li>");
            }
            writer.print("</ul>\n");
        }
        writer.print("</li>");
        writer.print(HtmlReport.listItem("<b>Other macOS options:</b>"));
        // Each row shows its value when its flag is on, and an unchecked box when it is off.
        final String[][] macOptionsRows = { { "Custom bundle identifier", this.customMacBundleIdentifier ? this.macBundleIdentifier : HtmlReport.checkBoxHtml(false) }, { "Entitlements file", this.addMacEntitlements ? this.macEntitlementsFile : HtmlReport.checkBoxHtml(false) }, { "Application category", this.addMacApplicationCategory ? this.macApplicationCategory : HtmlReport.checkBoxHtml(false) } };
        HtmlReport.writeTable(writer, macOptionsRows);
        writer.print("</li>");
        writer.print(HtmlReport.listItem("<b>Menu integration:</b>"));
        writer.print(this.getMenuIntegrationDescription());
        writer.print("</li>");
        // Closes the nested list and the item opened at the start of the method.
        writer.print("</ul>\n");
        writer.print("</li>");
    }

    private void writeSubDescription(final PrintWriter writer, final String title, final ExtraContent content) {
        // The title is made bold and gets a trailing colon added.
        writer.print(HtmlReport.listItem("<b>" + title + ":</b>"));
        writer.print(content.getHtmlDescription());
        writer.print("</li>");
    }

    private void writeIconInfo(final PrintWriter writer) {
        writer.print(HtmlReport.listItem("Icon:"));
        final ExecutableSettings config = this.settings.getExecutableSettings();
        final List<String[]> list = new ArrayList<String[]>();
        // IconChooserField builds the rows from the add-icon flag, the image list, the icon file
        // and the icns file.
        IconChooserField.addSummaryRows(list, config.isAddIcon(), "Add icon to launcher", this.iconImageFiles, config.getIconFile(false), this.icnsFile);
        HtmlReport.writeTable(writer, list);
        writer.print("</li>");
    }

    private void writeJavaInvocationInfo(final PrintWriter writer) {
        writer.print(HtmlReport.listItem("Java invocation:"));
        final JreSettings config = this.settings.getJreSettings();
        // The rows follow a fixed order: main class and VM parameters, then version-specific
        // parameters if there are any, then arguments, passthrough and class path.
        final List<String[]> values = new ArrayList<String[]>(Arrays.asList(new String[][]{{"Main class", StringEscaper.escapeHtml(config.getMainClass(false))}, {"VM parameters", StringEscaper.escapeHtml(config.getVmParameters(false))}}));
        final String versionSpecificVmParameters = this.getVersionSpecificVmParameters();
        // A null result means there are no version-specific options, and the row is left out.
        if (versionSpecificVmParameters != null) {
            values.add(new String[]{"Version-specific VM parameters", versionSpecificVmParameters});
        }
        values.addAll(Arrays.asList(new String[][]{{"Arguments", StringEscaper.escapeHtml(config.getArguments(false))}, {"Allow VM passthrough parameters", HtmlReport.checkBoxHtml(config.isAllowVmPassthroughParameters())}, {"Class path", this.getClassPathDescription()}}));
        HtmlReport.writeTable(writer, values);
        writer.print("<ul>\n");
        writer.print(HtmlReport.listItem("<b>Native libraries:</b>"));
        // Gives every native library entry the library icon; HtmlReport.writeListEntries uses it
        // to render each entry.
        final DefaultListCellRenderer jarFileRenderer = new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                this.setIcon(Icons.LIBRARY);
                return this;
            }
        };
        HtmlReport.writeListEntries(writer, config.getNativeLibraryDirectories(), jarFileRenderer);
        writer.print("</li>");
        writer.print(HtmlReport.listItem("<b>Preferred VM:</b>"));
        final String preferredVM = config.getPreferredVm();
        // A blank preferred VM is reported as "(default)".
        if (preferredVM.trim().isEmpty()) {
            writer.print("(default)");
        } else {
            writer.print(preferredVM);
        }
        writer.print("</li>");
        // The overrides are listed only when switched on, and they are shown unresolved.
        if (this.isUseJavaMinVersionOverride()) {
            writer.print(HtmlReport.listItem("<b>Overridden Java minimum version:</b>"));
            writer.print(this.getJavaMinVersionOverride(false));
            writer.print("</li>");
        }
        if (this.isUseJavaMaxVersionOverride()) {
            writer.print(HtmlReport.listItem("<b>Overridden Java maximum version:</b>"));
            writer.print(this.getJavaMaxVersionOverride(false));
            writer.print("</li>");
        }
        writer.print("</ul>\n");
        writer.print("</li>");
    }

    private String getVersionSpecificVmParameters() {
        // Builds a nested HTML list in memory, with one item per option in the form "version:
        // line".
        final StringWriter result = new StringWriter();
        final PrintWriter writer = new PrintWriter(result);
        final List<JavaOption> vmOptions = this.settings.getJreSettings().getVersionSpecificOptions().getOptions();
        // Returns null, not an empty list, so that the caller can leave out the whole row.
        if (vmOptions.isEmpty()) {
            return null;
        }
        writer.print("<ul>\n");
        for (final JavaOption javaOption : vmOptions) {
            writer.print("<li>");
            writer.print(javaOption.getVersion(false));
            writer.println(": ");
            writer.println(javaOption.getLine(false));
            writer.print("</li>");
        }
        writer.print("</ul>\n");
        writer.flush();
        return result.toString();
    }

    private String getClassPathDescription() {
        // Renders the class path entries in memory with the path editor's cell renderer, for use
        // as a single table cell.
        final StringWriter result = new StringWriter();
        final PrintWriter writer = new PrintWriter(result);
        HtmlReport.writeListEntries(writer, this.settings.getJreSettings().getClassPath().getEntries(false), new EntryListCellRenderer());
        writer.flush();
        return result.toString();
    }

    private void writeSplashInfo(final PrintWriter writer) {
        writer.print(HtmlReport.listItem("Splash screen:"));
        final SplashScreen2 config = this.settings.getSplashScreen();
        final List<String[]> list = new ArrayList<String[]>();
        list.add(new String[] { "Show splash screen", HtmlReport.checkBoxHtml(config.isShow()) });
        // The image, text and line rows appear only when the splash screen is shown.
        if (config.isShow()) {
            list.add(new String[] { "Image file", StringEscaper.escapeHtml(config.getBitmapFilePath(false)) });
            list.add(new String[] { "Show text lines", HtmlReport.checkBoxHtml(config.isTextOverlay()) });
            list.add(new String[] { "Status line", this.describeTextLine(config.getStatusLine()) });
            list.add(new String[] { "Version line", this.describeTextLine(config.getVersionLine()) });
        }
        HtmlReport.writeTable(writer, list);
        writer.print("</li>");
    }

    /**
     * For example, text "Loading" at 10, 20 in bold 12-point becomes 'Loading'<br />at x=10,
     * y=20<br />12 points, bold, color (…), where the text in the brackets is the colour's
     * toString.
     */
    private String describeTextLine(final TextLine textLine) {
        final StringWriter result = new StringWriter();
        final PrintWriter writer = new PrintWriter(result);
        writer.print("'");
        writer.print(StringEscaper.escapeHtml(textLine.getText(false)));
        writer.print("'<br />");
        writer.print("at x=");
        writer.print(textLine.getX());
        writer.print(", y=");
        writer.print(textLine.getY());
        writer.print("<br />");
        writer.print(textLine.getFontSize());
        writer.print(" points, ");
        if (textLine.isBold()) {
            writer.print("bold");
        } else {
            writer.print("regular");
        }
        writer.print(", color (");
        writer.print(textLine.getColor());
        writer.print(")");
        writer.flush();
        return result.toString();
    }

    public ProjectConfig getProjectConfig() {
        // The root must be a ProjectConfig; any other root makes this cast throw
        // ClassCastException.
        return (ProjectConfig)this.getRoot();
    }

    static {
        // Sets the default update mode used by both constructors and by writeElement.
        DEFAULT_EXECUTION_MODE = ExecutionMode.UNATTENDED_WITH_PROGRESS;
    }
}
