package com.install4j;

import com.welneria.codeeditor.analysis.eclipse.EclipseBridge;
import com.welneria.internal.AppServices;
import com.welneria.internal.app.AppState;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.laf.LookAndFeelManager;
import com.welneria.internal.license.LicenseSettings;
import com.welneria.internal.license.LicenseStore;
import com.melmedor.BaseLauncher;
import com.melmedor.CommandLineParser;
import com.melmedor.ExeApp;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.BuildException;
import com.melmedor.license.LicenseDialog;
import com.install4j.certificates.CertificateSource;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.BuildOptions;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.files.KeyStorePlatform;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.MainFrame;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.jdom2.JDOMException;

/**
 * The application object of the IDE and of the command line compiler. The IDE opens one MainFrame
 * per project; the command line compiler loads one project and builds its media files with
 * MediaCompiler, as the IDE's build thread does.
 */
public class Install4JApplication extends BaseLauncher {
    public static final URL ORDER_URL = toUrl(REDIR_URL + "?target=" + SALES_TARGET);
    public static final URL BLOG_URL = toUrl(REDIR_URL + "?target=blog");

    /**
     * The start scripts set this property for the command line compiler.
     */
    public static final String COMMAND_LINE_PROPERTY = "install4j.commandLine";
    private static final String VM_OPTIONS_FILE_NAME = "install4jc.vmoptions";
    private static final String RUNTIME_JAR_NAME = "i4jruntime.jar";

    private static Install4JApplication instance;

    private final List<MainFrame> frames = new ArrayList<>();
    private final LinkedList<String> pendingFiles = new LinkedList<>();
    private final Map<File, ProjectConfig> projectFiles = new HashMap<>();
    private final Map<File, Map<KeyStorePlatform, CertificateSource>> keyStores = new HashMap<>();
    private final Map<KeyStorePlatform, String> keyStorePasswords = new HashMap<>();
    private CommandLineHandler.ParsedOptions options;
    private String mediaDirectory;

    public static void main(String[] args) {
        create(!Boolean.getBoolean(COMMAND_LINE_PROPERTY)).run(args);
    }

    /**
     * Starts the application around the given installation directory without running it, for
     * tools that need its directories and settings.
     */
    public static void openAndStart(File baseDir) {
        create(!Boolean.getBoolean(COMMAND_LINE_PROPERTY)).initDirectories(baseDir);
    }

    public static void b(File baseDir) {
        openAndStart(baseDir);
    }

    private static Install4JApplication create(boolean ideMode) {
        if (instance != null) throw new RuntimeException("Application has already been created");
        instance = new Install4JApplication(ideMode);
        AppServices.install(new AppConfig());
        // the exe maker's parts of the project model run embedded, with this application as parent
        ExeApp.start(ideMode, instance);
        return instance;
    }

    public static Install4JApplication getInstance() {
        return instance;
    }

    public static boolean isTest() {
        return Boolean.getBoolean("install4j.test");
    }

    public static boolean isScreencast() {
        return Boolean.getBoolean("install4j.screencast");
    }

    public static boolean isEditingDisabled() {
        return Boolean.getBoolean("install4j.disableEditing");
    }

    public static String getVersion() {
        return VERSION_STRING;
    }

    /**
     * The base URL of the online help, ending in a slash.
     */
    public String getHelpUrl() {
        return configHolder.getContext();
    }

    public static String getVmOptionsFileName() {
        return VM_OPTIONS_FILE_NAME;
    }

    public static String getVmOptionsPath() {
        return new File(instance.getBinDir(), VM_OPTIONS_FILE_NAME).getPath();
    }

    private Install4JApplication(boolean ideMode) {
        super(ideMode);
    }

    public boolean isGuiMode() {
        return isIdeMode();
    }

    public boolean isUpdateCheckAvailable() {
        return !isDevMode();
    }

    public File getInstallationDirectory() {
        return getCurrentDir();
    }

    public File getLibDirectory() {
        return resolveDir("lib");
    }

    public File getExtensionsDir() {
        return resolveDir("extensions");
    }

    public boolean usesExtensionsDirectory() {
        return !isDevMode();
    }

    public File getSamplesDir() {
        return resolveDir("samples");
    }

