/*
 * Holds the settings of one application in a project configuration and turns them into a JDOM
 * element and back. Simple settings are plain fields: file set, executable name, icon and
 * entitlements paths, launcher integration options and launcher ids. Their setters fire a property
 * change before storing the new value. initComponents creates the startup screen, the variable set
 * and two extra content blocks once per instance, and the screen list holds screens, groups and
 * links. writeElement and readElement mirror each other. The same tree of screens plus the startup
 * screen is walked for path relativization, root changes, bean instantiation after load and match
 * searches.
 */
package com.install4j.config.beans;

import com.welneria.internal.util.ChangeTracker;
import com.melmedor.config.TransformableConfig;
import com.install4j.api.actions.Action;
import com.install4j.config.ProjectConfig;
import com.install4j.config.actions.source.ConfigurationSource;
import com.install4j.config.associations.ExtraContent;
import com.install4j.config.VariableSet;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.screens.StartupScreen;
import com.install4j.runtime.launcher.integration.LaunchMode;
import com.install4j.runtime.launcher.integration.LaunchSchedule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * References a list of screen configs
 */
public class ApplicationConfig extends StyleContainerConfig {
    /**
     * Element name handed to every superclass constructor below.
     */
    public static final String APPLICATION_ELEMENT = "application";

    /**
     * Tag and attribute names shared by writeElement and readElement, so renaming one changes the
     * stored format for both directions.
     */
    private static final String SCREENS_TAG = "screens";
    private static final String STARTUP_TAG = "startup";
    private static final String FILESET_TAG = "fileset";
    private static final String CUSTOM_ICNS_FILE_KEY = "customIcnsFile";
    private static final String CUSTOM_ICO_FILE_KEY = "customIcoFile";
    private static final String EXECUTABLE_NAME_KEY = "executableName";
    private static final String MAC_ENTITLEMENTS_FILE_KEY = "macEntitlementsFile";
    private static final String AUTOMATIC_LAUNCHER_INTEGRATION_KEY = "automaticLauncherIntegration";
    private static final String LAUNCH_MODE_KEY = "launchMode";
    private static final String LAUNCH_IN_NEW_PROCESS_KEY = "launchInNewProcess";
    private static final String LAUNCH_SCHEDULE_KEY = "launchSchedule";
    private static final String ALL_LAUNCHERS_KEY = "allLaunchers";
    private static final String LAUNCHER_IDS_KEY = "launcherIds";
    private static final String LAUNCHER_TAG = "launcher";

    public static final String EMPTY_VALUE = "";
    private static final String EMPTY_SCRIPT = "";
    private static final String EMPTY_INFO_PLIST = "";

    public static final String EMPTY_PATH = "";


    /**
     * Each default is both the field's initial value and the default handed to writeAttribute in
     * writeElement.
     */
    private static final boolean DEFAULT_AUTOMATIC_LAUNCHER_INTEGRATION = false;
    private static final LaunchMode DEFAULT_LAUNCH_MODE = LaunchMode.FIRST_WINDOW;
    private static final boolean DEFAULT_LAUNCH_IN_NEW_PROCESS = true;
    private static final LaunchSchedule DEFAULT_LAUNCH_SCHEDULE = LaunchSchedule.UPDATE_SCHEDULE;
    private static final boolean DEFAULT_ALL_LAUNCHERS = true;

    /**
     * Key and description pairs handed to the FragmentCollector by addFragments and collectIcons.
     */
    public static final String ICON_KEY = "__install4j$icon";
    public static final String ICON_DESCRIPTION = "Executable icon";

    public static final String ENTITLEMENTS_KEY = "__install4j$entitlements";
    public static final String ENTITLEMENTS_DESCRIPTION = "macOS entitlements file";

    public static final String SCRIPT_FRAGMENT_KEY = "__install4j$scriptFragment";
    public static final String SCRIPT_FRAGMENT_DESCRIPTION = "Custom script fragment";

    public static final String INFO_PLIST_FRAGMENT_KEY = "__install4j$infoPlistFragment";
    public static final String INFO_PLIST_FRAGMENT_DESCRIPTION = "Custom fragment for Info.plist";

    private String fileSet = EMPTY_VALUE;

