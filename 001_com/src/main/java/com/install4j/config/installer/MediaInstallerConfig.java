/*
 * Holds the settings of one media file in a project and keeps them in step with the project's XML.
 * Setters notify property-change listeners with the old and new values, and addListener hooks the
 * same listener into the nested language, JRE bundle, auto-update and look-and-feel configs.
 * writeElement and readElement map each field to an attribute or a child element, and copy reuses
 * that mapping to clone a media file through a temporary element. The file name, the downloadable
 * components and the look-and-feel fall back to project-wide settings when this media file does
 * not set its own.
 */
package com.install4j.config.installer;

import com.welneria.internal.util.ExpansionMode;
import com.welneria.internal.util.StringUtils;
import com.melmedor.b.settings.Language;
import com.melmedor.config.TransformableConfig;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.concepts.MediaStep;
import com.install4j.config.ConfigItem;
import com.install4j.config.LookAndFeelConfig;
import com.install4j.config.MediaSetsConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectSettings;
import com.install4j.config.ReportableConfig;
import com.install4j.config.associations.ExtraContent;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.config.environment.EnvironmentSettings;
import com.install4j.config.settings.AutoUpdateConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.jre.ui.MediaTypePanel;
import com.install4j.runtime.installer.MediaPlatformType;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.ui.mediafile.MediaPlatform;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply the compiler task, platform type and default name, and may change the defaults
 * through createJreBundleConfig, getDefaultInstallDir and
 * getDefaultIncludeAllDownloadableComponents.
 */
public abstract class MediaInstallerConfig extends ReportableConfig {

    /**
     * These public keys serve both as property-change names in the setters and as XML attribute
     * names in writeElement and readElement, so renaming one changes the saved project format.
     */
    public static final String MEDIA_FILE_NAME = "mediaFileName";
    public static final String INSTALL_DIR = "installDir";
    public static final String OVERRIDE_PRINCIPAL_LANGUAGE = "overridePrincipalLanguage";
    public static final String RUN_POST_PROCESSOR = "runPostProcessor";
    public static final String POST_PROCESSOR = "postProcessor";
    public static final String FAIL_ON_POST_PROCESSOR_ERROR = "failOnPostProcessorError";
    public static final String USE_LEGACY_MEDIA_FILE_IDS = "useLegacyMediaFileIds";
    public static final String LEGACY_MEDIA_FILE_IDS = "legacyMediaFileIds";

    /**
     * Attribute that holds each id inside the excluded-components,
     * included-downloadable-components and excluded-launchers lists.
     */
    private static final String ID_ATTRIBUTE = "id";
    private static final String EXCLUDED_LAUNCHERS = "excludedLaunchers";
    private static final String LAUNCHER = "launcher";
    private static final String OVERRIDDEN_PRINCIPAL_LANGUAGE = "overriddenPrincipalLanguage";
    private static final String EXCLUDED_BEANS = "excludedBeans";
    private static final String BEAN = "bean";
    private static final String REF_ID = "refId";
    private static final String DOWNLOAD_URL = "downloadURL";
    private static final String EXCLUDED_COMPONENTS = "excludedComponents";
    protected static final String COMPONENT = "component";
    private static final String INCLUDED_DOWNLOADABLE_COMPONENTS = "includedDownloadableComponents";
    private static final String INCLUDE_ALL_DOWNLOADABLE_COMPONENTS = "includeAllDownloadableComponents";
    private static final String OVERRIDE_LAF = "overrideLaf";

    /**
     * Each default is used as a field initializer and is also passed to writeAttribute next to its
     * value, so the two must stay in agreement.
     */
    private static final String DEFAULT_MEDIA_FILE_NAME = "";
    private static final boolean DEFAULT_OVERRIDE_PRINCIPAL_LANGUAGE = false;
    private static final boolean DEFAULT_RUN_POST_PROCESSOR = false;
    private static final String DEFAULT_POST_PROCESSOR = "";
    private static final boolean DEFAULT_FAIL_ON_POST_PROCESSOR_ERROR = false;
    private static final boolean DEFAULT_USE_LEGACY_MEDIA_FILE_IDS = false;
    private static final String DEFAULT_LEGACY_MEDIA_FILE_IDS = "";
    private static final String DEFAULT_DOWNLOAD_URL = "";
    private static final boolean DEFAULT_OVERRIDE_LAF = false;