    public File getJresDir() {
        return resolveDir("jres");
    }

    public File getDefaultOutputDirectory() {
        return getJresDir();
    }

    public File getVarDir() {
        return new File(getResourceDir(), "var");
    }

    public File getCommandLineToolsDir() {
        return getBinDir();
    }

    /**
     * Per-user directory below the home directory, next to the global settings.
     */
    private File getUserDirectory(String name) {
        return new File(System.getProperty("user.home"), "." + GlobalSettings.settingsPath + File.separator + name);
    }

    public File getCacheDir() {
        return getUserDirectory("cache");
    }

    public File getCachedJresDir() {
        return new File(getCacheDir(), "generated");
    }

    public File getJdkCacheDir() {
        return new File(getCacheDir(), "jdks");
    }

    /**
     * The folder whose lib/eclipse holds the bundles that the code editor's analysis runs on.
     */
    public File getCodeEditorSettings() {
        return getInstallationDirectory();
    }

    /**
     * Where the sample projects are copied before they are opened.
     */
    public File getUserSamplesDir() {
        return getUserDirectory("samples");
    }

    public File getRuntimeJar(boolean modular) {
        return new File(getResourceDir(), modular ? "modular/" + RUNTIME_JAR_NAME : RUNTIME_JAR_NAME);
    }

    /**
     * The jars of the lib directory, separated by the path separator.
     */
    public String getCompileClasspath(boolean includeLibraries) {
        StringBuilder classpath = new StringBuilder(getRuntimeJar(false).getPath());
        File[] jars = includeLibraries ? getLibDirectory().listFiles((dir, name) -> name.endsWith(".jar")) : null;
        if (jars != null) {
            for (File jar : jars) {
                classpath.append(File.pathSeparatorChar).append(jar.getPath());
            }
        }
        return classpath.toString();
    }

    /**
     * The media directory given with -d, or null.
     */
    public String getMediaDirectory() {
        return mediaDirectory;
    }

    /**
     * Key store passwords given on the command line.
     */
    public Map<KeyStorePlatform, String> getPlatformValues() {
        return keyStorePasswords;
    }

    /**
     * The key stores opened for a project file, kept so that their passwords are asked once.
     */
    public Map<KeyStorePlatform, CertificateSource> getFileMediaMap(File projectFile) {
        return keyStores.computeIfAbsent(projectFile, file -> new HashMap<>());
    }

    public <V> Map<String, V> removeSystemVariables(Map<String, V> variables) {
        Map<String, V> result = new HashMap<>(variables);
        result.keySet().removeIf(name -> name.startsWith("sys."));
        return result;
    }

    /**
     * What new windows show in their status bar: the days left of an evaluation, else nothing.
     */
    public AppState getState() {
        LicenseStore license = GlobalSettings.getInstance().getStore();
        return license.isEvaluation() ? new AppState("Evaluation version, " + license.getRemainingDays() + " days left") : null;
    }

    public void requestEvaluationKey() {
        openRedirectUrl(SALES_TARGET, null);
    }

    public ProjectConfig loadProject(String path) {
        try {
            return ProjectConfig.loadProject(path);
        } catch (IOException | JDOMException e) {
            throw new RuntimeException(e);
        }
    }

    public Object createDefaultProject(String path) {
        return loadConfig(path);
    }