    private String executableName = EMPTY_VALUE;
    private String customIcnsFile = EMPTY_VALUE;
    private String customIcoFile = EMPTY_VALUE;
    private String macEntitlementsFile = EMPTY_VALUE;
    /**
     * Created in initComponents and never replaced afterwards; copyFrom and readElement fill the
     * existing objects.
     */
    private ExtraContent customScript;
    private ExtraContent infoPlist;
    private boolean automaticLauncherIntegration = DEFAULT_AUTOMATIC_LAUNCHER_INTEGRATION;
    private LaunchMode launchMode = DEFAULT_LAUNCH_MODE;
    private boolean launchInNewProcess = DEFAULT_LAUNCH_IN_NEW_PROCESS;
    private LaunchSchedule launchSchedule = DEFAULT_LAUNCH_SCHEDULE;
    private boolean allLaunchers = DEFAULT_ALL_LAUNCHERS;
    /**
     * Returned live by getLauncherIds; readLauncherIds appends to it, and copyFrom replaces it
     * with a fresh copy.
     */
    private List<String> launcherIds = new ArrayList<>();

    private VariableSet variableSet;
    /**
     * Holds BeanScreenConfig, GroupConfig and LinkConfig entries, the three kinds readList
     * creates; every constructor assigns it.
     */
    private List<BeanConfig> screens;
    private BeanScreenConfig startupScreen;

    @Override
    protected Application toBean(Object o) {
        // Plain cast, so a bean that is not an Application throws ClassCastException.
        return (Application) o;
    }

    public ApplicationConfig(TransformableConfig root, Application bean) {
        super(root, bean, APPLICATION_ELEMENT);
        screens = new ArrayList<>();
        initComponents();
    }

    public ApplicationConfig(TransformableConfig root) {
        super(root, APPLICATION_ELEMENT);
        screens = new ArrayList<>();
        initComponents();
    }

    /**
     * initComponents must run first because the source's startup actions are set on startupScreen,
     * which it creates. With a null source the application starts with no screens and an empty
     * startup screen.
     */
    public ApplicationConfig(TransformableConfig root, BeanMode applicationType, ConfigurationSource source) {
        super(root, applicationType.createApplication(), APPLICATION_ELEMENT, applicationType.getKey());
        initComponents();
        if (source != null) {
            screens = source.createScreens(getRoot());
            startupScreen.setActions(source.createStartupActions(getRoot()));
        } else {
            screens = new ArrayList<>();
        }
    }

    public VariableSet getVariableSet() {
        return variableSet;
    }

    @Override
    public ConfigType getDescriptor() {
        return ConfigType.APPLICATION;
    }

    @Override
    public ConfigType getDefaultDescriptor() {
        return ConfigType.SCREEN;
    }

    /**
     * Builds fresh objects bound to the current root; only the constructors call it, once each.
     */
    private void initComponents() {
        startupScreen = new BeanScreenConfig(getRoot(), new StartupScreen());
        variableSet = new VariableSet(getRoot());
        customScript = new ExtraContent(getRoot());
        infoPlist = new ExtraContent(getRoot());
    }

    @Override
    public boolean makeAllPathsRelative(File oldRoot, File newRoot) {
        // Combines the superclass result, the three own path settings, every screen and the
        // startup screen into one flag telling whether anything changed.
        boolean changed = super.makeAllPathsRelative(oldRoot, newRoot);
        // The tracker listens only while the three path setters run, so hasChanges reflects just
        // their change events.
        ChangeTracker tracker = new ChangeTracker();
        addChangeListener(tracker);
        setCustomIcoFile(ProjectConfig.relativizePath(customIcoFile, oldRoot, newRoot));
        setCustomIcnsFile(ProjectConfig.relativizePath(customIcnsFile, oldRoot, newRoot));
        setMacEntitlementsFile(ProjectConfig.relativizePath(macEntitlementsFile, oldRoot, newRoot));
        removeChangeListener(tracker);
        changed |= tracker.hasChanges();

        // The non-short-circuit |= makes every screen get relativized even after an earlier one
        // reported a change.
        for (BeanConfig screenConfig : screens) {
            changed |= screenConfig.makeAllPathsRelative(oldRoot, newRoot);
        }
        changed |= startupScreen.makeAllPathsRelative(oldRoot, newRoot);
        return changed;
    }

    public String getFileSet() {
        return fileSet;
    }

    /**
     * Every setter here fires the event before assigning, so a listener that calls the getter
     * during the event still sees the old value.
     */
    public void setFileSet(String fileSet) {
        firePropertyChange(FILESET_TAG, this.fileSet, fileSet);
        this.fileSet = fileSet;
    }

