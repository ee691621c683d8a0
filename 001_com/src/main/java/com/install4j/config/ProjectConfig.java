/*
 * Represents one install4j project: loading reads an XML project file, or the template file when
 * no path is given, into six part objects that are each built with a reference back to this
 * project. The parts receive the project's property change listeners, path relocations and report
 * writing in a fixed order. Merged projects are loaded through getProjectFor, cached by canonical
 * path and reloaded when their file's modification time changes, and several queries recurse
 * through them. Variables may be replaced per thread with pushVariables, and ${i18n:...}
 * references in texts are replaced by messages from resource bundles.
 */
package com.install4j.config;

import com.welneria.internal.io.ExcludeMatcher;
import com.melmedor.b.settings.Language;
import com.melmedor.config.BaseSettings;
import com.melmedor.config.BundleCache;
import com.melmedor.config.ConfigRoot;
import com.melmedor.config.ExeProjectContext;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.license.ConfigSettings;
import com.melmedor.launcher.BuildException;
import com.welneria.internal.util.FeatureFlags;
import com.install4j.Install4JApplication;
import com.install4j.compiler.CompilerContext;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.config.variables.Variable;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ConfigRoot
public class ProjectConfig extends TransformableConfig {
    public static final String PRODUCT_DIR = "install4j";
    /**
     * Matches ${i18n:key} and ${i18n:key(arguments)}: group 1 is the key, which cannot contain }
     * or (, and group 2 is the text between the parentheses, absent without them. In
     * ${i18n:Greeting("App", 3)} the key is Greeting and group 2 is "App", 3.
     */
    private static final Pattern I18N_REFERENCE = Pattern.compile("\\$\\{i18n:([^}(]+)(?:\\((.*?)\\))?}");
    /**
     * Config format number that getSequenceNumber reports.
     */
    private static final int CONFIG_VERSION = 12;
    private static final String PRODUCT_KEY = "install4j";
    private static final String TEMPLATES_ELEMENT = "applicationTemplates";
    private static final String TEMPLATE_FILE = "template.install4j";
    private static final String TEMPLATES_FILE = "application_templates.install4j";

    /**
     * Templates project loaded once by getTemplates; it stays null after a failed load, so the
     * next call tries again.
     */
    private static ProjectConfig INSTANCE;

    private ProjectSettings applicationSettings;
    private FileSettings fileSettings;
    private LauncherConfigList launcherSettings;
    private InstallerGuiConfig installerGuiConfig;
    private MediaSetsConfig mediaSetsConfig;

    private MediaBuildSettings mediaBuildSettings;

    private ProjectConfig2 variables;
    /**
     * Per-thread replacement for variables, set by pushVariables; getVariables prefers it when
     * present.
     */
    private ThreadLocal<ProjectConfig2> activeVariables = new ThreadLocal<>();

    private boolean usingTemplates = false;
    /**
     * Merged projects loaded from disk, keyed by canonical path; dispose empties it.
     */
    private Map<String, CachedProject> loadedTemplates = new HashMap<String, CachedProject>();

    /**
     * Base directory given when loading; getProjectFor hands it on to every merged project it
     * loads.
     */
    private String basePath;
    /**
     * While set, serialized copies of bean configs hold the targets of links in place of the links.
     */
    private transient boolean resolvingLinks;

    private transient com.install4j.compiler.MediaSetCompiler mediaSetCompiler;

    /**
     * Gives a fresh project built from the template file in the application's config directory,
     * with the template-only defaults that readFrom applies.
     */
    public static ProjectConfig createHeader() throws IOException, JDOMException {
        ProjectConfig project = loadProject(null);
        // a new project made from the template has no file until it is saved
        project.setConfigFile(null);
        return project;
    }

    public static ProjectConfig loadProject(String path) throws IOException, JDOMException {
        return loadProjectWithVariables(path, null, null);
    }