    public File getProjectFile(ProjectConfig project) {
        for (Map.Entry<File, ProjectConfig> entry : projectFiles.entrySet()) {
            if (entry.getValue() == project) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void setProjectFile(File file, ProjectConfig project) {
        projectFiles.values().remove(project);
        if (file != null) {
            projectFiles.put(file.getAbsoluteFile(), project);
        }
    }

    /**
     * The project of an open window that was loaded from or saved to the file.
     */
    public ProjectConfig findOpenConfig(String path) {
        if (path != null) {
            for (MainFrame frame : frames) {
                File configFile = frame.getProject2().getConfigFile();
                if (configFile != null && configFile.getAbsoluteFile().equals(new File(path).getAbsoluteFile())) {
                    return frame.getProject2();
                }
            }
        }
        return null;
    }

    public MainFrame findOpenFrame(String path) {
        ProjectConfig project = findOpenConfig(path);
        for (MainFrame frame : frames) {
            if (project != null && frame.getProject2() == project) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Opens a new window for the project file, or for a new project when the path is null.
     */
    public void openFile(String path) {
        MainFrame existingFrame = findOpenFrame(path);
        if (existingFrame != null) {
            existingFrame.toFront();
            return;
        }
        MainFrame frame = new MainFrame(path, null, frames.isEmpty());
        frames.add(frame);
        frame.setVisible(true);
    }

    /**
     * The files are opened one after the other: each new window asks for the next when it is ready.
     */
    public void openPending(List<File> files) {
        for (File file : files) {
            pendingFiles.add(file.getPath());
        }
        openNextPending();
    }

    public void openNextPending() {
        if (!pendingFiles.isEmpty()) {
            openFile(pendingFiles.removeFirst());
        }
    }

    public void closeFrame(MainFrame frame) {
        frames.remove(frame);
        setProjectFile(null, frame.getProject2());
        frame.dispose();
        if (frames.isEmpty()) {
            lastWindowClosed();
        }
    }

    /**
     * Saves the global settings, stops the script editor's analysis (which deletes its temporary
     * folder) and ends the program once the last project window is closed.
     */
    public void lastWindowClosed() {
        updateLicense();
        if (EclipseBridge.isStarted()) {
            EclipseBridge.shutdown();
        }
        System.exit(0);
    }

    /**
     * Each window asks as its close box does; a window the user keeps open stops the exit.
     */
    public void closeAllFrames() {
        for (MainFrame frame : new ArrayList<>(frames)) {
            frame.closeWindow();
            if (frames.contains(frame)) {
                return;
            }
        }
    }

    @Override
    public void updateLicense() {
        try {
            GlobalSettings.getInstance().save();
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    protected void initUi() {
        LookAndFeelManager.install(GlobalSettings.getInstance(), false);
    }

    @Override
    protected void initConfig(TransformableConfig config) {
        BorderUtils.invokeLater(() -> {
            MainFrame frame = new MainFrame(configFile, null, true);
            frames.add(frame);
            frame.setVisible(true);
        });
    }

    @Override
    protected String getDataDirName() {
        return "samples";
    }

    @Override
    protected LicenseSettings getLicense() {
        return GlobalSettings.getInstance().getStore();
    }

    @Override
    protected TransformableConfig readConfig(String name) throws IOException, JDOMException {
        ProjectConfig project;
        if (options != null) {
            project = ProjectConfig.loadProjectWithVariables(name, options.getVariables(), null);
        } else {
            project = ProjectConfig.loadProject(name);
        }
        if (name != null) {
            setProjectFile(new File(name), project);
        } else {
            // a new project made from the template has no file until it is saved
            project.setConfigFile(null);
        }
        return project;
    }

    /**
     * With no project given, the IDE opens the last project when the preferences say so.
     */
    @Override
    protected String preprocessConfigName(String name) {
        List<String> recentProjects = GlobalSettings.getInstance().getRecentProjects();
        if (name == null && isIdeMode() && GlobalSettings.getInstance().isOpenLastProjectOnStartup() && !recentProjects.isEmpty()) {
            return recentProjects.getFirst();
        }
        return name;
    }

    @Override
    protected String getSplashMessage() {
        return "Opening project ...";
    }

    /**
     * Builds the media files of the loaded project. A build error ends the process with status 1.
     */
    @Override
    protected void buildConfig(TransformableConfig config) {
        ProjectConfig project = (ProjectConfig) config;
        BuildMode buildMode = isTestMode() ? BuildMode.DRY_RUN : options.isIncremental() ? BuildMode.TEST_INSTALLER : BuildMode.BUILD;
        BuildOptions buildOptions = new BuildOptions(buildMode, isVerbose(), isPreserve(), options.isFaster(), options.isDisableSigning(),
                options.isDisableBundling(), options.isDebug(), options.isDisableNotarization());
        // An incremental test build updates the media file for this platform that the IDE's Test Installer picks.
        List<MediaInstallerConfig> mediaFiles = buildMode == BuildMode.TEST_INSTALLER ? BuildMode.selectForCurrentPlatform(project.getMediaSetsConfig().getItems()) : selectMediaFiles(project);
        if (buildMode == BuildMode.TEST_INSTALLER && mediaFiles == null) {
            exitWithMessage("No suitable media file was found.");
        }
        try {
            new MediaCompiler(project, this, buildOptions, mediaFiles, getFileMediaMap(new File(configFile))).execute();
        } catch (BuildException e) {
            exitWithMessage("compilation failed. Reason: " + e.getMessage());
        } catch (InterruptedException e) {
            exitWithMessage("compilation was interrupted.");
        }
    }

    /**
     * Null builds all media files. -s takes the selection saved in the project, -b the given IDs
     * and -m the given media types; with both -b and -m a media file must match both.
     */
    private List<MediaInstallerConfig> selectMediaFiles(ProjectConfig project) {
        if (options.isBuildSelected()) {
            return project.getMediaBuildSettings().getSelectedBuilds();
        }
        String[] buildIds = options.getBuildIds();
        String[] mediaTypes = options.getMediaTypes();
        if (buildIds == null && mediaTypes == null) {
            return null;
        }
        List<MediaInstallerConfig> result = new ArrayList<>();
        for (MediaInstallerConfig mediaFile : project.getMediaSetsConfig().getItems()) {
            if ((buildIds == null || Arrays.asList(buildIds).contains(mediaFile.getId()))
                    && (mediaTypes == null || Arrays.asList(mediaTypes).contains(getMediaTypeName(mediaFile)))) {
                result.add(mediaFile);
            }
        }
        return result;
    }

    /**
     * The media type of a media file is the name of the element it is saved as.
     */
    private static String getMediaTypeName(MediaInstallerConfig mediaFile) {
        Element parent = new Element("mediaSets");
        mediaFile.writeTo(parent);
        return parent.getChildren().get(0).getName();
    }

    @Override
    protected ConfigBase getSettings() {
        return GlobalSettings.getInstance();
    }

    @Override
    protected CommandLineParser createParser() {
        return new CommandLineHandler();
    }

    @Override
    protected void applyArguments(CommandLineParser.Arguments arguments) {
        options = (CommandLineHandler.ParsedOptions) arguments;
        if (options.isListMediaTypes()) {
            CommandLineHandler.printMediaTypes();
            System.exit(0);
        }
        mediaDirectory = arguments.getDestination();
        if (options.getWinKeystorePassword() != null) {
            keyStorePasswords.put(KeyStorePlatform.WINDOWS, options.getWinKeystorePassword());
        }
        if (options.getMacKeystorePassword() != null) {
            keyStorePasswords.put(KeyStorePlatform.MACOS, options.getMacKeystorePassword());
        }
    }

    @Override
    protected void applyOverrides(TransformableConfig config) {
        if (releaseName != null) {
            ((ProjectConfig) config).getApplicationSettings().setVersion(releaseName);
            verbose("Overriding application version with " + releaseName);
        }
    }

    @Override
    protected String getDistName() {
        return "install4j";
    }

    @Override
    protected List<Image> getIconImages() {
        return Dialogs.WINDOW_ICONS;
    }

    @Override
    protected LicenseDialog getLicenseDialog() {
        return new LicenseDialog(null);
    }

    @Override
    protected boolean isTemplateLaunch() {
        return configFile == null;
    }

    @Override
    protected File getLauncherFile() {
        return getRuntimeJar(false);
    }

    @Override
    protected String getLicenseFileName() {
        return "install4j";
    }

    @Override
    protected void showNoLicenseKey() {
        if (!isIdeMode()) {
            info("Unregistered evaluation version");
        }
    }

    @Override
    protected void showLicenseInvalid() {
        handleError("The supplied license is invalid.", isIdeMode());
    }

    @Override
    protected void showServerError() {
        handleError("The license has expired.", isIdeMode());
    }

    @Override
    protected void showTrialExpired() {
        handleError("The supplied license is for a previous version of install4j.", isIdeMode());
    }

    @Override
    protected void showNotActivated() {
        handleError("The supplied license is for a newer version of install4j.", isIdeMode());
    }

    @Override
    protected void showLicenseRequired() {
        handleError("The supplied license is for another product.", isIdeMode());
    }
}