    public String getExecutableName(boolean resolve) {
        return resolvePath(executableName, resolve);
    }

    public void setExecutableName(String executableName) {
        firePropertyChange(EXECUTABLE_NAME_KEY, this.executableName, executableName);
        this.executableName = executableName;
    }

    public String getCustomIcnsFile(boolean resolve) {
        return resolvePath(customIcnsFile, resolve);
    }

    public void setCustomIcnsFile(String customIcnsFile) {
        firePropertyChange(CUSTOM_ICNS_FILE_KEY, this.customIcnsFile, customIcnsFile);
        this.customIcnsFile = customIcnsFile;
    }

    public String getCustomIcoFile(boolean resolve) {
        return resolvePath(this.customIcoFile, resolve);
    }

    public void setCustomIcoFile(String customIcoFile) {
        firePropertyChange(CUSTOM_ICO_FILE_KEY, this.customIcoFile, customIcoFile);
        this.customIcoFile = customIcoFile;
    }

    public String getMacEntitlementsFile(boolean resolve) {
        return resolvePath(this.macEntitlementsFile, resolve);
    }

    public void setMacEntitlementsFile(String macEntitlementsFile) {
        firePropertyChange(MAC_ENTITLEMENTS_FILE_KEY, this.macEntitlementsFile, macEntitlementsFile);
        this.macEntitlementsFile = macEntitlementsFile;
    }

    public ExtraContent getCustomScript() {
        return customScript;
    }

    public ExtraContent getInfoPlist() {
        return infoPlist;
    }

    public boolean isAutomaticLauncherIntegration() {
        return automaticLauncherIntegration;
    }

    public void setAutomaticLauncherIntegration(boolean automaticLauncherIntegration) {
        firePropertyChange(AUTOMATIC_LAUNCHER_INTEGRATION_KEY, this.automaticLauncherIntegration, automaticLauncherIntegration);
        this.automaticLauncherIntegration = automaticLauncherIntegration;
    }

    public LaunchMode getLaunchMode() {
        return launchMode;
    }

    public void setLaunchMode(LaunchMode launchMode) {
        firePropertyChange(LAUNCH_MODE_KEY, this.launchMode, launchMode);
        this.launchMode = launchMode;
    }

    public boolean isLaunchInNewProcess() {
        return launchInNewProcess;
    }

    public void setLaunchInNewProcess(boolean launchInNewProcess) {
        firePropertyChange(LAUNCH_IN_NEW_PROCESS_KEY, this.launchInNewProcess, launchInNewProcess);
        this.launchInNewProcess = launchInNewProcess;
    }

    public LaunchSchedule getLaunchSchedule() {
        return launchSchedule;
    }

    public void setLaunchSchedule(LaunchSchedule launchSchedule) {
        firePropertyChange(LAUNCH_SCHEDULE_KEY, this.launchSchedule, launchSchedule);
        this.launchSchedule = launchSchedule;
    }

    public boolean isAllLaunchers() {
        return allLaunchers;
    }

    public void setAllLaunchers(boolean allLaunchers) {
        firePropertyChange(ALL_LAUNCHERS_KEY, this.allLaunchers, allLaunchers);
        this.allLaunchers = allLaunchers;
    }

    /**
     * The live list: edits made through it fire no property change.
     */
    public List<String> getLauncherIds() {
        return launcherIds;
    }

    /**
     * Stores the caller's list itself, so the caller's later edits show up here.
     */
    public void setLauncherIds(List<String> launcherIds) {
        firePropertyChange(LAUNCHER_IDS_KEY, this.launcherIds, launcherIds);
        this.launcherIds = launcherIds;
    }

    public List<BeanConfig> getScreens() {
        return screens;
    }

    /**
     * The live list of screens, screen groups and links below the application (the editors'
     * name for getScreens).
     */
    public List<BeanConfig> getChildConfigs() {
        return screens;
    }

    /**
     * Replaces the list reference without firing a property change.
     */
    public void setScreens(List<BeanConfig> screens) {
        this.screens = screens;
    }

    public BeanScreenConfig getStartupScreen() {
        return startupScreen;
    }

    /**
     * Depth-first search in list order; the first matching action found wins, and null means no
     * screen below holds one.
     */
    private ActionConfig findActionConfig(Class<? extends Action> actionClass, List<BeanConfig> configs) {
        for (BeanConfig screenConfig : configs) {
            ActionConfig actionConfig = findActionConfig(actionClass, screenConfig);
            if (actionConfig != null) {
                return actionConfig;
            }
        }
        return null;
    }