    /**
     * An empty or whitespace-only name means "use the project's media file pattern", as decided by
     * getMediaFileNameOrDefault.
     */
    private String mediaFileName = DEFAULT_MEDIA_FILE_NAME;
    private String installDir;
    /**
     * The list instance is kept for the object's life: readIdList clears and refills it in place,
     * and no setter replaces it.
     */
    private List<String> excludedLaunchers;
    private EnvironmentSettings environmentSettings;
    private VariableOverrides variableOverrides;
    /**
     * Bean refIds are written exactly as stored, without the existence check that writeIdList
     * applies to component and launcher ids.
     */
    private List<String> excludedBeans = new ArrayList<String>();
    /**
     * Compared against a freshly created default Language when saving, so an unchanged language is
     * left out of the XML.
     */
    private Language overriddenLanguage;
    private boolean overridePrincipalLanguage = DEFAULT_OVERRIDE_PRINCIPAL_LANGUAGE;
    private JreBundleConfig mediaFileSettings;
    private boolean runPostProcessor = DEFAULT_RUN_POST_PROCESSOR;
    private String postProcessor = DEFAULT_POST_PROCESSOR;
    private boolean failOnPostProcessorError = DEFAULT_FAIL_ON_POST_PROCESSOR_ERROR;
    private AutoUpdateConfig autoUpdateOptions;
    private boolean useLegacyMediaFileIds = DEFAULT_USE_LEGACY_MEDIA_FILE_IDS;
    private String legacyMediaFileIds = DEFAULT_LEGACY_MEDIA_FILE_IDS;
    private String downloadURL = DEFAULT_DOWNLOAD_URL;
    private List<String> excludedComponents;
    /**
     * When true, getEffectiveIncludedDownloadableComponents ignores includedDownloadableComponents
     * and takes every downloadable component of the project.
     */
    private boolean includeAllDownloadableComponents;
    private List<String> includedDownloadableComponents;
    private boolean overrideLaf = DEFAULT_OVERRIDE_LAF;
    private LookAndFeelConfig lafSettings;
    /**
     * Set only by expand and returned by isPreserve; being transient and never written, it is not
     * carried over to a copy unless that copy calls expand itself.
     */
    private transient boolean expanded;

    protected MediaInstallerConfig(TransformableConfig project, String name) {
        super(project, name);
        excludedLaunchers = new ArrayList<String>();
        // The constructor runs these abstract and overridable calls (createJreBundleConfig,
        // getDefaultIncludeAllDownloadableComponents, getDefaultInstallDir) before any subclass
        // field initializers. Implementations must not rely on subclass instance state.
        environmentSettings = new EnvironmentSettings(project);
        variableOverrides = new VariableOverrides(project);
        // createDefaultOverriddenLanguage goes through getInstaller, which casts getRoot() to
        // ProjectConfig, so the project passed in must produce a ProjectConfig root.
        overriddenLanguage = createDefaultOverriddenLanguage();
        mediaFileSettings = createJreBundleConfig();
        autoUpdateOptions = new AutoUpdateConfig(project);
        // writeElement compares installDir against the same hook, so a subclass that overrides
        // getDefaultInstallDir gets a matching initial value and saved default.
        installDir = getDefaultInstallDir();

        excludedComponents = new ArrayList<String>();
        includedDownloadableComponents = new ArrayList<String>();
        // Like installDir, this value is written against the same hook it was initialised from.
        includeAllDownloadableComponents = getDefaultIncludeAllDownloadableComponents();
        lafSettings = new LookAndFeelConfig(project);
    }

    public abstract CompilerTask createCompilerTask(CompilerContext compilerContext);

    public abstract MediaPlatformType getPlatformType();

    /**
     * Media files for other platforms than Windows need the multi-platform edition.
     */
    public boolean isMultiPlatformOnly() {
        // For example, WINDOWS gives false and every other platform type gives true.
        return getPlatformType() != MediaPlatformType.WINDOWS;
    }

    /**
     * Gives a new media file the default name of its type.
     */
    public abstract void initName();

    /**
     * The JRE bundle settings of this media file; installers use their own kind.
     */
    public JreBundleConfig createJreBundleConfig() {
        return new JreBundleConfig(getRoot());
    }

