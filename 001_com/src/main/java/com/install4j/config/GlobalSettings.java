/*
 * Holds the user-wide preferences of the application as one lazily created instance: look and feel
 * and UI font, icon modes, notice flags, code editor options, the configured JDKs, five groups of
 * icon settings, remembered directories and the status bar configuration. getInstance triggers
 * load, which builds a fresh instance and reads its XML config file from a per-version directory.
 * When that file does not exist yet, load tries the directories of older versions in turn, then
 * registers the instance with MelmedorConfig. The inherited load and save machinery calls
 * readState and writeState, which walk the same parts and keys. Changing the ID display flag
 * notifies weakly held listeners.
 */
package com.install4j.config;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.EditorSettings;
import com.welneria.codeeditor.actions.EditorSettingsIo;
import com.welneria.codeeditor.actions.ProblemsLevel;
import com.welneria.internal.gui.laf.LafSettings;
import com.welneria.internal.gui.laf.ThemeType;
import com.welneria.internal.license.EvaluationState;
import com.welneria.internal.license.LicenseStore;
import com.welneria.internal.license.StatusBarConfig;
import com.welneria.internal.util.IconMode;
import com.melmedor.BaseLauncher;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.MelmedorConfig;
import com.melmedor.license.ConfigSettings;
import com.install4j.Install4JApplication;
import com.install4j.config.editor.JdkConfig;
import com.melmedor.license.LicenseInfo;
import com.melmedor.settings.general.DirectorySettings;
import com.install4j.config.settings.IconSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GlobalSettings extends ConfigBase implements EditorSettings {
    /**
     * Relative directory of the settings for this version, for example install4j/v12 on Unix or
     * install4j\v12 on Windows; getConfigDirName hands it to the base class.
     */
    public static final String settingsPath = versionedPath("12");

    private static final String COMMON_ELEMENT_NAME = "install4JCommon";

    private static final String BROWSER_COMMAND_KEY = "browserCommand";
    private static final String OPEN_LAST_PROJECT_KEY = "openLastProjectOnStartup";
    private static final String MAIN_FRAME_ICON_MODE_KEY = "mainFrameIconMode";
    private static final String REMEMBER_WINDOW_SIZES_KEY = "rememberWindowSizes";

    private static final String SHOW_MULTIPLE_TABS_NOTICE_KEY = "showMultipleTabsNotice";
    private static final String SHOW_FILE_ASSOCIATION_NOTICE_KEY = "showFileAssociationNotice";
    private static final String SHOW_URL_HANDLER_NOTICE_KEY = "showUrlHandlerNotice";
    private static final String FLOATING_MULTI_PLATFORM_KEY = "floatingMultiPlatform";
    private static final String PRINT_IDS_KEY = "printIdsForExport";
    private static final String SHOW_IDS_KEY = "showIds";

    private static final String EDITOR_SETTINGS_ELEMENT = "editorSettings";
    private static final String EDITOR_ICON_MODE_KEY = "editorIconMode";

    private static final String JDKS_ELEMENT = "jdks";
    private static final String BEAN_SELECTOR_ELEMENT = "beanSelectorSettings";
    private static final String FORM_COMPONENTS_ELEMENT = "formComponents";
    private static final String APPLICATIONS_ELEMENT = "applications";
    private static final String ACTION_LIST_ELEMENT = "actionList";
    private static final String STYLES_ELEMENT = "styles";
    private static final String WIDGET_STYLES_ELEMENT = "widgetStyles";

    /**
     * These defaults serve twice: as the initial field values below and as the default passed with
     * each value to the write helpers in writeState.
     */
    private static final IconMode DEFAULT_ICON_MODE = IconMode.LARGE_WITH_TEXT;
    private static final IconMode DEFAULT_EDITOR_ICON_MODE = IconMode.LARGE_WITH_TEXT;

    private static final boolean DEFAULT_REMEMBER_WINDOW_SIZES = true;
    private static final boolean DEFAULT_SHOW_MULTIPLE_TABS = true;
    private static final boolean DEFAULT_SHOW_FILE_ASSOCIATION = true;
    private static final boolean DEFAULT_SHOW_URL_HANDLER = true;
    private static final String DEFAULT_BROWSER_COMMAND = "";
    private static final boolean DEFAULT_OPEN_LAST_PROJECT = true;
    private static final boolean DEFAULT_FLOATING_MULTI_PLATFORM = true;
    private static final boolean DEFAULT_SHOW_IDS = false;
    private static final boolean DEFAULT_PRINT_IDS = false;
    /**
     * The single instance returned by getInstance; each call to load replaces it with a newly read
     * one.
     */
    private static GlobalSettings instance;


    /**
     * Look and feel and the macOS theme flag start from the LafSettings defaults; the UI font
     * starts as Dialog at size 12 and is exposed through getUiFontFace and getUiFontSize.
     */
    private ThemeType lookAndFeel = LafSettings.DEFAULT_LOOK_AND_FEEL;
    private boolean overrideUiFont = false;
    private boolean macosThemes = LafSettings.DEFAULT_MACOS_THEMES;
    private String defaultFontName = "Dialog";
    private int defaultFontSize = 12;
    private IconMode mainFrameIconMode = DEFAULT_ICON_MODE;
    private IconMode editorIconMode = DEFAULT_EDITOR_ICON_MODE;
    private boolean rememberWindowSizes = DEFAULT_REMEMBER_WINDOW_SIZES;
    private boolean showMultipleTabsNotice = DEFAULT_SHOW_MULTIPLE_TABS;
    private boolean showFileAssociationNotice = DEFAULT_SHOW_FILE_ASSOCIATION;
    private boolean showUrlHandlerNotice = DEFAULT_SHOW_URL_HANDLER;
    private String browserCommand = DEFAULT_BROWSER_COMMAND;
    private boolean openLastProjectOnStartup = DEFAULT_OPEN_LAST_PROJECT;
    private boolean floatingMultiPlatform = DEFAULT_FLOATING_MULTI_PLATFORM;

    /**
     * Code editor options exposed through the EditorSettings interface; writeRecentProjects and
     * readRecentProjects hand this object to EditorSettingsIo to store and restore them.
     */
    private boolean autoImport = true;
    private boolean insertStubs = true;
    private boolean suggestAsYouType = true;
    private int popupHeight = 10;
    private boolean useEclipseProfile = false;
    private String eclipseProfilePath = "";
    private boolean formatOnClosingBrace = true;
    private int tabWidth = 4;

    private ProblemsLevel problemsLevel = EditorSettingsIo.DEFAULT_CODE_STYLE;
    /**
     * Configured JDKs; getJdks hands out this list itself, so callers that change it change the
     * settings, and readJdks clears and refills it in place.
     */
    private List<JdkConfig> jdks;
    private IconSettings formComponents;

    private IconSettings applications;

    private IconSettings actionList;

    private IconSettings styles;

    private IconSettings widgetStyles;
    /**
     * Created once and never replaced; readState and writeState delegate to their own read and
     * write methods.
     */
    private final StatusBarConfig statusBarConfig = new StatusBarConfig();

    private final DirectorySettings directorySettings = new DirectorySettings();

    /**
     * Listeners are kept as weak keys, so registering one does not keep it reachable; a listener
     * no longer referenced elsewhere drops out after garbage collection, and adding the same
     * listener twice keeps a single entry.
     */
    private final Set<IdChangeListener> idChangeListeners = Collections.newSetFromMap(new WeakHashMap<IdChangeListener, Boolean>());
    private boolean showIds = DEFAULT_SHOW_IDS;
    private boolean printIdsForExport = DEFAULT_PRINT_IDS;

    /**
     * Builds the relative settings path for a version number, converting the slash to the platform
     * separator: version "11" gives install4j/v11, or install4j\v11 on Windows.
     */
    @NotNull
    public static String versionedPath(@NotNull String version) {
        return ("install4j/v" + version).replace('/', File.separatorChar);
    }

    /**
     * Loads the settings on first use and returns the same instance afterwards; synchronized so
     * that concurrent first calls load only once. Any checked exception from loading is rethrown
     * wrapped in a RuntimeException.
     */
    public synchronized static GlobalSettings getInstance() {
        if (instance == null) {
            try {
                load();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    /**
     * Builds a new instance and reads its config file; nameUnknown is true when no file exists in
     * the current version's directory. In that case the older versions' directories are tried, and
     * if one of them yields settings the store is marked modified.
     */
    public static void load() throws IOException, JDOMException {
        instance = new GlobalSettings();
        // Captured before reading, so the legacy check below depends on whether the current
        // version's file existed when loading started.
        boolean nameUnknown = !instance.getConfigFile().exists();
        instance.load(nameUnknown);
        // Short-circuit: older locations are probed only when the current file was missing.
        if (nameUnknown && hasLegacySettings()) {
            instance.getStore().markModified();
        }
        // Registration happens only after reading has finished, so an exception while reading
        // leaves MelmedorConfig without this instance.
        MelmedorConfig.setInstance(instance);
    }

    /**
     * Tries older settings locations from newest to oldest, v11, v10, v9 and then .install4j8,
     * stopping at the first one that loadFrom reports as read; false when none of them is.
     */
    private static boolean hasLegacySettings() {
        if (instance.loadFrom(versionedPath("11")))
            return true;
        if (instance.loadFrom(versionedPath("10")))
            return true;
        if (instance.loadFrom(versionedPath("9")))
            return true;
        if (instance.loadFrom(".install4j8"))
            return true;
        return false;
    }

    /**
     * Private, so instances come only from load; each of the five icon settings groups is built
     * with its own element name constant.
     */
    private GlobalSettings() {
        jdks = new ArrayList<>();
        applications = new IconSettings(APPLICATIONS_ELEMENT);
        formComponents = new IconSettings(FORM_COMPONENTS_ELEMENT);
        actionList = new IconSettings(ACTION_LIST_ELEMENT);
        styles = new IconSettings(STYLES_ELEMENT);
        widgetStyles = new IconSettings(WIDGET_STYLES_ELEMENT);
    }

    public void setPrintIdsForExport(boolean printIdsForExport) {
        this.printIdsForExport = printIdsForExport;
    }

    public boolean isPrintIdsForExport() {
        return printIdsForExport;
    }

    public boolean isShowIds() {
        return showIds;
    }

    /**
     * Stores the flag, then calls every registered listener. The listeners are copied into an
     * array first, so a listener that registers another during the callback does not disturb
     * iteration over the set; null entries in the copy are skipped.
     */
    public void setShowIds(boolean showIds) {
        this.showIds = showIds;
        IdChangeListener[] listeners = idChangeListeners.toArray(new IdChangeListener[0]);
        for (IdChangeListener listener : listeners) {
            if (listener != null) {
                listener.idDisplaySettingChanged();
            }
        }
    }

    public void toggleShowIds() {
        setShowIds(!showIds);
    }

    @Override
    public void initFiles() {
        Install4JApplication.getInstance().updateLicense();
    }

    public JdkConfig newJdk() {
        return new JdkConfig();
    }

    @Override
    public String getDefaultJdkPath() {
        return Install4JApplication.getInstance().getVersion();
    }

    @Override
    public List<JdkConfig> getJdks() {
        return jdks;
    }

    /**
     * Returns the first JDK whose name equals the given one, so with duplicate names the earlier
     * entry in the list wins; an empty name returns null without scanning, and a null name fails
     * on isEmpty.
     */
    @Nullable
    public JdkConfig findJdk(String name) {
        if (!name.isEmpty()) {
            for (JdkConfig jdk : jdks) {
                if (jdk.getName().equals(name)) {
                    return jdk;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the list reference with the given one without copying; a later readJdks clears and
     * refills that same list object.
     */
    @Override
    public void setJdks(List jdks) {
        this.jdks = jdks;
    }

    @Override
    @NotNull
    public ThemeType getLookAndFeel() {
        return lookAndFeel;
    }

    @Override
    public void setLookAndFeel(@NotNull ThemeType lookAndFeel) {
        this.lookAndFeel = lookAndFeel;
    }

    @Override
    public boolean isMacosThemes() {
        return macosThemes;
    }

    @Override
    public void setMacosThemes(boolean macosThemes) {
        this.macosThemes = macosThemes;
    }

    @Override
    public boolean isOverrideUiFont() {
        return overrideUiFont;
    }

    @Override
    public void setOverrideUiFont(boolean overrideUiFont) {
        this.overrideUiFont = overrideUiFont;
    }

    @Override
    @NotNull
    public String getUiFontFace() {
        return defaultFontName;
    }

    @Override
    public void setUiFontFace(@NotNull String defaultFontName) {
        this.defaultFontName = defaultFontName;
    }

    @Override
    public int getUiFontSize() {
        return defaultFontSize;
    }

    @Override
    public void setUiFontSize(int defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    public IconMode getMainFrameIconMode() {
        return mainFrameIconMode;
    }

    public void setMainFrameIconMode(IconMode mainFrameIconMode) {
        this.mainFrameIconMode = mainFrameIconMode;
    }

    public IconMode getEditorIconMode() {
        return editorIconMode;
    }

    public void setEditorIconMode(IconMode editorIconMode) {
        this.editorIconMode = editorIconMode;
    }

    /**
     * Screencast mode always reports false, whatever the stored preference; writeState saves the
     * field itself, so the user's choice survives a screencast session.
     */
    public boolean isRememberWindowSizes() {
        return !Install4JApplication.isScreencast() && rememberWindowSizes;
    }

    public void setRememberWindowSizes(boolean rememberWindowSizes) {
        this.rememberWindowSizes = rememberWindowSizes;
    }

    public boolean isShowMultipleTabsNotice() {
        return showMultipleTabsNotice;
    }

    public void setShowMultipleTabsNotice(boolean showMultipleTabsNotice) {
        this.showMultipleTabsNotice = showMultipleTabsNotice;
    }

    public boolean isShowFileAssociationNotice() {
        return showFileAssociationNotice;
    }

    public void setShowFileAssociationNotice(boolean showFileAssociationNotice) {
        this.showFileAssociationNotice = showFileAssociationNotice;
    }

    public boolean isShowUrlHandlerNotice() {
        return showUrlHandlerNotice;
    }

    public void setShowUrlHandlerNotice(boolean showUrlHandlerNotice) {
        this.showUrlHandlerNotice = showUrlHandlerNotice;
    }

    public String getBrowserCommand() {
        return browserCommand;
    }

    public void setBrowserCommand(String browserCommand) {
        this.browserCommand = browserCommand;
    }

    public boolean isOpenLastProjectOnStartup() {
        return openLastProjectOnStartup;
    }

    public void setOpenLastProjectOnStartup(boolean openLastProjectOnStartup) {
        this.openLastProjectOnStartup = openLastProjectOnStartup;
    }

    /**
     * A new EvaluationState is built on each call from the store's current count of remaining
     * days.
     */
    public EvaluationState getEvaluationState() {
        return new EvaluationState(getStore().getRemainingDays());
    }

    /**
     * Casts the store to LicenseInfo, the type that createStore supplies.
     */
    public boolean isCustomWidgetsEnabled() {
        return ((LicenseInfo) getStore()).isMultiPlatform();
    }

    @Override
    protected ConfigSettings createSettings() {
        return new ConfigSettings();
    }

    @Override
    protected String getRootElementName() {
        return COMMON_ELEMENT_NAME;
    }

    @Override
    protected String getVersion() {
        return Install4JApplication.VERSION_STRING;
    }

    @Override
    protected BaseLauncher getApplication() {
        return Install4JApplication.getInstance();
    }

    @Override
    protected LicenseStore createStore() {
        return new LicenseInfo();
    }

    @Override
    protected String getConfigDirName() {
        return settingsPath;
    }

    public boolean isFloatingMultiPlatform() {
        return floatingMultiPlatform;
    }

    public void setFloatingMultiPlatform(boolean floatingMultiPlatform) {
        this.floatingMultiPlatform = floatingMultiPlatform;
    }

    @Override
    public boolean isAutoImport() {
        return autoImport;
    }

    @Override
    public void setAutoImport(boolean autoImport) {
        this.autoImport = autoImport;
    }

    @Override
    public boolean isInsertStubs() {
        return insertStubs;
    }

    @Override
    public void setInsertStubs(boolean insertStubs) {
        this.insertStubs = insertStubs;
    }

    @Override
    public boolean isSuggestAsYouType() {
        return suggestAsYouType;
    }

    @Override
    public void setSuggestAsYouType(boolean suggestAsYouType) {
        this.suggestAsYouType = suggestAsYouType;
    }

    @Override
    public int getPopupHeight() {
        return popupHeight;
    }

    @Override
    public void setPopupHeight(int popupHeight) {
        this.popupHeight = popupHeight;
    }

    @Override
    public boolean isUseEclipseProfile() {
        return useEclipseProfile;
    }

    @Override
    public void setUseEclipseProfile(boolean useEclipseProfile) {
        this.useEclipseProfile = useEclipseProfile;
    }

    @Override
    public String getEclipseProfilePath() {
        return eclipseProfilePath;
    }

    @Override
    public void setEclipseProfilePath(String eclipseProfilePath) {
        this.eclipseProfilePath = eclipseProfilePath;
    }

    @Override
    public boolean isFormatOnClosingBrace() {
        return formatOnClosingBrace;
    }

    @Override
    public void setFormatOnClosingBrace(boolean formatOnClosingBrace) {
        this.formatOnClosingBrace = formatOnClosingBrace;
    }

    @Override
    public int getTabSize() {
        return tabWidth;
    }

    @Override
    public void setTabSize(int tabWidth) {
        this.tabWidth = tabWidth;
    }

    @Override
    public ProblemsLevel getProblemsLevel() {
        return problemsLevel;
    }

    @Override
    public void setProblemsLevel(ProblemsLevel problemsLevel) {
        this.problemsLevel = problemsLevel;
    }

    public IconSettings getFormComponents() {
        return formComponents;
    }

    public IconSettings getApplications() {
        return applications;
    }

    public IconSettings getActionList() {
        return actionList;
    }

    public IconSettings getStyles() {
        return styles;
    }

    public DirectorySettings getDirectorySettings() {
        return directorySettings;
    }

    /** The directory of the last opened project file (the same directories as getDirectorySettings). */
    public DirectorySettings getLastDirectorySettings() {
        return directorySettings;
    }

    /** The directory that holds the global settings file. */
    public File getConfigDirectory() {
        return getConfigFile().getParentFile();
    }

    public IconSettings getWidgetStyles() {
        return widgetStyles;
    }

    public StatusBarConfig getStatusBarConfig() {
        return statusBarConfig;
    }

    /**
     * Registration is weak, as the idChangeListeners field shows, so the caller must keep its own
     * reference for the listener to go on receiving calls.
     */
    public void addIdChangeListener(IdChangeListener listener) {
        idChangeListeners.add(listener);
    }

    /**
     * With no current settings file and the system property install4j.installer set to true,
     * nothing is read and the fields keep their initial values; otherwise the base class reads the
     * file.
     */
    @Override
    protected void load(boolean nameUnknown) throws IOException, JDOMException {
        // Boolean.getBoolean reads a system property and is true only when it is set and equals
        // true, ignoring case.
        if (nameUnknown && Boolean.getBoolean("install4j.installer")) {
            return;
        }
        super.load(nameUnknown);
    }

    /**
     * Writes the base state first, then the editor settings, JDKs, bean selector groups,
     * directories, status bar and look and feel, and finally the individual keys, each given with
     * its default constant. readState reads the same parts, so a new setting needs a matching
     * entry in both methods.
     */
    @Override
    protected void writeState(Element element) {
        super.writeState(element);
        writeRecentProjects(element);
        writeJdks(element);
        writeBeanSelectorSettings(element);
        directorySettings.write(element);
        statusBarConfig.write(element);
        saveLafProperties(element);

        writeEnum(element, MAIN_FRAME_ICON_MODE_KEY, mainFrameIconMode, DEFAULT_ICON_MODE);
        writeEnum(element, EDITOR_ICON_MODE_KEY, editorIconMode, DEFAULT_EDITOR_ICON_MODE);

        writeBoolean(element, REMEMBER_WINDOW_SIZES_KEY, rememberWindowSizes, DEFAULT_REMEMBER_WINDOW_SIZES);
        writeBoolean(element, SHOW_MULTIPLE_TABS_NOTICE_KEY, showMultipleTabsNotice, DEFAULT_SHOW_MULTIPLE_TABS);
        writeString(element, BROWSER_COMMAND_KEY, browserCommand, DEFAULT_BROWSER_COMMAND);
        writeBoolean(element, SHOW_FILE_ASSOCIATION_NOTICE_KEY, showFileAssociationNotice, DEFAULT_SHOW_FILE_ASSOCIATION);
        writeBoolean(element, SHOW_URL_HANDLER_NOTICE_KEY, showUrlHandlerNotice, DEFAULT_SHOW_URL_HANDLER);
        writeBoolean(element, OPEN_LAST_PROJECT_KEY, openLastProjectOnStartup, DEFAULT_OPEN_LAST_PROJECT);
        writeBoolean(element, FLOATING_MULTI_PLATFORM_KEY, floatingMultiPlatform, DEFAULT_FLOATING_MULTI_PLATFORM);
        writeBoolean(element, SHOW_IDS_KEY, showIds, DEFAULT_SHOW_IDS);
        writeBoolean(element, PRINT_IDS_KEY, printIdsForExport, DEFAULT_PRINT_IDS);
    }

    /**
     * Each read passes the field's current value as the fallback, so a key missing from the file
     * leaves the field at its initializer default.
     */
    @Override
    protected void readState(Element element) {
        super.readState(element);
        readRecentProjects(element);
        readJdks(element);
        readBeanSelectorSettings(element);
        directorySettings.read(element);
        statusBarConfig.read(element);
        readLafProperties(element);

        // readEnum returns a general type, hence the cast; the fallback is the current mode, which
        // belongs to the same enum.
        mainFrameIconMode = (IconMode) readEnum(element, MAIN_FRAME_ICON_MODE_KEY, mainFrameIconMode);
        editorIconMode = (IconMode) readEnum(element, EDITOR_ICON_MODE_KEY, editorIconMode);

        rememberWindowSizes = readBoolean(element, REMEMBER_WINDOW_SIZES_KEY, rememberWindowSizes);
        showMultipleTabsNotice = readBoolean(element, SHOW_MULTIPLE_TABS_NOTICE_KEY, showMultipleTabsNotice);
        showFileAssociationNotice = readBoolean(element, SHOW_FILE_ASSOCIATION_NOTICE_KEY, showFileAssociationNotice);
        showUrlHandlerNotice = readBoolean(element, SHOW_URL_HANDLER_NOTICE_KEY, showUrlHandlerNotice);
        browserCommand = readString(element, BROWSER_COMMAND_KEY, browserCommand);
        openLastProjectOnStartup = readBoolean(element, OPEN_LAST_PROJECT_KEY, openLastProjectOnStartup);
        floatingMultiPlatform = readBoolean(element, FLOATING_MULTI_PLATFORM_KEY, floatingMultiPlatform);
        showIds = readBoolean(element, SHOW_IDS_KEY, showIds);
        printIdsForExport = readBoolean(element, PRINT_IDS_KEY, printIdsForExport);
    }

    /**
     * Writes the code editor options of this object through EditorSettingsIo into a new
     * editorSettings child, which is then added to the root element.
     */
    private void writeRecentProjects(Element element) {
        Element editorSettingsElement = new Element(EDITOR_SETTINGS_ELEMENT);
        EditorSettingsIo.write(editorSettingsElement, this);
        addElement(editorSettingsElement, element);
    }

    /**
     * Reads the code editor options from the editorSettings child or, if that is absent, from a
     * codeCompletionSettings child; with neither present, the editor fields keep their current
     * values.
     */
    private void readRecentProjects(Element element) {
        Element editorSettingsElement = element.getChild(EDITOR_SETTINGS_ELEMENT);
        if (editorSettingsElement == null) {
            editorSettingsElement = element.getChild("codeCompletionSettings");
            if (editorSettingsElement == null) {
                return;
            }
        }
        EditorSettingsIo.read(editorSettingsElement, this);
    }

    /**
     * Each JDK writes itself into one jdks element, going through the list in order, and the
     * finished element is attached to the root.
     */
    private void writeJdks(Element element) {
        Element jdksElement = new Element(JDKS_ELEMENT);
        for (JdkConfig jdk : jdks) {
            jdk.writeTo(jdksElement);
        }
        addElement(jdksElement, element);
    }

    /**
     * Clearing first means a second read replaces the list instead of appending duplicates; a file
     * without a jdks element leaves the list empty.
     */
    private void readJdks(Element element) {
        jdks.clear();
        Element jdksElement = element.getChild(JDKS_ELEMENT);
        if (jdksElement != null) {
            // Only children named jdk are read, each into a fresh JdkConfig that is appended in
            // document order.
            for (Element jdkElement : jdksElement.getChildren("jdk")) {
                JdkConfig newJdk = new JdkConfig();
                newJdk.readFrom(jdkElement);
                jdks.add(newJdk);
            }
        }
    }

    /**
     * All five icon settings groups are written into one beanSelectorSettings element, which is
     * then attached to the root.
     */
    private void writeBeanSelectorSettings(Element root) {
        Element beanSelectorElement = new Element(BEAN_SELECTOR_ELEMENT);
        applications.writeTo(beanSelectorElement);
        formComponents.writeTo(beanSelectorElement);
        actionList.writeTo(beanSelectorElement);
        styles.writeTo(beanSelectorElement);
        widgetStyles.writeTo(beanSelectorElement);
        addElement(beanSelectorElement, root);
    }

    /**
     * Without a beanSelectorSettings element all five groups keep the state they were built with
     * in the constructor.
     */
    private void readBeanSelectorSettings(Element element) {
        Element beanSelectorElement = element.getChild(BEAN_SELECTOR_ELEMENT);
        if (beanSelectorElement == null)
            return;

        applications.readFrom(beanSelectorElement);
        formComponents.readFrom(beanSelectorElement);
        actionList.readFrom(beanSelectorElement);
        styles.readFrom(beanSelectorElement);
        widgetStyles.readFrom(beanSelectorElement);
    }

    @Override
    public EditableSetting getEditorSettings() {
        return newJdk();
    }
}