    /**
     * Compares the action's bean class name with the fully qualified name of actionClass. Only a
     * screen's own actions are checked, while groups are searched recursively through their bean
     * configs; other configs yield null.
     */
    private ActionConfig findActionConfig(Class<? extends Action> actionClass, BeanConfig screenConfig) {
        String className = actionClass.getName();
        if (screenConfig instanceof BeanScreenConfig) {
            BeanScreenConfig beanScreenConfig = (BeanScreenConfig) screenConfig;
            for (BeanConfig actionAfter : beanScreenConfig.getActions()) {
                if (actionAfter.getBeanClassName().equals(className)) {
                    return (ActionConfig) actionAfter;
                }
            }
        } else if (screenConfig instanceof BeanConfigContainer) {
            return findActionConfig(actionClass, ((BeanConfigContainer) screenConfig).getBeanConfigs());
        }
        return null;
    }

    @Override
    protected void writeElement(Element e) {
        // Superclass attributes come first, then own attributes, then the child elements.
        // readElement looks children up by name, so this order only fixes the file layout.
        super.writeElement(e);
        writeAttribute(e, FILESET_TAG, fileSet, EMPTY_VALUE);
        writeAttribute(e, EXECUTABLE_NAME_KEY, executableName, EMPTY_VALUE);
        writePathAttribute(e, CUSTOM_ICNS_FILE_KEY, customIcnsFile, EMPTY_PATH);
        writePathAttribute(e, CUSTOM_ICO_FILE_KEY, customIcoFile, EMPTY_PATH);
        writePathAttribute(e, MAC_ENTITLEMENTS_FILE_KEY, macEntitlementsFile, EMPTY_PATH);
        writeAttribute(e, AUTOMATIC_LAUNCHER_INTEGRATION_KEY, automaticLauncherIntegration, DEFAULT_AUTOMATIC_LAUNCHER_INTEGRATION);
        writeAttribute(e, LAUNCH_MODE_KEY, launchMode, DEFAULT_LAUNCH_MODE);
        writeAttribute(e, LAUNCH_IN_NEW_PROCESS_KEY, launchInNewProcess, DEFAULT_LAUNCH_IN_NEW_PROCESS);
        writeAttribute(e, LAUNCH_SCHEDULE_KEY, launchSchedule, DEFAULT_LAUNCH_SCHEDULE);
        writeAttribute(e, ALL_LAUNCHERS_KEY, allLaunchers, DEFAULT_ALL_LAUNCHERS);

        // Both content blocks are written as child elements named customScript and infoPlist;
        // readElement reads them back by those names.
        Element customScriptEl = new Element("customScript");
        customScript.write(customScriptEl);
        addChildElement(customScriptEl, e);

        Element infoPlistEl = new Element("infoPlist");
        infoPlist.write(infoPlistEl);
        addChildElement(infoPlistEl, e);

        writeLauncherIds(e);

        // Variables come first, then the startup screen wrapped in a startup element, then the
        // screen list wrapped in a screens element.
        variableSet.write(e);
        writeScreen(e, startupScreen, STARTUP_TAG);
        writeList(e, screens, SCREENS_TAG);
    }

    private void writeLauncherIds(Element e) {
        // Writes a launcherIds element with one launcher child per id, carrying the id in its id
        // attribute, in list order.
        Element launcherIdsElement = new Element(LAUNCHER_IDS_KEY);
        for (String launcherId : launcherIds) {
            Element launcherEl = new Element(LAUNCHER_TAG);
            setAttribute(launcherEl, "id", launcherId);
            launcherIdsElement.addContent(launcherEl);
        }
        addChildElement(launcherIdsElement, e);
    }