    /**
     * New media files include all downloadable components unless a media type says otherwise.
     */
    protected boolean getDefaultIncludeAllDownloadableComponents() {
        return true;
    }

    protected String getDefaultInstallDir() {
        return "${compiler:sys.shortName}";
    }

    @Override
    public void makeAllPathsRelative(File projectParentDir, File newProjectParentDir) {
        overriddenLanguage.setCustomLocalizationFile(ProjectConfig.relativizePath(overriddenLanguage.getCustomLocalizationFile(false), newProjectParentDir, projectParentDir));

        autoUpdateOptions.copyCommentFiles(projectParentDir, newProjectParentDir);

        mediaFileSettings.projectFileMoved(projectParentDir, newProjectParentDir);
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        addPropertyChangeListener(listener);
        overriddenLanguage.addPropertyChangeListener(listener);
        mediaFileSettings.addPropertyChangeListener(listener);
        autoUpdateOptions.addPropertyChangeListener(listener);
        lafSettings.addPropertyChangeListener(listener);
    }

    @Override
    public void removeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
        overriddenLanguage.removePropertyChangeListener(listener);
        mediaFileSettings.removePropertyChangeListener(listener);
        autoUpdateOptions.removePropertyChangeListener(listener);
        lafSettings.removePropertyChangeListener(listener);
        autoUpdateOptions.removePropertyChangeListener(listener);
    }

    public String getFullMediaFileName() {
        // The name comes from getMediaFileNameOrDefault and is then passed through
        // StringUtils.replace with the project's search and replacement strings, for example
        // search " " and replacement "_" applied to "my app".
        String fullName = getMediaFileNameOrDefault();
        ProjectSettings applicationSettings = getInstaller().getApplicationSettings();
        return StringUtils.replace(fullName, applicationSettings.getMediaFileNameSearch(), applicationSettings.getMediaFileNameReplacement());
    }

    // Falls back to the project-wide media file pattern if no name is set
    private String getMediaFileNameOrDefault() {
        // Trimming before the empty check makes a name such as "  " count as unset, so the project
        // pattern is used; if that pattern also trims to empty, the result is an empty string.
        String resolvedName = getMediaFileName(true).trim();
        if (!resolvedName.isEmpty()) {
            return resolvedName;
        }
        return getInstaller().getApplicationSettings().getMediaFilePattern(true).trim();
    }

    public String getMediaFileName(boolean resolve) {
        return resolvePath(mediaFileName, resolve);
    }

    public void setMediaFileName(String mediaFileName) {
        // The event is fired before the field changes, so a listener that calls the getter while
        // handling it still sees the old value; every setter in this class follows this order.
        firePropertyChange(MEDIA_FILE_NAME, this.mediaFileName, mediaFileName);
        this.mediaFileName = mediaFileName;
    }

    public String getInstallDir(boolean resolve) {
        return resolvePath(installDir, resolve);
    }

    public void setInstallDir(String installDir) {
        firePropertyChange(INSTALL_DIR, this.installDir, installDir);
        this.installDir = installDir;
    }

    /**
     * True when the application directory is named by the media file: archives are extracted
     * into a directory with the name of their installation directory, so its launchers may take
     * the application directory from that name. Installers let the user choose the directory.
     */
    public boolean isUseAppDirName() {
        return true;
    }

    public boolean isRunPostProcessor() {
        return runPostProcessor;
    }

    public void setRunPostProcessor(boolean runPostProcessor) {
        firePropertyChange(RUN_POST_PROCESSOR, this.runPostProcessor, runPostProcessor);
        this.runPostProcessor = runPostProcessor;
    }

    public String getPostProcessor(boolean expand) {
        return resolvePath(postProcessor, expand);
    }

    public void setPostProcessor(String postProcessor) {
        firePropertyChange(POST_PROCESSOR, this.postProcessor, postProcessor);
        this.postProcessor = postProcessor;
    }

    public boolean isFailOnPostProcessorError() {
        return failOnPostProcessorError;
    }

    public void setFailOnPostProcessorError(boolean failOnPostProcessorError) {
        firePropertyChange(FAIL_ON_POST_PROCESSOR_ERROR, this.failOnPostProcessorError, failOnPostProcessorError);
        this.failOnPostProcessorError = failOnPostProcessorError;
    }

    /**
     * The returned list is the live field, so callers that edit it change this media file directly
     * and no property change is fired.
     */
    public List<String> getExcludedLaunchers() {
        return excludedLaunchers;
    }

    public EnvironmentSettings getEnvironmentSettings() {
        return environmentSettings;
    }

    public VariableOverrides getVariableOverrides() {
        return variableOverrides;
    }

    public List<String> getExcludedBeans() {
        return excludedBeans;
    }

    public void setExcludedBeans(List<String> excludedBeans) {
        // The caller's list becomes the field, and a later readExcludedBeans clears that same
        // list.
        firePropertyChange(EXCLUDED_BEANS, this.excludedBeans, excludedBeans);
        this.excludedBeans = excludedBeans;
    }

    public boolean isOverridePrincipalLanguage() {
        return overridePrincipalLanguage;
    }

    public void setOverridePrincipalLanguage(boolean overridePrincipalLanguage) {
        firePropertyChange(OVERRIDE_PRINCIPAL_LANGUAGE, this.overridePrincipalLanguage, overridePrincipalLanguage);
        this.overridePrincipalLanguage = overridePrincipalLanguage;
    }

    public Language getOverriddenLanguage() {
        return overriddenLanguage;
    }

    public boolean isUseLegacyMediaFileIds() {
        return useLegacyMediaFileIds;
    }

    public void setUseLegacyMediaFileIds(boolean useLegacyMediaFileIds) {
        firePropertyChange(USE_LEGACY_MEDIA_FILE_IDS, this.useLegacyMediaFileIds, useLegacyMediaFileIds);
        this.useLegacyMediaFileIds = useLegacyMediaFileIds;
    }

    public String getLegacyMediaFileIds() {
        return legacyMediaFileIds;
    }

    public void setLegacyMediaFileIds(String legacyMediaFileIds) {
        firePropertyChange(LEGACY_MEDIA_FILE_IDS, this.legacyMediaFileIds, legacyMediaFileIds);
        this.legacyMediaFileIds = legacyMediaFileIds;
    }

    public String getDownloadURL(boolean expand) {
        return resolvePath(downloadURL, expand);
    }

    public void setDownloadURL(String downloadURL) {
        firePropertyChange(MediaInstallerConfig.DOWNLOAD_URL, this.downloadURL, downloadURL);
        this.downloadURL = downloadURL;
    }

    public List<String> getExcludedComponents() {
        return excludedComponents;
    }

    public void setExcludedComponents(List<String> excludedComponents) {
        // Unlike the other setters, this fires only when the contents differ by equals, yet it
        // still adopts the caller's list. The field is later dereferenced by this check,
        // writeIdList and readIdList, so callers pass a non-null list.
        if (!this.excludedComponents.equals(excludedComponents)) {
            firePropertyChange(EXCLUDED_COMPONENTS, this.excludedComponents, excludedComponents);
        }
        this.excludedComponents = excludedComponents;
    }

    public boolean isIncludeAllDownloadableComponents() {
        return includeAllDownloadableComponents;
    }

    public void setIncludeAllDownloadableComponents(boolean includeAllDownloadableComponents) {
        firePropertyChange(INCLUDE_ALL_DOWNLOADABLE_COMPONENTS, this.includeAllDownloadableComponents, includeAllDownloadableComponents);
        this.includeAllDownloadableComponents = includeAllDownloadableComponents;
    }

    public List<String> getIncludedDownloadableComponents() {
        return includedDownloadableComponents;
    }

    public void setIncludedDownloadableComponents(List<String> includedDownloadableComponents) {
        if (!this.includedDownloadableComponents.equals(includedDownloadableComponents)) {
            firePropertyChange(INCLUDED_DOWNLOADABLE_COMPONENTS, this.includedDownloadableComponents, includedDownloadableComponents);
        }
        this.includedDownloadableComponents = includedDownloadableComponents;
    }

    public List<String> getEffectiveIncludedDownloadableComponents() {
        // For example, with include-all set, the project's downloadable component ids are returned
        // even if includedDownloadableComponents is empty; otherwise the explicit list is returned
        // as is.
        if (includeAllDownloadableComponents) {
            return getInstaller().getFileSettings().getDownloadableComponentIds();
        }
        return includedDownloadableComponents;
    }

    public JreBundleConfig getJreBundleConfig() {
        return mediaFileSettings;
    }

    public AutoUpdateConfig getAutoUpdateOptions() {
        return autoUpdateOptions;
    }

    public boolean isOverrideLaf() {
        return overrideLaf;
    }

    public void setOverrideLaf(boolean overrideLaf) {
        firePropertyChange(OVERRIDE_LAF, this.overrideLaf, overrideLaf);
        this.overrideLaf = overrideLaf;
    }

    public LookAndFeelConfig getLafSettings() {
        return lafSettings;
    }

    public LookAndFeelConfig getEffectiveLafSettings() {
        // The project installer GUI look-and-feel applies unless overrideLaf is set; lafSettings
        // is kept and saved either way.
        return isOverrideLaf() ? getLafSettings() : getInstaller().getInstallerGuiConfig().getLookAndFeel();
    }

    public MediaInstallerConfig copy(boolean expandExcludedBeansAndLanguages) {
        // The copy is rebuilt from the XML that writeTo places under a temporary parent, so ids
        // that writeIdList drops because their component or launcher no longer exists are also
        // missing from the copy.
        Element element = new Element("temp");
        writeTo(element);

        MediaInstallerConfig settings = MediaSetsConfig.createFromElement(element.getChildren().getFirst(), getInstaller());
        // The expanded flag is set on the new object only, after it has been built, so it affects
        // how the copy is written later and not how this object was just serialized.
        if (expandExcludedBeansAndLanguages) {
            settings.expand();
        }
        return settings;
    }

    public void expand() {
        expanded = true;
    }

    @Override
    protected boolean isPreserve() {
        return expanded;
    }

    @Override
    protected void writeElement(Element element) {
        // The base class writes its part first; the defaults for installDir and
        // includeAllDownloadableComponents come from the overridable hooks, matching how the
        // constructor set them.
        super.writeElement(element);
        writeAttribute(element, MEDIA_FILE_NAME, mediaFileName, DEFAULT_MEDIA_FILE_NAME);
        writeAttribute(element, INSTALL_DIR, installDir, getDefaultInstallDir());
        writeAttribute(element, OVERRIDE_PRINCIPAL_LANGUAGE, overridePrincipalLanguage, DEFAULT_OVERRIDE_PRINCIPAL_LANGUAGE);
        writeAttribute(element, RUN_POST_PROCESSOR, runPostProcessor, DEFAULT_RUN_POST_PROCESSOR);
        writeAttribute(element, POST_PROCESSOR, postProcessor, DEFAULT_POST_PROCESSOR);
        writeAttribute(element, FAIL_ON_POST_PROCESSOR_ERROR, failOnPostProcessorError, DEFAULT_FAIL_ON_POST_PROCESSOR_ERROR);
        writeAttribute(element, USE_LEGACY_MEDIA_FILE_IDS, useLegacyMediaFileIds, DEFAULT_USE_LEGACY_MEDIA_FILE_IDS);
        writeAttribute(element, LEGACY_MEDIA_FILE_IDS, legacyMediaFileIds, DEFAULT_LEGACY_MEDIA_FILE_IDS);
        writeAttribute(element, DOWNLOAD_URL, downloadURL, DEFAULT_DOWNLOAD_URL);

        // All component ids of the project serve as the set of valid ids for both component lists.
        List allComponents = getInstaller().getFileSettings().getAllComponents();

        writeIdList(excludedComponents, element, EXCLUDED_COMPONENTS, COMPONENT, allComponents);
        writeAttribute(element, INCLUDE_ALL_DOWNLOADABLE_COMPONENTS, includeAllDownloadableComponents, getDefaultIncludeAllDownloadableComponents());
        writeIdList(includedDownloadableComponents, element, INCLUDED_DOWNLOADABLE_COMPONENTS, COMPONENT, allComponents);

        List<LauncherConfig> launchers = getInstaller().getLauncherSettings().getItems();
        writeIdList(excludedLaunchers, element, EXCLUDED_LAUNCHERS, LAUNCHER, launchers);
        writeExcludedBeans(element);
        writeOverriddenLanguage(element);

        environmentSettings.writeTo(element);
        variableOverrides.write(element);
        mediaFileSettings.writeTo(element);
        autoUpdateOptions.writeTo(element);
        writeAttribute(element, OVERRIDE_LAF, overrideLaf, DEFAULT_OVERRIDE_LAF);
        lafSettings.write(element);
    }

    public ProjectConfig getInstaller() {
        // Fails with a ClassCastException if the root is not a ProjectConfig; the constructor, the
        // defaults and serialization all depend on this cast.
        return (ProjectConfig) getRoot();
    }

    // Only ids that still exist among the possible components are written
    protected void writeIdList(List<String> idList, Element curElement, String idListElementName, String childElementName, List<? extends ConfigItem> possibleComponents) {
        // The list element is passed to addChild even when no id survives. For example, ids a and
        // b with only a among the possible components give a single child with id a.
        Element idListElement = new Element(idListElementName);
        for (String id : idList) {
            if (containsId(possibleComponents, id)) {
                Element child = new Element(childElementName);
                writeAttribute(child, ID_ATTRIBUTE, id);
                idListElement.addContent(child);
            }
        }
        addChild(idListElement, curElement);
    }

    private boolean containsId(List<? extends ConfigItem> list, String id) {
        // A linear scan, so writing a list costs the number of ids times the number of possible
        // components.
        for (ConfigItem item : list) {
            if (item.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void writeExcludedBeans(Element element) {
        Element excludedLauncherElement = new Element(EXCLUDED_BEANS);
        for (String beanId : excludedBeans) {
            Element launcherChild = new Element(BEAN);
            writeAttribute(launcherChild, REF_ID, beanId);
            excludedLauncherElement.addContent(launcherChild);
        }
        addChild(excludedLauncherElement, element);
    }

    // Written only if it differs from the default or in expanded mode
    private void writeOverriddenLanguage(Element element) {
        // isPreserve forces the language out even when it equals the default, so an expanded copy
        // keeps it explicitly.
        if (!overriddenLanguage.equals(createDefaultOverriddenLanguage()) || isPreserve()) {
            Element child = new Element(OVERRIDDEN_PRINCIPAL_LANGUAGE);
            overriddenLanguage.write(child);
            addChild(child, element);
        }
    }

    private Language createDefaultOverriddenLanguage() {
        return new Language(getInstaller());
    }

    @Override
    protected void readElement(Element element) {
        // Each readAttribute call receives the field's current value, which for a fresh object is
        // the value set by field initializers and the constructor.
        super.readElement(element);
        mediaFileName = readAttribute(element, MEDIA_FILE_NAME, mediaFileName);
        installDir = readAttribute(element, INSTALL_DIR, installDir);
        overridePrincipalLanguage = readAttribute(element, OVERRIDE_PRINCIPAL_LANGUAGE, overridePrincipalLanguage);
        runPostProcessor = readAttribute(element, RUN_POST_PROCESSOR, runPostProcessor);
        postProcessor = readAttribute(element, POST_PROCESSOR, postProcessor);
        failOnPostProcessorError = readAttribute(element, FAIL_ON_POST_PROCESSOR_ERROR, failOnPostProcessorError);
        useLegacyMediaFileIds = readAttribute(element, USE_LEGACY_MEDIA_FILE_IDS, useLegacyMediaFileIds);
        legacyMediaFileIds = readAttribute(element, LEGACY_MEDIA_FILE_IDS, legacyMediaFileIds);
        downloadURL = readAttribute(element, DOWNLOAD_URL, downloadURL);
        // The three id lists are filled in place, so references handed out earlier by the getters
        // see the loaded ids.
        readIdList(element, EXCLUDED_COMPONENTS, excludedComponents, COMPONENT);
        includeAllDownloadableComponents = readAttribute(element, INCLUDE_ALL_DOWNLOADABLE_COMPONENTS, includeAllDownloadableComponents);
        readIdList(element, INCLUDED_DOWNLOADABLE_COMPONENTS, includedDownloadableComponents, COMPONENT);
        readIdList(element, EXCLUDED_LAUNCHERS, excludedLaunchers, LAUNCHER);
        readExcludedBeans(element);
        readOverriddenLanguage(element);
        environmentSettings.readFrom(element);
        variableOverrides.read(element);
        mediaFileSettings.readFrom(element);
        autoUpdateOptions.readFrom(element);
        overrideLaf = readAttribute(element, OVERRIDE_LAF, overrideLaf);
        lafSettings.read(element);
    }

    protected void readIdList(Element element, String idListElementName, List<String> idList, String childElementName) {
        // Clearing first means a missing list element leaves an empty list rather than the
        // previous contents; children without an id attribute are skipped.
        idList.clear();
        Element idListElement = element.getChild(idListElementName);
        if (idListElement == null) {
            return;
        }
        for (Element componentElement : idListElement.getChildren(childElementName)) {
            String id = componentElement.getAttributeValue(ID_ATTRIBUTE);
            if (id != null) {
                idList.add(id);
            }
        }
    }

    private void readExcludedBeans(Element element) {
        // Cleared in place like the id lists; children without a refId attribute are skipped.
        excludedBeans.clear();
        Element excludedBeansElement = element.getChild(EXCLUDED_BEANS);
        if (excludedBeansElement == null) {
            return;
        }
        for (Element component : excludedBeansElement.getChildren(BEAN)) {
            String useDefault = component.getAttributeValue(REF_ID);
            if (useDefault != null) {
                excludedBeans.add(useDefault);
            }
        }
    }

    private void readOverriddenLanguage(Element element) {
        Element languagesElement = element.getChild(OVERRIDDEN_PRINCIPAL_LANGUAGE);
        // When the element is absent, the language keeps its current state instead of being reset
        // to the default.
        if (languagesElement != null) {
            overriddenLanguage.read(languagesElement);
        }
    }

    @Override
    public void writeReport(PrintWriter writer, MainFrame mainFrame) {
        writer.print("<ol>\n");
        // The media type is bound to this file and its wizard initialised before writeHtml, so the
        // HTML it writes describes this media file; the whole report is wrapped in an ordered
        // list.
        MediaPlatform mediaType = MediaTypePanel.findMediaType(this);
        mediaType.setMediaFile(this);
        MediaFileWizard mediaFileWizard = new MediaFileWizard(mainFrame.getContentPanel().getView(MediaStep.class), false);
        mediaFileWizard.setMediaFile(this);
        mediaType.initWizard(mediaFileWizard);
        writer.print(HtmlReport.listItem("Installer type:"));
        HtmlReport.writeTable(writer, new String[][]{
            {"Media file type", mediaType.getName()},
            {"ID", getDisplayedId()},
        });
        writer.print("</li>");
        mediaType.writeHtml(writer);
        writer.print("</ol>\n");
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * Helper for subclasses: wraps the extra content in a child element of the given name, which
     * readSubElement reads back only when that child is present.
     */
    protected void writeSubElement(ExtraContent extraContent, String parentElementName, Element curElement) {
        Element installFilesElement = new Element(parentElementName);
        extraContent.write(installFilesElement);
        addChild(installFilesElement, curElement);
    }

    protected void readSubElement(ExtraContent extraContent, String parentElementName, Element element) {
        Element excludedComponentsElement = element.getChild(parentElementName);
        if (excludedComponentsElement != null) {
            extraContent.read(excludedComponentsElement);
        }
    }

    // Launchers of this project that are not excluded, plus matching launchers of projects referenced by active filters
    @NotNull
    public List<LauncherConfig> getIncludedComponents() throws IOException {
        // The project's own non-excluded launchers come first. Launchers of enabled merged
        // projects that merge launchers follow; they are not checked against excludedLaunchers and
        // are kept only if their file set id resolves against this project.
        ProjectConfig installer = getInstaller();
        List<LauncherConfig> includedComponents = new ArrayList<LauncherConfig>();
        for (LauncherConfig component : installer.getLauncherSettings().getItems()) {
            if (isComponentIncluded(component)) {
                includedComponents.add(component);
            }
        }
        for (MergedProject configFilter : installer.getApplicationSettings().getMergedProjects().getMergedProjects()) {
            if (configFilter.getEnabled() && configFilter.getMergeLaunchers()) {
                ProjectConfig config = installer.getProjectFor(configFilter);
                for (LauncherConfig configurableLauncherConfig : config.getLauncherSettings().getItems()) {
                    if (config.getFileSettings().resolveFileSetId(configurableLauncherConfig.getFileset(), installer) != null) {
                        includedComponents.add(configurableLauncherConfig);
                    }
                }
            }
        }

        return includedComponents;
    }

    private boolean isComponentIncluded(LauncherConfig launcher) {
        // Membership is by launcher id, so a launcher whose id changed is no longer excluded.
        return !getExcludedLaunchers().contains(launcher.getId());
    }

    public TransformableConfig getProject() {
        return getInstaller();
    }
}