    /**
     * A null path selects the template file and template-only reading; any other path is made
     * canonical, falling back to the path as given when that fails. Predefined variables are
     * installed before reading, so they are in place while the file is read, and baseDir is kept
     * for loading merged projects later.
     */
    public static ProjectConfig loadProjectWithVariables(String path, Map<String, ? extends Map<String, ? extends Variable>> predefinedVariables, String baseDir) throws IOException, JDOMException {
        ProjectConfig result = new ProjectConfig();
        boolean templateOnly = false;
        File file;
        if (path == null) {
            file = new File(Install4JApplication.getInstance().getConfigDir(), TEMPLATE_FILE);
            templateOnly = true;
        } else {
            file = new File(path);
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
                // ignore
            }
        }
        if (predefinedVariables != null) {
            result.getVariables().setPredefined(predefinedVariables);
        }
        result.basePath = baseDir;
        result.readFrom(file, templateOnly);
        return result;
    }

    /**
     * Rewrites a path relative to the directory of fileToRelativizeAgainst. Blank paths become
     * empty; paths starting with ${ or icon: stay unchanged. An absolute path is relativized
     * directly; a relative path is first resolved against the directory of relativeRootDir, when
     * that is given and is another file. For example, lib/a.jar with relativeRootDir
     * /p/old/x.install4j and target /p/new/x.install4j resolves to /p/old/lib/a.jar, which is then
     * relativized against /p/new.
     */
    public static String relativizePath(String path, File fileToRelativizeAgainst, File relativeRootDir) {
        if (path.trim().isEmpty()) {
            return "";
        }
        if (path.startsWith("${") || path.startsWith("icon:")) {
            return path;
        }
        if (new File(path).isAbsolute()) {
            return ExcludeMatcher.relativize(new File(path), fileToRelativizeAgainst.getParentFile()).getPath();
        } else if (relativeRootDir != null && !fileToRelativizeAgainst.equals(relativeRootDir)) {
            File absolutePath = new File(relativeRootDir.getParentFile(), path);
            return ExcludeMatcher.relativize(absolutePath, fileToRelativizeAgainst.getParentFile()).getPath();
        }
        return path;
    }

    /**
     * Loads the application templates file from the config directory on the first call; a load
     * failure is printed and rethrown as a RuntimeException.
     */
    public static ProjectConfig getTemplates() {
        if (INSTANCE == null) {
            try {
                INSTANCE = loadProject(new File(Install4JApplication.getInstance().getConfigDir(), TEMPLATES_FILE).getPath());
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return INSTANCE;
    }

    /**
     * Each part object is created with this project as its owner.
     */
    public ProjectConfig() {
        applicationSettings = new ProjectSettings(this);
        fileSettings = new FileSettings(this);
        launcherSettings = new LauncherConfigList(this);
        installerGuiConfig = new InstallerGuiConfig(this);
        mediaSetsConfig = new MediaSetsConfig(this);
        mediaBuildSettings = new MediaBuildSettings(this);
        variables = new ProjectConfig2(this);
    }

    /**
     * Unchanged when the project is read-only or has no file yet; otherwise made relative to the
     * directory of the project file.
     */
    public String resolvePath(String path) {
        File existingFile = getConfigFile();
        if (isReadOnly() || existingFile == null) {
            return path;
        }
        return ExcludeMatcher.relativize(new File(path), existingFile.getParentFile()).getPath();
    }

    /**
     * A set pushed for the current thread wins, so code running inside pushVariables sees it while
     * other threads keep seeing the project's own variables.
     */
    public ProjectConfig2 getVariables() {
        ProjectConfig2 localVariables = activeVariables.get();
        if (localVariables != null) {
            return localVariables;
        }
        return variables;
    }

    public ProjectConfig2 getVariableResolver() {
        return getVariables();
    }

    /**
     * The copy is taken from the currently active set, which may be the calling thread's pushed
     * set.
     */
    public ProjectConfig2 copyVariables() {
        return new ProjectConfig2(getVariables());
    }

    /**
     * Installs a variable set for the calling thread; closing the returned handle, as in
     * try-with-resources, removes it. Pushes do not nest: closing an inner push clears the
     * thread's entry instead of restoring an outer one.
     */
    public AutoCloseable pushVariables(ProjectConfig2 variables) {
        activeVariables.set(variables);
        return () -> {
            activeVariables.remove();
        };
    }

    public boolean isResolvingLinks() {
        return resolvingLinks;
    }

    public void setResolvingLinks(boolean resolvingLinks) {
        this.resolvingLinks = resolvingLinks;
    }

    public boolean isUsingTemplates() {
        return usingTemplates;
    }

    /**
     * Writes the report sections in a fixed order: general settings, files, launchers, installer
     * GUI, media sets and build settings.
     */
    public void writeTo(PrintWriter w, MainFrame mainFrame, ProjectSetting projectSetting) {
        applicationSettings.writeSummary(w, mainFrame);
        fileSettings.writeHtmlReport(w, mainFrame, projectSetting);
        launcherSettings.writeLaunchers(w, mainFrame, projectSetting);
        installerGuiConfig.writeDescription(w, mainFrame, projectSetting);
        mediaSetsConfig.writeSummary(w, mainFrame, projectSetting);
        mediaBuildSettings.writeReport(w, mainFrame);
    }

    /**
     * Moves the stored paths of every part so that they fit configFile as the new project file.
     * The old root passed on is null for a read-only project and the current project file
     * otherwise. The settings cast holds because createSettings returns a ProjectConfigSettings.
     */
    public void parseReplacements(File configFile) {
        File relativeRootDir = isReadOnly() ? null : getConfigFile();
        applicationSettings.relocateFiles(configFile, relativeRootDir);
        fileSettings.resolveEntryPaths(configFile, relativeRootDir);
        launcherSettings.makePathsRelative(configFile, relativeRootDir);
        installerGuiConfig.makeAllPathsRelative(configFile, relativeRootDir);
        mediaSetsConfig.makePathsRelative(configFile, relativeRootDir);
        ((ProjectConfigSettings) getSettings()).relocateFiles(configFile, relativeRootDir);
    }

    public ProjectSettings getApplicationSettings() {
        return applicationSettings;
    }

    /**
     * The general settings under the names most callers use for them.
     */
    public ProjectSettings getGeneralSettings() {
        return applicationSettings;
    }

    public ProjectSettings getProjectSettings() {
        return applicationSettings;
    }

    public BaseSettings getBaseSettings() {
        return applicationSettings.toBaseSettings();
    }

    public FileSettings getFileSettings() {
        return fileSettings;
    }

    public LauncherConfigList getLauncherSettings() {
        return launcherSettings;
    }

    public InstallerGuiConfig getInstallerGuiConfig() {
        return installerGuiConfig;
    }

    public MediaSetsConfig getMediaSetsConfig() {
        return mediaSetsConfig;
    }

    public MediaBuildSettings getMediaBuildSettings() {
        return mediaBuildSettings;
    }

    /**
     * Besides the base class, registers the listener with each of the six parts, so it hears
     * changes made in any of them; removePropertyChangeListener undoes the same set. The variables
     * are not included.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        super.addPropertyChangeListener(l);
        applicationSettings.addPropertyChangeListener(l);
        fileSettings.addPropertyListener(l);
        launcherSettings.addPropertyChangeListener(l);
        installerGuiConfig.addListener(l);
        mediaSetsConfig.addPropertyChangeListener(l);
        mediaBuildSettings.addListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        super.removePropertyChangeListener(l);
        applicationSettings.removePropertyChangeListener(l);
        fileSettings.removePropertyListener(l);
        launcherSettings.removePropertyChangeListener(l);
        installerGuiConfig.removeListener(l);
        mediaSetsConfig.removePropertyChangeListener(l);
        mediaBuildSettings.removeListener(l);
    }

    /**
     * Goes through getVariables, so a pushed per-thread set also serves as the path resolver.
     */
    @Override
    public ExeProjectContext getPathResolver() {
        return getVariables();
    }

    @Override
    protected String getBaseDirectory() {
        return applicationSettings.getBaseDirectory();
    }

    /**
     * Texts without ${i18n: are returned as they are; others are translated with the bundle for
     * the project's principal language, which is looked up in BundleCache on each call.
     */
    @Override
    public Translator getI18n() {
        return text -> {
            if (text == null || !text.contains("${i18n:")) {
                return text;
            }
            String languageId = applicationSettings.getLanguageSettings().getPrincipalLanguage().getId();
            return translate(text, BundleCache.getInstance().getBundle(languageId));
        };
    }

    /**
     * Translates the i18n references of a text into a given language of the project, with the
     * messages of that language including its custom localization file.
     */
    public LocalizationResolver getLocalizationResolver() {
        // Same short-circuit as getI18n, but the bundle comes from the given language instead of
        // the principal one.
        return (text, language) -> text == null || !text.contains("${i18n:") ? text : translate(text, language.getResourceBundle());
    }

    public interface LocalizationResolver {
        String localize(String text, Language language);
    }

    /**
     * Replaces each ${i18n:key} or ${i18n:key(arguments)} reference by its message; references to
     * missing keys are left as they are.
     */
    private static String translate(String text, ResourceBundle messages) {
        Matcher matcher = I18N_REFERENCE.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String replacement = matcher.group();
            try {
                // Without parentheses the message gets no arguments. A key missing from the bundle
                // throws MissingResourceException, which leaves replacement as the whole matched
                // reference; for example, "Hello ${i18n:Greeting("App")}" with Greeting = "Welcome
                // to {0}" becomes "Hello Welcome to App".
                Object[] arguments = matcher.group(2) == null ? new Object[0] : parseArguments(matcher.group(2));
                replacement = MessageFormat.format(messages.getString(matcher.group(1)), arguments);
            } catch (MissingResourceException ignored) {
            }
            // quoteReplacement keeps $ and \ in the message from being read as group references by
            // appendReplacement.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // Text after the last reference is copied unchanged.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Splits at every comma, trims each part and strips one pair of enclosing double quotes, so
     * "App", 3 gives the strings App and 3; the arguments are passed on as strings.
     */
    private static Object[] parseArguments(String arguments) {
        String[] parts = arguments.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("\"") && part.endsWith("\"")) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }

    @Override
    protected String getRootName() {
        return PRODUCT_KEY;
    }

    /**
     * A templates project writes no settings section.
     */
    @Override
    protected void writeSettings(Element settingsElement) {
        if (!usingTemplates) {
            super.writeSettings(settingsElement);
        }
    }

    @Override
    protected void readState(Element rootElement) {
        if (usingTemplates) {
            writeBoolean(rootElement, TEMPLATES_ELEMENT, true);
            installerGuiConfig.write(rootElement);
        } else {
            applicationSettings.onSave(rootElement);
            fileSettings.write(rootElement);
            launcherSettings.write(rootElement);
            installerGuiConfig.write(rootElement);
            mediaSetsConfig.write(rootElement);
            mediaBuildSettings.write(rootElement);
        }
    }

    @Override
    protected void writeState(Element rootElement) {
        usingTemplates = readBoolean(rootElement, TEMPLATES_ELEMENT, false);
        applicationSettings.onLoad(rootElement);
        if (usingTemplates) {
            applicationSettings.setName("Templates");
        }
        fileSettings.read(rootElement);
        launcherSettings.read(rootElement);
        installerGuiConfig.read(rootElement);
        mediaSetsConfig.read(rootElement);
        mediaBuildSettings.read(rootElement);
    }

    /**
     * For a template-only load, after reading, the default styles and widget styles are loaded and
     * the JRE bundle location is set to FeatureFlags.DEFAULT_BUNDLE_BASE with /latest appended.
     */
    @Override
    protected void readFrom(File file, boolean templateOnly) throws IOException, JDOMException {
        super.readFrom(file, templateOnly);
        if (templateOnly) {
            getInstallerGuiConfig().loadDefaultStyles();
            getInstallerGuiConfig().loadDefaultWidgetStyles();
            getApplicationSettings().getJreBundles().setDefaultLocation(FeatureFlags.DEFAULT_BUNDLE_BASE + "/latest");
        }
    }

    /**
     * Only documents at version 8 get the LegacyUpgrader pass; this method leaves other versions
     * untouched.
     */
    @Override
    protected void upgradeDocument(Document document, int fromVersion) {
        if (fromVersion == 8) {
            LegacyUpgrader upgrader = new LegacyUpgrader();
            upgrader.upgrade(document.getRootElement());
        }
    }

    @Override
    protected String getDefaultVersion() {
        return Install4JApplication.VERSION_STRING;
    }

    @Override
    protected int getSequenceNumber() {
        return CONFIG_VERSION;
    }

    @Override
    protected File getTransformDir() {
        return Install4JApplication.getInstance().getConfigDir();
    }

    @Override
    protected ConfigSettings createSettings() {
        return new ProjectConfigSettings();
    }

    /**
     * Writes the project to the file (TransformableConfig.load does the writing).
     */
    public void save(File file) throws IOException, JDOMException {
        load(file);
    }

    /**
     * Called when the project is closed or replaced: the bean instances built with the custom
     * code class loader are released and the cached merged projects are dropped.
     */
    public void dispose() {
        installerGuiConfig.releaseAllInstances();
        loadedTemplates.clear();
    }

    public void refreshTemplates() {
        installerGuiConfig.removeAllChangeListeners();

    }

    /**
     * Returns the merged project at the filter's canonical path. A project open in the application
     * is preferred, so its in-memory copy is used. Otherwise the cache entry is used unless it is
     * missing or its file's modification time has changed; then the file is loaded again with this
     * project's predefined variables and base path. A JDOMException is wrapped in an IOException.
     */
    @NotNull
    public synchronized ProjectConfig getProjectFor(MergedProject configFilter) throws IOException {
        String path = configFilter.getCanonicalProjectPath();
        ProjectConfig p = Install4JApplication.getInstance().findOpenConfig(path);
        if (p == null) {
            CachedProject project = loadedTemplates.get(path);
            if (project == null || project.isStale()) {
                try {
                    ProjectConfig loadedProject = ProjectConfig.loadProjectWithVariables(path, getVariables().getPredefined(), basePath);
                    project = new CachedProject(loadedProject, path);
                    loadedTemplates.put(path, project);
                } catch (JDOMException e) {
                    throw new IOException(e);
                }
            }
            p = project.getProject();
        }
        return p;
    }

    /**
     * Checks without loading anything: true for an open project or a cache entry whose file is
     * unchanged; an IOException while computing the path is printed and gives false.
     */
    public boolean hasProject(MergedProject configFilter) {
        try {
            String path = configFilter.getCanonicalProjectPath();
            ProjectConfig p = Install4JApplication.getInstance().findOpenConfig(path);
            if (p != null)
                return true;
            CachedProject cachedProject = loadedTemplates.get(path);
            return cachedProject != null && !cachedProject.isStale();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Recurses through the merged projects and returns true at the first one that reports
     * modified; an IOException while listing them is printed and the answer is false.
     */
    public boolean hasModifiedProjects() {
        if (hasChangedTemplates())
            return true;
        try {
            for (ProjectConfig templateConfig : applicationSettings.getMergedProjects().getProjectConfigs()) {
                if (templateConfig.hasModifiedProjects())
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasChangedTemplates() {
        return launcherSettings.getItems().stream().anyMatch(launcher -> launcher.getSettings().getJreSettings().isModular());
    }

    /**
     * False when the general settings are unsaved or any merged project, checked recursively, is
     * not saved; an IOException while listing merged projects is printed and the result is true.
     */
    public boolean isSaved() {
        if (!applicationSettings.isSaved())
            return false;
        try {
            for (ProjectConfig templateConfig : applicationSettings.getMergedProjects().getProjectConfigs()) {
                if (!templateConfig.isSaved())
                    return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Searches this project's installer GUI first, then each merged project in order, recursively,
     * returning the first match found. An IOException while listing merged projects is printed and
     * gives null.
     */
    public BeanConfig findTemplate(BeanConfig.BeanMatcher matcher, boolean strict) {
        BeanConfig configBean = installerGuiConfig.findConfigMatching(matcher, strict);
        if (configBean != null) {
            return configBean;
        }
        try {
            for (ProjectConfig templateConfig : applicationSettings.getMergedProjects().getProjectConfigs()) {
                BeanConfig templateBean = templateConfig.findTemplate(matcher, strict);
                if (templateBean != null) {
                    return templateBean;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The media file compiler of the running build; null outside a build.
     */
    public com.install4j.compiler.MediaSetCompiler getMediaSetCompiler() {
        return mediaSetCompiler;
    }

    public void setMediaSetCompiler(com.install4j.compiler.MediaSetCompiler mediaSetCompiler) {
        this.mediaSetCompiler = mediaSetCompiler;
    }

    /**
     * Compiles this project's variables first, then each merged project through getProjectFor,
     * which recurses into its own merged projects; a merged project that cannot be loaded is
     * printed and skipped, and the others are still compiled.
     */
    public void compile(CompilerContext compilerContext) throws BuildException {
        getVariables().compile(compilerContext);
        for (MergedProject configFilter : applicationSettings.getMergedProjects().getMergedProjects()) {
            try {
                ProjectConfig project = getProjectFor(configFilter);
                project.compile(compilerContext);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merged projects contribute first, with topLevel false, and this project's variables are put
     * last, so on a duplicate name this project's value replaces the merged one and the outermost
     * project wins.
     */
    public void collectVariables(Map<String, String> variableMap, boolean topLevel) throws IOException {
        for (ProjectConfig project : applicationSettings.getMergedProjects().getProjectConfigs()) {
            project.collectVariables(variableMap, false);
        }
        variableMap.putAll(getVariables().toMap(topLevel));
    }

    /**
     * A reference of the form projectId:id, split at the first colon, is looked up in the merged
     * project with that ID; without a colon the finder searches this project. For m1:screen5,
     * merged project m1 is loaded through getProjectFor and searched for screen5. An unknown
     * project ID or a load failure gives null.
     */
    public <T extends RootedConfig> T findIn(String ref, Finder<T> finder) {
        int seperator = ref.indexOf(':');
        if (seperator > -1) {
            String projectId = ref.substring(0, seperator);
            MergedProject configFilter = applicationSettings.getMergedProjects().findById(projectId);
            if (configFilter == null) {
                return null;
            }
            String referencedId = ref.substring(seperator + 1);
            try {
                ProjectConfig referencedProject = getProjectFor(configFilter);
                return finder.find(referencedProject, referencedId);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return finder.find(this, ref);
        }
    }

    /**
     * A value with a colon is read as mergedProjectId:setupId and rewritten to the merged
     * project's application ID followed by :setupId, so m1:42 becomes abc:42 when m1's application
     * ID is abc. Values without a colon and null pass through. A BuildException is thrown when the
     * merged project is unknown or its ID cannot be read.
     */
    public String replaceEnvVariables(@Nullable String value) throws BuildException {
        if (value == null) {
            return null;
        }
        int seperator = value.indexOf(':');
        if (seperator > -1) {
            String mergedProjectPath = getMergedProjectPath(value.substring(0, seperator), value.substring(seperator + 1));
            if (mergedProjectPath == null) {
                throw new BuildException("The merged project for the setup application with ID " + value + " was not found");
            }
            return mergedProjectPath;
        }
        return value;
    }

    @FunctionalInterface
    public interface Finder<T> {
        T find(ProjectConfig project, String id);
    }

    /**
     * Null when no merged project has the ID or reading its config throws an IOException, which is
     * printed.
     */
    @Nullable
    private String getMergedProjectPath(String mergedProjectId, String setupId) {
        MergedProject filter = applicationSettings.getMergedProjects().findById(mergedProjectId);
        if (filter == null) {
            return null;
        }
        try {
            return filter.getMergedProjectConfig().getApplicationSettings().getApplicationId(true) + ':' + setupId;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cache entry that remembers the project file's modification time when it was loaded.
     */
    private static class CachedProject {
        private ProjectConfig project;
        private File file;
        private long lastModified;

        private CachedProject(@NotNull ProjectConfig project, @NotNull String path) {
            this.project = project;
            this.file = new File(path);
            this.lastModified = file.lastModified();
        }

        @NotNull
        public ProjectConfig getProject() {
            return project;
        }

        /**
         * Any change of the time counts, earlier or later; File.lastModified gives 0 for a missing
         * file, so deleting the file also makes the entry stale, unless it was already missing at
         * load.
         */
        public boolean isStale() {
            return file.lastModified() != lastModified;
        }
    }
}