    @Override
    protected void readElement(Element e) {
        // Each current field value serves as the default, so a missing attribute keeps the value
        // already set. Fields are assigned directly, so no change events fire while reading.
        super.readElement(e);
        fileSet = readAttribute(e, FILESET_TAG, fileSet);
        executableName = readAttribute(e, EXECUTABLE_NAME_KEY, executableName);
        customIcnsFile = readPathAttribute(e, CUSTOM_ICNS_FILE_KEY, customIcnsFile);
        customIcoFile = readPathAttribute(e, CUSTOM_ICO_FILE_KEY, customIcoFile);
        macEntitlementsFile = readPathAttribute(e, MAC_ENTITLEMENTS_FILE_KEY, macEntitlementsFile);
        automaticLauncherIntegration = readBooleanAttribute(e, AUTOMATIC_LAUNCHER_INTEGRATION_KEY, automaticLauncherIntegration);
        launchMode = (LaunchMode) getEnumAttribute(e, LAUNCH_MODE_KEY, launchMode);
        launchInNewProcess = readBooleanAttribute(e, LAUNCH_IN_NEW_PROCESS_KEY, launchInNewProcess);
        launchSchedule = (LaunchSchedule) getEnumAttribute(e, LAUNCH_SCHEDULE_KEY, launchSchedule);
        allLaunchers = readBooleanAttribute(e, ALL_LAUNCHERS_KEY, allLaunchers);

        Element customScriptEl = e.getChild("customScript");
        // A missing child element leaves the existing content as it was.
        if (customScriptEl != null) {
            customScript.read(customScriptEl);
        }

        Element infoPlistsEl = e.getChild("infoPlist");
        if (infoPlistsEl != null) {
            infoPlist.read(infoPlistsEl);
        }

        readLauncherIds(e);

        variableSet.read(e);

        readScreen(e, startupScreen, STARTUP_TAG);
        readList(e, screens, SCREENS_TAG);
    }

    private void readLauncherIds(Element e) {
        // No launcherIds element means nothing is read. Otherwise each launcher child's id is
        // appended in document order, and a launcher without an id adds EMPTY_VALUE.
        Element launcherIdsElement = e.getChild(LAUNCHER_IDS_KEY);
        if (launcherIdsElement == null) {
            return;
        }
        List<Element> children = launcherIdsElement.getChildren(LAUNCHER_TAG);
        for (Element launcherEl : children) {
            String id = readAttribute(launcherEl, "id", EMPTY_VALUE);
            launcherIds.add(id);
        }
    }

    /**
     * Each config writes itself into one wrapper element named by tag, which then goes under e.
     */
    private void writeList(Element e, List<BeanConfig> configs, String tag) {
        Element outerElement = new Element(tag);
        for (BeanConfig config : configs) {
            config.writeTo(outerElement);
        }
        addChildElement(outerElement, e);
    }

    private void writeScreen(Element e, BeanScreenConfig config, String tag) {
        Element surroundingContainerElement = new Element(tag);
        config.writeTo(surroundingContainerElement);
        addChildElement(surroundingContainerElement, e);
    }

    /**
     * Rebuilds configs from the children of the element named by tag.
     */
    private void readList(Element e, List<BeanConfig> configs, String tag) {
        Element surroundingContainerElement = e.getChild(tag);
        if (surroundingContainerElement == null) {
            return;
        }

        // The list is cleared only when the wrapper element exists, so an element without a
        // screens child keeps the current screens.
        configs.clear();
        for (Element childEl : surroundingContainerElement.getChildren()) {
            BeanConfig beanConfig = null;
            // Child names other than screen, group and link produce no config and are skipped.
            switch (childEl.getName()) {
                case "screen":
                    beanConfig = new BeanScreenConfig(getRoot());
                    break;
                case "group":
                    beanConfig = new GroupConfig(getRoot());
                    break;
                case "link":
                    beanConfig = new LinkConfig(getRoot());
                    break;
            }
            if (beanConfig == null) {
                continue;
            }
            // Each config is read fully before it is added, so the list never holds a half-read
            // entry.
            beanConfig.readElement(childEl);
            configs.add(beanConfig);
        }
    }

    private void readScreen(Element e, BeanScreenConfig config, String tag) {
        Element surroundingContainerElement = e.getChild(tag);
        if (surroundingContainerElement == null) {
            return;
        }

        // Only a screen child inside the wrapper is read. Without one, config keeps its current
        // state.
        Element screenElement = surroundingContainerElement.getChild("screen");
        if (screenElement != null) {
            config.readElement(screenElement);
        }
    }

    /**
     * Called once the application was read: its bean and the beans of its screens are built from
     * the read elements, so that load problems show up with the project.
     */
    public void initAfterLoad() {
        // The application's own bean is built first, then the beans of the screens in list order,
        // and the startup screen's bean last.
        getOrInstantiateBean();
        for (BeanConfig screenConfig : screens) {
            screenConfig.getOrInstantiateBean();
        }
        startupScreen.getOrInstantiateBean();
    }

    @Override
    public void setRoot(TransformableConfig root, boolean convertFromLegacy) {
        // The new root is passed on to every screen and to the startup screen, matching the tree
        // that makeAllPathsRelative and findMatch walk.
        super.setRoot(root, convertFromLegacy);
        for (BeanConfig screenConfig : screens) {
            screenConfig.setRoot(root, convertFromLegacy);
        }
        startupScreen.setRoot(root, convertFromLegacy);
    }

    @Override
    public String getLabel() {
        // Wraps the configured name in double quotes, so a name of My App gives "My App".
        return "\"" + getConfiguredName(false) + "\"";
    }

    /**
     * Copies only the launcher and file settings. Screens, startup screen and variable set are
     * left unchanged, and the launcher id list is copied so the two configs don't share it.
     */
    public void copyFrom(ApplicationConfig other) {
        automaticLauncherIntegration = other.automaticLauncherIntegration;
        launchMode = other.launchMode;
        launchInNewProcess = other.launchInNewProcess;
        launchSchedule = other.launchSchedule;
        allLaunchers = other.allLaunchers;
        launcherIds = new ArrayList<>(other.launcherIds);

        fileSet = other.fileSet;
        executableName = other.executableName;
        customIcnsFile = other.customIcnsFile;
        customIcoFile = other.customIcoFile;
        macEntitlementsFile = other.macEntitlementsFile;
        customScript.copyFrom(other.customScript);
        infoPlist.copyFrom(other.infoPlist);
    }

    /**
     * True only for an enabled application whose id is neither installer nor uninstaller.
     */
    public boolean isCustomApplication() {
        return isEnabled() && !getId().equals("installer") && !getId().equals("uninstaller");
    }

    /**
     * The arguments that the launcher made for this application passes to the installer runtime
     * before the application's own: the id under which the runtime finds the application in the
     * configuration of a media file of compiledProject. An application of a merged project has
     * the application id of its project as a prefix, for example "1234-5678:42".
     */
    public String getInstallerArguments(ProjectConfig compiledProject) {
        ProjectConfig project = (ProjectConfig) getRoot();
        // This is a reference comparison. Only the very object passed as compiledProject yields
        // the bare id; any other root gets the prefix.
        if (project == compiledProject) {
            return getId();
        }
        return project.getApplicationSettings().getApplicationId(true) + ':' + getId();
    }

    @Override
    public BeanConfig findMatch(BeanConfig.BeanMatcher criteria) {
        // If the application itself is rejected, nothing below it is searched. Otherwise the
        // superclass match wins over the screens, and the screens win over the startup screen.
        if (!criteria.accepts(this)) {
            return null;
        }

        BeanConfig result = super.findMatch(criteria);
        if (result != null) {
            return result;
        }

        BeanConfig inScreenConfig = findMatching(criteria, screens);
        if (inScreenConfig != null) {
            return inScreenConfig;
        }

        return startupScreen.findMatch(criteria);
    }

    @Override
    public boolean isStyleContainer() {
        return true;
    }

    @Override
    public ElevationMode getDefaultElevationType() {
        return ElevationMode.NONE;
    }

    @Override
    public void addFragments(FragmentCollector collector) {
        super.addFragments(collector);
        // The bean is instantiated here even when the icon spec given before it is accepted,
        // because all arguments are evaluated before the call.
        collectIcons(collector, customIcoFile, customIcnsFile, ((Application) getOrInstantiateBean()).getCustomIconImageFiles().toString());
        collector.addFragment(ENTITLEMENTS_KEY, ENTITLEMENTS_DESCRIPTION, macEntitlementsFile);
        collector.addFragment(SCRIPT_FRAGMENT_KEY, SCRIPT_FRAGMENT_DESCRIPTION, customScript.getContent(false));
        collector.addFragment(INFO_PLIST_FRAGMENT_KEY, INFO_PLIST_FRAGMENT_DESCRIPTION, infoPlist.getContent(false));
    }

    public void collectIcons(FragmentCollector collector, String... iconSpecs) {
        // Offers the specs in order and stops at the first one the collector accepts, so later
        // specs are never offered.
        for (String icoSpec : iconSpecs) {
            if (collector.addFragment(ICON_KEY, ICON_DESCRIPTION, icoSpec)) {
                return;
            }
        }
    }
}
