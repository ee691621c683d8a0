/*
 * Builds one media file from a media definition and the shared project: validate checks names and
 * language, compileLaunchers turns the configured launchers and the custom installer applications
 * into executables, and compileContentFile packs the bundle tree into data archives, one per set
 * of component indices. The launcher and content steps share the root bundle entry and the file
 * collector, and buildContentIndex must run before any content file is written, because each tree
 * entry is assigned to an archive by the component indices that contentIndex reports. The JRE
 * bundle is resolved once by prepareJre, and getJreBundle refuses to answer before that.
 * shrinkRuntime copies or shrinks the runtime JAR into the output directory. Subclasses supply the
 * platform details through the abstract methods and the empty hook methods.
 */
package com.install4j.compiler;

import com.welneria.internal.classpath.ClassPath;
import com.welneria.internal.classpath.ClassPathEntry;
import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.io.digest.DigestCalculator;
import com.welneria.internal.util.FeatureFlags;
import com.welneria.internal.util.ProgressRange;
import com.welneria.internal.util.StringUtils;
import com.melmedor.AnsiFormatter;
import com.melmedor.BuildLogger;
import com.melmedor.config.BundleCache;
import com.melmedor.config.ClasspathMode;
import com.melmedor.config.DpiAwareness;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.ExecutionLevel;
import com.melmedor.config.JreSettings;
import com.melmedor.config.Project;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.SplashScreen2;
import com.melmedor.config.TransformableConfig;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.b.settings.JavaOption;
import com.melmedor.b.settings.Language;
import com.melmedor.config.settings.SearchSequence;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.b.settings.VmOptions;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.install4j.Install4JApplication;
import com.install4j.JreBundle;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UninstallMode;
import com.install4j.stream.TarReader;
import com.install4j.archive.ArchiveWriter;
import com.install4j.archive.IconFile;
import com.install4j.archive.content.ContentArchive;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.build.ComponentResolver;
import com.install4j.compiler.build.FileTreeUtil;
import com.install4j.compiler.files.FileModeProvider;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileCollector;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.compiler.files.InstallerResourceBuilder;
import com.install4j.compiler.files.InstallerResources;
import com.install4j.compiler.files.KeySourceType;
import com.install4j.compiler.files.UnpackedJarManager;
import com.install4j.compiler.files.shrink.RuntimeShrinker;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectSettings;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.CustomCodeConfig.ArchiveEntry;
import com.install4j.config.beans.CustomCodeConfig.ResourceEntry;
import com.install4j.config.beans.CustomCodeConfig.ScanDirectoryEntry;
import com.install4j.config.tree.Component2;
import com.install4j.config.files.FileEntry;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.jre.JreBundleCache;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.config.jre.JreBundleSource;
import com.install4j.config.launcher.IntegrationType;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.jdk.JdkLayout;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.ApplicationWithPath;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.beans.applications.VistaExecutionLevel;
import com.install4j.runtime.installer.Installer;
import com.install4j.runtime.installer.Uninstaller;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.runtime.installer.helper.versionspecific.VersionSpecificHelper;
import com.install4j.runtime.installer.platform.win32.Common;
import com.install4j.runtime.launcher.FirstRun;
import com.install4j.runtime.launcher.Launcher;
import com.install4j.runtime.launcher.MacLauncher;
import com.install4j.runtime.launcher.UnixLauncher;
import com.install4j.runtime.launcher.WinLauncher;
import com.install4j.runtime.launcher.integration.SingleBundleUpdater;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Does the work for the {@link MediaCompiler}
 */
public abstract class MediaSetCompiler {

    /**
     * Per-thread current compiler, set by enterCompilerScope and read by getCurrentCompiler; the
     * value stays bound to the thread until the closer returned by enterCompilerScope runs.
     */
    private static ThreadLocal<MediaSetCompiler> currentCompiler = new ThreadLocal<>();

    /**
     * Name of the build variable read in buildLauncherConfig to choose the DPI awareness of
     * generated launchers; JAVA9_PLUS is the default when it is not set.
     */
    public static final String DPI_AWARE_PROPERTY = "dpiAware";
    public static final String CUSTOM_SINGLE_INSTANCE_PROPERTY = "customApplicationSingleInstance";
    public static final String INSTALLER_SINGLE_INSTANCE_PROPERTY = "installerSingleInstance";
    /**
     * Comma-separated path prefixes to drop from the bundled JRE; createJreFileFilter splits on
     * commas without trimming, so spaces after a comma become part of the prefix.
     */
    public static final String JRE_REMOVE_PATHS_PROPERTY = "jreRemovePaths";
    /**
     * Boolean build variables that make createJreFileFilter drop the listed JavaFX web libraries
     * or the command-line tools from the JRE; both default to false.
     */
    public static final String JRE_REMOVE_JAVAFX_PROPERTY = "jreRemoveJavaFX";
    public static final String JRE_REMOVE_BINARIES_PROPERTY = "jreRemoveBinaries";
    /**
     * Default JRE directory name returned by getRequiredJreNames and put at the front of each
     * launcher's JRE search sequence.
     */
    public static final String JRE_DIR_NAME = "jre";
    protected static final String JRE_DIR_PREFIX = JRE_DIR_NAME + '/';
    /**
     * Appended to the error in prepareJre when a pre-created JRE bundle name cannot be parsed.
     */
    public static final String PRE_CREATED_JRE_HINT = "Use \"Project\" -> \"Create a JRE bundle\" or bin/createbundle";

    /**
     * icon file names in the resources directory for the "special" custom launcher
     */
    private final static String[] CUSTOM_ICON_FILES = new String[]{"custom_16.png", "custom_32.png", "custom_48.png", "custom_128.png", "custom_256.png"};
    /**
     * Icon files used by buildLauncherConfig when a custom application has no custom icon: the
     * icns file is looked up in the "macos" subfolder of the resource directory, the ico file and
     * the PNG images in the resource directory itself.
     */
    private final static String CUSTOM_ICNS_NAME = "custom.icns";
    private final static String CUSTOM_ICO_NAME = "custom.ico";

    /**
     * Media definition this instance compiles; its excluded launchers and excluded beans filter
     * what gets compiled. The whole project comes from compilerContext through getProjectConfig.
     */
    private MediaInstallerConfig project;
    /**
     * Shared build context that supplies the project, logger, options, build variables, build time
     * and cancellation checks.
     */
    private MediaCompiler compilerContext;
    /**
     * Taken from the context in the constructor and replaceable through setLogger.
     */
    private BuildLogger logger;

    /**
     * Maps each bundle entry key to the component indices it belongs to; it stays null until
     * buildContentIndex runs, and compileContentFile and addDirectoryContents both depend on it.
     */
    protected ComponentResolver contentIndex;

    /**
     * contains the compiled data files
     */
    protected List<ContentFileResult> compiledFiles = new ArrayList<>();
    /**
     * Null unless a subclass assigns it; while null, embedInstallerFile does nothing and
     * appendJvmSystemProperties treats every launcher as a regular one.
     */
    protected InstallerResources installerResources;

    /**
     * Set by validateMediaFileName during validate and null before that, so chooseDataFileName
     * must run after validate.
     */
    private String mediaFileName = null;
    /**
     * list of launchers which are created
     */
    private List<LauncherConfig> launcherConfigs = new ArrayList<>();
    /**
     * list of launchers which are skipped
     */
    private List<LauncherConfig> skippedLaunchers = new ArrayList<>();
    /**
     * Every installer application handled by compileLaunchers, including ones that get no
     * executable; shrinkRuntime checks whether this list is empty.
     */
    private List<ApplicationConfig> compiledApplications = new ArrayList<>();
    /**
     * Assigned by applyLocalization; it may be the project language, the language overridden by
     * the media definition, or a language given on the command line.
     */
    private Language languageSettings;
    private String dataFileName;
    /**
     * Both digests are created once in the constructor and handed to every DigestCalculator
     * returned by createDigestCalculator.
     */
    protected MessageDigest md5Digest;
    protected MessageDigest sha256Digest;
    /**
     * Main class set on each launcher that buildLauncherConfig generates for a custom installer
     * application.
     */
    private static final String INSTALLER_APPLICATION_CLASS = "com.install4j.runtime.installer.Application";

    /**
     * Directory that receives the data files, the runtime JAR, link files and the placeholder for
     * directory entries in archives.
     */
    private File outputDir;

    private final FileCollector fileCollector;
    /**
     * Root of the bundle tree that launchers, installer files and content archives are all read
     * from or written into.
     */
    private final BundleEntry rootEntry;

    /**
     * Empty until setEntryFiles or setSegments is called; getPreprocessor reports null while it is
     * empty.
     */
    private Map<BundleEntry, File> entryFiles = Collections.emptyMap();
    private JreBundle jreBundle;
    /**
     * Set by prepareJre; getJreBundle throws until this is true, and jreBundle stays null when no
     * JRE is bundled.
     */
    private boolean jreInitialized;
    private boolean prepared;

    protected MediaSetCompiler(MediaInstallerConfig project, MediaCompiler compilerContext) {
        rootEntry = BundleEntry.createRoot(this);

        this.project = project;
        this.compilerContext = compilerContext;
        logger = compilerContext.getLogger();
        fileCollector = new FileCollector(this);

        // SHA-256 is requested first, so MD5 is not attempted if SHA-256 fails; on failure only
        // the message is printed and construction continues.
        try {
            sha256Digest = MessageDigest.getInstance("SHA-256");
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Runs applyLocalization before validateMediaFileName, and validateMediaFileName sets
     * mediaFileName, which chooseDataFileName and later steps read.
     */
    public void validate() throws BuildException, IOException {
        applyLocalization();
        validateMediaFileName();

        String applicationIdConfigured = getCompilerContext().getProject().getApplicationSettings().getApplicationId(true);
        // Only an empty string is rejected, and the build variable allowEmptyApplicationId set to
        // true allows even that.
        if ("".equals(applicationIdConfigured) &&
                !getCompilerContext().getBooleanVariable("allowEmptyApplicationId", false)) {
            throw new BuildException("Installer -> Update Options -> Application ID cannot by empty.");
        }
    }

    /**
     * Uses the media file name plus ".dat", and uses the base name plus ".dat" when another bundle
     * already took that name; for example, media "setup" with "setup.dat" already in the set ends
     * up with getBaseName() + ".dat".
     */
    protected final void chooseDataFileName(Set<String> existingBundleFiles, boolean addToExisting) {
        dataFileName = getMediaFileName() + ".dat";
        if (existingBundleFiles.contains(dataFileName)) {
            dataFileName = getBaseName() + ".dat";
        }
        // Adding the chosen name to the shared set lets later compilers in the same media set see
        // that the name is taken.
        if (addToExisting) {
            existingBundleFiles.add(dataFileName);
        }
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public File getOutputDir() {
        return outputDir;
    }

    /**
     * Hook for subclasses to set up the data directory; the default does nothing.
     */
    protected void prepareOutputDir(File dataDir) throws IOException, BuildException {
    }

    public FileCollector getFileCollector() {
        return fileCollector;
    }

    /**
     * Writes the platform executable for one launcher; compileSingleLauncher calls it after the
     * JRE search entry has been prepended and the JVM properties appended.
     */
    protected abstract void compileLauncher(LauncherConfig launcherSettings, ProgressRange progressObserver, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException;

    /**
     * Sorts the indices in ascending order and joins them with dots, so {3, 1, 2} gives "1.2.3";
     * an empty set gives an empty string.
     */
    private static String joinIndices(Set<Integer> indices) {
        List<Integer> indexList = new ArrayList<>(indices);
        Collections.sort(indexList);

        StringBuilder dataFileSuffixBuilder = new StringBuilder();
        for (Integer index : indexList) {
            if (!dataFileSuffixBuilder.isEmpty()) {
                dataFileSuffixBuilder.append(".");
            }
            dataFileSuffixBuilder.append(index);
        }
        return dataFileSuffixBuilder.toString();
    }

    public abstract BuildResult createInstaller(File targetDir, Set<String> forbiddenMediaFileNames, ProgressRange progressObserver) throws BuildException, InterruptedException, IOException;

    public abstract String getInstallerType();

    /**
     * Decides in shrinkRuntime whether the installer and uninstaller application beans are left
     * out of the class scan and whether the Installer and Uninstaller classes are kept.
     */
    protected abstract boolean usesInstallerApplication();

    /**
     * Creates a content bundle for a set of component indices
     */
    protected float compileContentFile(ProgressRange progressObserver,
                                       BundleEntry compilerDirOrNull, Set<String> contentFileNames, Properties installerProperties, String commonExternalFilesName,
                                       int contentFileIndex, long totalSize, float startProgress, Set<Integer> componentIndices)
            throws IOException, InterruptedException, BuildException {
        // Share of the total content that these components take; for example, a component size of
        // 25 out of 100 gives 0.25 of the progress range. totalSize must be positive, because
        // float division by zero gives Infinity or NaN and does not throw.
        float fractionOfTotal = (float) contentIndex.getComponentSize(componentIndices) / (float) totalSize;
        String dataFileSuffix = joinIndices(componentIndices);

        File dataFile;
        boolean isExternalFile = false;
        // With no directory entry, the archive is an external file named after
        // commonExternalFilesName, for example "common.1.2.dat"; otherwise it is named by the
        // suffix alone and registered in the given directory entry.
        if (compilerDirOrNull == null) {
            isExternalFile = getProjectConfig().getApplicationSettings().isCommonExternalFiles();
            dataFile = new File(getOutputDir(), commonExternalFilesName + "." + dataFileSuffix + ".dat");
        } else {
            dataFile = new File(getOutputDir(), dataFileSuffix + ".dat");
            compilerDirOrNull.addDataFile(dataFile.getName(), dataFile);
        }

        contentFileNames.add(dataFile.getName());

        // When a compression pass follows, the archive is written with 0 passed as the thread
        // count and takes the first 30% of this file's share of progress; otherwise 8 is passed
        // and it takes the whole share. With start 0.5 and share 0.25, writing covers 0.5 to 0.575
        // and compression covers 0.575 to 0.75.
        int compressionThreads = 8;
        ProgressRange archiveProgress;
        if (isCompressionEnabled()) {
            compressionThreads = 0;
            archiveProgress = new ProgressRange(startProgress, startProgress + 0.3f * fractionOfTotal, progressObserver);
        } else {
            archiveProgress = new ProgressRange(startProgress, startProgress + fractionOfTotal, progressObserver);
        }

        FileModeProvider extraArchiveOptions = getExtraArchiveOptions();

        ContentArchive contentFile = new ContentArchive(dataFile, compressionThreads, getCompressionLevel(),
                getCompilerContext(), getLogger(), archiveProgress, isExternalFile);

        contentFile.setBuildTime(getCompilerContext().getBuildTime());
        addContentFiles(contentFile, componentIndices, extraArchiveOptions);
        // The entry count, content size and entries size below are read only after finish.
        contentFile.finish();

        // Properties are keyed by the running contentFileIndex, not by the component suffix: index
        // 2 for components {1, 3} gives "components.2=1.3" and "file.name.2=1.3.dat" for a file
        // inside a directory entry.
        String dataFileIndex = String.valueOf(contentFileIndex);
        installerProperties.setProperty("content.count." + dataFileIndex, String.valueOf(contentFile.getEntryCount()));
        installerProperties.setProperty("content.size." + dataFileIndex, String.valueOf(contentFile.getContentSize()));
        installerProperties.setProperty("components." + dataFileIndex, dataFileSuffix);
        installerProperties.setProperty("file.name." + dataFileIndex, dataFile.getName());
        installerProperties.setProperty("entries.size." + dataFileIndex, contentFile.getEntriesSize());

        if (isCompressionEnabled()) {
            // Moves the written archive to a ".uncomp" sibling, compresses it back into the
            // original name and deletes the temporary file; the leftover sibling is deleted first
            // so the rename is not blocked by an earlier run.
            File uncompressedFile = new File(dataFile.getAbsolutePath() + ".uncomp");
            uncompressedFile.delete();
            if (!dataFile.renameTo(uncompressedFile)) {
                throw new IOException("could not rename to" + uncompressedFile.getAbsolutePath());
            }

            KeySourceType.compress(uncompressedFile, dataFile, new ProgressRange(startProgress + 0.3f * fractionOfTotal,
                    startProgress + fractionOfTotal, progressObserver),
                    getLogger(), getCompilerContext(),
                    getCompressionLevel());
            uncompressedFile.delete();
        }

        // Recorded after the optional compression, so the value is the size of the file actually
        // stored.
        installerProperties.setProperty("file.size." + dataFileIndex, String.valueOf(dataFile.length()));

        // Only external archives are recorded as results, and annotations are attached only when
        // the common external files setting is on.
        if (compilerDirOrNull == null) {
            Properties annotations = null;
            if (isExternalFile) {
                annotations = contentFile.getAnnotations();
            }

            compiledFiles.add(new ContentFileResult(dataFileSuffix, dataFile, annotations, getDataFileName()));
        }

        // Returns the progress value where the next content file should begin.
        return startProgress + fractionOfTotal;
    }

    /**
     * Extra archive options used when adding the content files, e.g. for file
     * modes.
     */
    protected FileModeProvider getExtraArchiveOptions() throws BuildException {
        // The default gives no extra options, so addDirectoryContents applies no file modes.
        return null;
    }

    public abstract BundleEntry getMediaEntry();

    protected abstract ConfigXmlWriter createInstallerBuilder() throws BuildException;

    protected abstract String getBaseName();

    /**
     * Returns the live list of content file results collected by compileContentFile.
     */
    public List<ContentFileResult> getLauncherResults() {
        return compiledFiles;
    }

    public final String getMediaFileName() {
        return mediaFileName;
    }

    public MediaInstallerConfig getProject() {
        return project;
    }

    public final MediaCompiler getCompilerContext() {
        return compilerContext;
    }

    /**
     * returns the language settings for text localization (which may have an
     * overridden language)
     */
    public Language getLanguageSettings() {
        return languageSettings;
    }

    /**
     * returns the launcher configurations that have been compiled
     */
    public List<LauncherConfig> getLauncherConfigs() {
        return launcherConfigs;
    }

    /**
     * returns the launcher configurations that have been skipped
     */
    public List<LauncherConfig> getSkippedLaunchers() {
        return skippedLaunchers;
    }

    public List<ApplicationConfig> getCompiledApplications() {
        return compiledApplications;
    }

    protected final File resolveCanonicalFile(String filePath, RootedConfig rootedConfig) throws IOException {
        return PathUtils.resolveFile(filePath, rootedConfig).getCanonicalFile();
    }

    /**
     * The same level is passed to the ContentArchive and to the later compression step.
     */
    protected final int getCompressionLevel() {
        return getProjectConfig().getApplicationSettings().getCompression();
    }

    /**
     * @return whether compression is enabled
     */
    protected final boolean isCompressionEnabled() {
        // Compression requires LZMA to be switched on in the project settings and the build not to
        // be in fast mode.
        return getProjectConfig().getApplicationSettings().isLzmaCompression() && !getCompilerContext().getOptions().isFast();
    }

    /**
     * Compiles the configured launchers, then the installer applications, each in its own slice of
     * progress; the file collector gathers the root entry in the finally block, so it also runs
     * after a failure or cancellation.
     */
    protected void compileLaunchers(ProgressRange progressObserver, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths)
            throws BuildException, InterruptedException, IOException {
        BuildLogger logger = getLogger();
        logger.info("Compiling launchers:");
        logger.indent("  ");
        try {
            List<LauncherConfig> launchers = project.getIncludedComponents();
            List<ApplicationConfig> installerApplications = collectInstallerApplications();
            onLaunchersReady(launchers);
            float progress = 0f;
            // With 3 launchers and 1 application, each step is 0.25; excluded launchers still
            // count in the divisor but use no progress, and max(1, ...) prevents division by zero
            // when both lists are empty.
            float progressStep = 1f / Math.max(1, installerApplications.size() + launchers.size());
            for (LauncherConfig launcherConfig : launchers) {
                // Checked before each launcher, so a cancelled build stops between launchers.
                compilerContext.checkCanceled();
                if (project.getExcludedLaunchers().contains(launcherConfig.getId())) {
                    skippedLaunchers.add(launcherConfig);
                    continue;
                }
                // Java evaluates arguments from left to right, so the range starts at the old
                // progress value and ends at the value after the increment.
                ProgressRange launcherProgress = new ProgressRange(progress, progress += progressStep, progressObserver);
                compileSingleLauncher(launcherConfig.getResolvedConfig(false), launcherProgress, vmOptionsFileNames, externalLauncherPaths);
            }
            // Hook that runs between the two loops, after every configured launcher and before any
            // installer application.
            afterLaunchersCompiled();
            for (ApplicationConfig applicationConfig : installerApplications) {
                compilerContext.checkCanceled();
                ProgressRange launcherProgress = new ProgressRange(progress, progress += progressStep, progressObserver);
                // Applications whose bean declines an executable still use their progress slice
                // and are still added to compiledApplications.
                if (isExecutableApplication(applicationConfig)) {
                    compileSingleLauncher(createLauncherConfig(applicationConfig), launcherProgress, vmOptionsFileNames, externalLauncherPaths);
                }
                compiledApplications.add(applicationConfig);
                logger.progress(null, launcherProgress.at(1f));
            }
        } finally {
            getFileCollector().collectFiles(getRootEntry());
            logger.unindent();
        }
    }

    /**
     * Called after the configured launchers have been compiled, before the
     * launchers of the installer applications
     */
    protected void afterLaunchersCompiled() throws BuildException {
    }

    /**
     * Only a CustomApplication can opt out of an executable; any other application bean returns
     * true. The cast fails if the bean is not an Application.
     */
    private boolean isExecutableApplication(ApplicationConfig applicationConfig) {
        Application application = (Application) applicationConfig.getOrInstantiateBean();
        if (application instanceof CustomApplication) {
            return ((CustomApplication) application).isCreateExecutable();
        }
        return true;
    }

    @Nullable
    protected ApplicationConfig findInstallerApplication(@Nullable String installerApplicationId, @NotNull String beanMessageId) throws BuildException, IOException {
        // Returns null for a missing or empty id; otherwise returns the first collected
        // application whose launcher id matches, and throws a BuildException naming beanMessageId
        // when none matches.
        if (installerApplicationId == null || installerApplicationId.isEmpty()) {
            return null;
        }

        return collectInstallerApplications().stream().filter(app -> InstallerResourceBuilder.launcherIdFor(getCompilerContext().getProject(), app).equals(installerApplicationId)).findFirst().orElseThrow(() -> new BuildException(beanMessageId + " installer application with id " + installerApplicationId + " is not included in the media set."));
    }

    @NotNull
    private List<ApplicationConfig> collectInstallerApplications() throws IOException {
        List<ApplicationConfig> installerApplications = new ArrayList<>();

        ProjectConfig project = compilerContext.getProject();
        for (ApplicationConfig applicationConfig : project.getInstallerGuiConfig().getApplications()) {
            if (applicationConfig.isCustomApplication() && !this.project.getExcludedBeans().contains(applicationConfig.getId())) {
                installerApplications.add(applicationConfig);
            }
        }
        for (MergedProject mergedProject : getProjectConfig().getApplicationSettings().getMergedProjects().getMergedProjects()) {
            if (mergedProject.getEnabled() && mergedProject.getMergeInstallerApplications()) {
                ProjectConfig projectConfig = getProjectConfig().getProjectFor(mergedProject);
                for (ApplicationConfig applicationConfig : projectConfig.getInstallerGuiConfig().getApplications()) {
                    if (applicationConfig.isCustomApplication() && projectConfig.getFileSettings().resolveFileSetId(applicationConfig.getFileSet(), getProjectConfig()) != null) {
                        installerApplications.add(applicationConfig);
                    }
                }
            }
        }
        return installerApplications;
    }

    private void compileSingleLauncher(LauncherConfig launcherConfig, ProgressRange parentProgressObserver,
                                       List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths)
            throws BuildException, InterruptedException, IOException {
        BuildLogger logger = getLogger();
        // show a 0% progress indication at the start of launcher compilation
        logger.progress(null, parentProgressObserver.at(0f));
        logger.info("Compiling launcher '" + AnsiFormatter.formatWarning(launcherConfig.getConfiguredName(true)) + "':");
        logger.indent("  ");
        Project launcherProjectConfig = launcherConfig.getSettings();
        // Invalid JRE settings fail here, before the splash image is read or anything is written.
        launcherProjectConfig.getJreSettings().validate();

        SplashScreen2 splashScreen = launcherProjectConfig.getSplashScreen();
        // Reads the splash image only to store its width and height; ImageIO.read returns null
        // when no reader fits, which is treated like a read error, and that case only logs a
        // warning and leaves the earlier dimensions unchanged.
        if (splashScreen.isShow()) {
            String bitmapFilePath = splashScreen.getBitmapFilePath(true);
            logger.verbose("Loading splash screen image " + AnsiFormatter.formatHeading(bitmapFilePath) + " to determine its size.");
            try {
                BufferedImage bufferedImage = ImageIO.read(PathUtils.resolveFile(bitmapFilePath, splashScreen));
                if (bufferedImage == null) {
                    throw new IOException("No image reader for " + bitmapFilePath);
                }
                splashScreen.setWidth(bufferedImage.getWidth());
                splashScreen.setHeight(bufferedImage.getHeight());
            } catch (IOException e) {
                e.printStackTrace();
                logger.warning("Could not read " + AnsiFormatter.formatHeading(bitmapFilePath) + " to determine size of splash screen.", "splashScreenImageNotReadable");
            }
        }

        // The prepended search entry is removed again in the finally block, so the search sequence
        // is restored after this launcher even when compilation fails.
        boolean prependedJreEntry = prependJreBinaryEntry(launcherConfig);

        appendJvmSystemProperties(launcherConfig);

        try {
            // The launcher is listed before compilation, so a launcher whose compilation throws
            // still appears in getLauncherConfigs.
            launcherConfigs.add(launcherConfig);
            onLauncherCompiling(launcherConfig);
            compileLauncher(launcherConfig, parentProgressObserver, vmOptionsFileNames, externalLauncherPaths);
            embedInstallerFile(launcherConfig);
        } finally {
            logger.unindent();
            removeJreEntry(launcherConfig, prependedJreEntry);
        }
    }

    /**
     * Adds the installer file to the bundle tree only when installer resources exist, the launcher
     * is an installer launcher and a file is available; it is placed under the launcher's
     * installation prefix in a fixed subdirectory and is always overwritten and always
     * uninstalled.
     */
    protected final void embedInstallerFile(LauncherConfig launcherConfig) throws IOException, BuildException {
        if (installerResources != null && installerResources.isInstallerLauncher(launcherConfig)) {
            File installerFile = installerResources.getInstallerFile(launcherConfig);
            if (installerFile != null) {
                String pathInBundle = ConfigPathResolver.getInstallationPrefix(launcherConfig, this) + ".install4j/" + installerFile.getName();
                BundleEntry bundleEntry = getRootEntry().addFile(pathInBundle, installerFile, null, true);
                bundleEntry.setFileOptions(new FileEntry(getCompilerContext().getProject(), OverwriteMode.ALWAYS, UninstallMode.ALWAYS));
            }
        }
    }

    /**
     * Removes the first search-sequence entry when the flag reports that prependJreBinaryEntry
     * added one.
     */
    protected final void removeJreEntry(LauncherConfig launcherConfig, boolean prependedJreEntry) {
        if (prependedJreEntry) {
            launcherConfig.getSettings().getJreSettings().getSearchSequence().getEntries().removeFirst();
        }
    }

    /**
     * Adds the relative path to the jre to the JRE search sequence and returns
     * whether the list of entries changed
     */
    protected final boolean prependJreBinaryEntry(LauncherConfig launcherConfig) {
        // Builds a bundled directory entry for each required JRE name, relative to the launcher's
        // root, and skips names already in the list according to the entry's equals; because each
        // name is added first, names ["a", "b"] leave "b" in front of "a".
        List<RootedConfig> binaryList = launcherConfig.getSettings().getJreSettings().getSearchSequence().getEntries();
        boolean prepended = false;
        for (String jreName : getRequiredJreNames()) {
            SearchSequenceEntry.DirectoryEntry newBinaryEntry = new SearchSequenceEntry.DirectoryEntry(launcherConfig.getRoot());
            newBinaryEntry.setLocation(jreName);
            newBinaryEntry.setBundled(true);
            if (!binaryList.contains(newBinaryEntry)) {
                binaryList.addFirst(newBinaryEntry);
                prepended = true;
            }
        }
        return prepended;
    }

    /**
     * Default list with the single "jre" directory; subclasses can return other names.
     */
    protected List<String> getRequiredJreNames() {
        return Collections.singletonList(JRE_DIR_NAME);
    }

    protected void onLauncherCompiling(LauncherConfig launcherConfig) throws IOException {
    }

    /**
     * Builds the JVM system properties for a launcher in a TreeMap, so keys come out sorted. A
     * launcher from a merged project gets that project's application id and a colon before its own
     * id; for example, application id "abc" and launcher id "7" give "abc:7".
     */
    public Map<String, Object> buildJvmProperties(LauncherConfig launcherConfig) {
        Map<String, Object> vmProperties = new TreeMap<>();

        ProjectConfig projectConfig = (ProjectConfig) launcherConfig.getRoot();
        StringBuilder idBuilder = new StringBuilder();
        if (projectConfig != getProjectConfig()) {
            idBuilder.append(projectConfig.getApplicationSettings().getApplicationId(true));
            idBuilder.append(':');
        }
        idBuilder.append(launcherConfig.getId());
        vmProperties.put("install4j.launcherId", idBuilder.toString());

        boolean swt = launcherConfig.isSwtApp();
        vmProperties.put("install4j.swt", swt);
        // The splash auto-hide flag is added only for SWT launchers that show a splash screen.
        if (swt && launcherConfig.getSettings().getSplashScreen().isShow()) {
            vmProperties.put("install4j.splashAutoHide", true);
        }
        return vmProperties;
    }

    /**
     * Appends the launcher id, the swt flag and the splash auto-hide flag as VM
     * properties.
     *
     * @param launcherConfig the launcher configuration
     */
    private void appendJvmSystemProperties(LauncherConfig launcherConfig) {
        // Installer launchers are skipped. Each property is appended to the existing VM parameters
        // as a -D option after a space; string values wrap the whole option in double quotes,
        // while boolean values stay unquoted, giving for example "-Dkey=7" in quotes followed by
        // -Dflag=false.
        if (installerResources == null || !installerResources.isInstallerLauncher(launcherConfig)) {
            JreSettings jreSettings = launcherConfig.getSettings().getJreSettings();
            StringBuilder vmOptionsBuilder = new StringBuilder();
            vmOptionsBuilder.append(jreSettings.getVmParameters(false));

            Map<String, Object> properties = buildJvmProperties(launcherConfig);
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                if (!vmOptionsBuilder.isEmpty()) {
                    vmOptionsBuilder.append(' ');
                }
                if (entry.getValue() instanceof String) {
                    vmOptionsBuilder.append('"');
                }
                vmOptionsBuilder.append("-D").append(entry.getKey()).append('=').append(entry.getValue());
                if (entry.getValue() instanceof String) {
                    vmOptionsBuilder.append('"');
                }
            }
            jreSettings.setVmParameters(vmOptionsBuilder.toString());
        }
    }

    /**
     * finds the launcher file for a launcher configuration
     */
    protected final File findLauncherFile(LauncherConfig launcherConfig) throws IOException, BuildException {
        // Returns null when the bundle tree has no entry at the launcher's path.
        BundleEntry entry = getRootEntry().find(ConfigPathResolver.getLauncherPath(launcherConfig, this));
        return entry == null ? null : entry.getFile();
    }

    public final BundleEntry getRootEntry() {
        return rootEntry;
    }

    public final ProjectConfig getProjectConfig() {
        return compilerContext.getProject();
    }

    public final BuildLogger getLogger() {
        return logger;
    }

    /**
     * Returns the name of the data file
     */
    public final String getDataFileName() {
        return dataFileName;
    }

    /**
     * Picks the media definition's override language or the project's principal language, then
     * lets the command-line variable sys.languageId replace the language while keeping the custom
     * localization file. An unknown language id throws a BuildException.
     */
    private void applyLocalization() throws BuildException {
        ProjectConfig installerProject = compilerContext.getProject();
        Language projectLanguageSettings = installerProject.getApplicationSettings().getLanguageSettings().getPrincipalLanguage();

        if (project.isOverridePrincipalLanguage()) {
            languageSettings = project.getOverriddenLanguage();
            // The warning covers only the case where the override clears a custom localization
            // file that the project sets.
            if (languageSettings.getCustomLocalizationFile(true).trim().isEmpty() && !projectLanguageSettings.getCustomLocalizationFile(true).trim().isEmpty()) {
                getLogger().warning(
                        "The custom localization file specified for the project is not used because the media file definition overrides it to none.",
                        "customLocalizationFileOverriddenToEmpty");
            }
        } else {
            languageSettings = projectLanguageSettings;
        }

        String languageIdOverride = compilerContext.getProject().getPathResolver().getVariable("a command line override", "sys.languageId");
        if (languageIdOverride != null) {
            BundleCache.LanguageInfo languageInfo = BundleCache.getInstance().getLanguage(languageIdOverride);
            if (languageInfo == null) {
                throw new BuildException("Language " + languageIdOverride + " does not exist");
            }
            Language lang = new Language(compilerContext.getProject(), languageInfo.getId());
            lang.setCustomLocalizationFile(languageSettings.getCustomLocalizationFile(true));
            languageSettings = lang;
        }

        getLogger().verbose("Installer language is " + languageSettings.getLanguageInfo().getName());
        String customLocalizationFile = languageSettings.getCustomLocalizationFile(true);
        if (!customLocalizationFile.trim().isEmpty()) {
            getLogger().verbose("Custom localization file is " + AnsiFormatter.formatHeading(customLocalizationFile));
        }
    }

    /**
     * The name is stored before the check, so getMediaFileName returns the empty value even after
     * the exception.
     */
    private void validateMediaFileName() throws BuildException {
        mediaFileName = project.getFullMediaFileName();
        if (mediaFileName.isEmpty()) {
            throw new BuildException("Media file name cannot be empty");
        }
    }

    /**
     * Map from canonical source files to their bundle entries, as collected by the file collector.
     */
    public Map<File, BundleEntry> getFileMap() {
        return fileCollector.getCanonicalFiles();
    }

    /**
     * Turns a custom installer application into a launcher configuration: the configured
     * executable name wins and the bean's name is the fallback, and the launcher is named after
     * the application, takes its file set and stays out of the menu.
     */
    protected LauncherConfig createLauncherConfig(ApplicationConfig applicationConfig) throws IOException {
        CustomApplication application = (CustomApplication) applicationConfig.getOrInstantiateBean();
        String executableName = applicationConfig.getExecutableName(true);
        if (executableName == null || executableName.isEmpty()) {
            executableName = application.getExecutableName();
        }

        LauncherConfig specialLauncherConfig = buildLauncherConfig(applicationConfig, application,
                INSTALLER_APPLICATION_CLASS,
                executableName,
                CUSTOM_ICON_FILES, CUSTOM_ICNS_NAME, CUSTOM_ICO_NAME);
        specialLauncherConfig.setName(applicationConfig.getConfiguredName(true));
        specialLauncherConfig.setFileset(applicationConfig.getFileSet());
        specialLauncherConfig.setExcludeFromMenu(true);

        Project launcherProjectConfig = specialLauncherConfig.getSettings();
        ExecutableSettings executableSettings = launcherProjectConfig.getExecutableSettings();

        boolean changeWorkingDir = application.isChangeWorkingDir();
        executableSettings.setChangeWorkingDirectory(changeWorkingDir);
        // The working directory is set only when the application asks to change it; otherwise the
        // setting keeps its default.
        if (changeWorkingDir) {
            executableSettings.setWorkingDirectory(application.getWorkingDir().getPath());
        }
        executableSettings.setExecutionLevel(toExecutionLevel(application.getVistaExecutionLevel()));
        // Joins the installer arguments and the application arguments with a space and trims the
        // result, so an empty first part and "-q" give "-q".
        launcherProjectConfig.getJreSettings().setArguments((applicationConfig.getInstallerArguments(getProjectConfig()) + " " + application.getArguments()).trim());

        return specialLauncherConfig;
    }

    /**
     * Creates a generated launcher with the same id as the application and no integration. It
     * copies the entitlements, custom script and Info.plist, sets the executable location and
     * name, the icons, the main class, the VM options and the native library folders, and resolves
     * the paths against the application's project last.
     */
    protected LauncherConfig buildLauncherConfig(ApplicationConfig applicationConfig, ApplicationWithPath applicationWithPath,
                                                 String launcherMainClass, String executableName,
                                                 String[] iconImageFiles, String icnsFile, String icoFile) throws IOException {
        LauncherConfig launcherConfig = new LauncherConfig(applicationConfig.getRoot());
        launcherConfig.setId(applicationConfig.getId());
        launcherConfig.setIntegrationType(IntegrationType.NONE);
        launcherConfig.setUnixMode(applicationWithPath.getUnixMode());
        launcherConfig.setGenerated(true);
        String macEntitlementsFile = applicationConfig.getMacEntitlementsFile(true);
        launcherConfig.setMacEntitlementsFile(macEntitlementsFile);
        // The entitlements flag is turned on only for a non-empty file; a null or empty value is
        // still stored but not activated.
        if (macEntitlementsFile != null && !macEntitlementsFile.isEmpty()) {
            launcherConfig.setAddMacEntitlements(true);
        }
        launcherConfig.getCustomScript().copyFrom(applicationConfig.getCustomScript());
        launcherConfig.getInfoPlist().copyFrom(applicationConfig.getInfoPlist());

        // project for the special launcher
        Project launcherProjectConfig = launcherConfig.getSettings();
        launcherProjectConfig.getGeneralSettings().setName(executableName);
        launcherConfig.setExecutableName(executableName);

        ExecutableSettings executableSettings = launcherProjectConfig.getExecutableSettings();
        executableSettings.setExecutableDirectory(applicationWithPath.getUsedExecutableDirectory());
        executableSettings.setExecutableName(applicationWithPath.getExecutableName());
        launcherConfig.setUseCustomMacosExecutableName(applicationWithPath.isUseCustomMacosExecutableName());
        launcherConfig.setCustomMacosExecutableName(applicationWithPath.getCustomMacosExecutableName());
        executableSettings.setDpiAwareness(getCompilerContext().getEnumVariable(DPI_AWARE_PROPERTY, DpiAwareness.JAVA9_PLUS, DpiAwareness::fromXMLValue));
        executableSettings.setExecutableType(getLauncherType(applicationWithPath));
        // Output redirection is switched off and the icon switched on for every generated
        // launcher.
        executableSettings.setRedirectStderr(false);
        executableSettings.setRedirectStdout(false);
        executableSettings.setIconEnabled(true);

        // Custom icons come from the application settings, with the image list resolved relative
        // to the launcher; otherwise the built-in icon files passed in are resolved in the
        // resource directory.
        if (applicationWithPath.isUseCustomIcon()) {
            launcherConfig.setIcnsFile(applicationConfig.getCustomIcnsFile(true));
            executableSettings.setIconFile(applicationConfig.getCustomIcoFile(true));

            launcherConfig.setIconImageFiles(FileListUtils.resolveFileList(applicationWithPath.getCustomIconImageFiles(), launcherConfig));
        } else {
            File resourceDir = Install4JApplication.getInstance().getResourceDir();

            List<File> iconImageFilesList = new ArrayList<>();
            for (String iconImageFile : iconImageFiles) {
                iconImageFilesList.add(new File(resourceDir, iconImageFile));
            }
            launcherConfig.setIconImageFiles(iconImageFilesList);
            launcherConfig.setIcnsFile(new File(new File(resourceDir, "macos"), icnsFile).getAbsolutePath());
            executableSettings.setIconFile(new File(resourceDir, icoFile).getAbsolutePath());
        }

        JreSettings jreSettings = launcherProjectConfig.getJreSettings();
        jreSettings.setMainClass(launcherMainClass);
        applyVmOptions(applicationWithPath, applicationConfig, jreSettings);
        // Two fixed relative folders, the second nested in the first, joined with File.separator
        // of the machine running the build.
        List<String> userDirs = Arrays.asList(".install4j", ".install4j" + File.separator + "user");
        jreSettings.setNativeLibraryDirectories(userDirs);

        ConfigPathResolver.applyPaths((ProjectConfig) applicationConfig.getRoot(), launcherProjectConfig);
        return launcherConfig;
    }

    /**
     * Collects the VM options into a fresh builder and stores them trimmed, which removes the
     * leading space of the default options.
     */
    protected final void applyVmOptions(Application application, ApplicationConfig applicationConfig, JreSettings jreSettings) {
        StringBuilder vmOptionsBuilder = new StringBuilder();
        appendVmOptions(application, applicationConfig, vmOptionsBuilder, jreSettings.getVersionSpecificOptions());
        jreSettings.setVmParameters(vmOptionsBuilder.toString().trim());
    }

    /**
     * With an effective minimum Java major version of 9 or more, the default options go straight
     * into the parameters; otherwise they are added as a version-specific option for "9-" unless
     * the maximum is below 9. Minimum 8 and maximum 11 gives the version-specific form, while
     * minimum 8 and maximum 8 gives no default options.
     */
    protected final void appendVmOptions(Application application, RootedConfig rootedConfig, StringBuilder vmOptionsBuilder, VmOptions vmOptions) {
        int effectiveJavaMinVersion = FeatureFlags.getMajorVersion(getProjectConfig().getApplicationSettings().getEffectiveJavaMinVersion());
        if (effectiveJavaMinVersion >= 9) {
            vmOptionsBuilder.append(defaultVmOptions());
        } else {
            String effectiveJavaMaxVersion = getProjectConfig().getApplicationSettings().getEffectiveJavaMaxVersion();
            if (effectiveJavaMaxVersion.isBlank() || FeatureFlags.getMajorVersion(effectiveJavaMaxVersion) >= 9) {
                vmOptions.getOptions().add(createJvmOption("9-", defaultVmOptions().trim()));
            }
        }
        // Macros in the application's VM parameters are resolved against the root configuration,
        // and the result is appended after a space only when it is not blank.
        String vmParameters = resolveMacro(application.getVmParameters(), rootedConfig.getRoot());
        if (!vmParameters.isBlank()) {
            vmOptionsBuilder.append(' ');
            vmOptionsBuilder.append(vmParameters);
        }
        List<JavaOption> options = vmOptions.getOptions();
        // Both version-ranged options are added on each call, one for Java 16 to 23 and one for
        // Java 24 and later.
        options.add(createJvmOption("16-23", "-Djava.security.manager=allow"));
        options.add(createJvmOption("24-", "--enable-native-access=ALL-UNNAMED"));
    }

    @NotNull
    private JavaOption createJvmOption(String versionRange, String option) {
        JavaOption mandatoryVmOption = new JavaOption(getProjectConfig());
        mandatoryVmOption.setLine(option);
        mandatoryVmOption.setVersion(versionRange);
        return mandatoryVmOption;
    }

    /**
     * The leading space separates these options from whatever the builder already holds; the
     * version-specific path trims it.
     */
    protected String defaultVmOptions() {
        return " --add-opens java.desktop/java.awt=ALL-UNNAMED";
    }

    /**
     * Generated launchers are GUI executables unless a subclass overrides this.
     */
    @NotNull
    protected ExecutableType getLauncherType(ApplicationWithPath applicationWithPath) {
        return ExecutableType.GUI;
    }

    /**
     * Each value other than the two named levels, null included, maps to AS_INVOKER.
     */
    private static ExecutionLevel toExecutionLevel(VistaExecutionLevel vistaExecutionLevel) {
        if (vistaExecutionLevel == VistaExecutionLevel.REQUIRE_ADMINISTRATOR) {
            return ExecutionLevel.REQUIRE_ADMINISTRATOR;
        } else if (vistaExecutionLevel == VistaExecutionLevel.HIGHEST_AVAILABLE) {
            return ExecutionLevel.HIGHEST_AVAILABLE;
        } else {
            return ExecutionLevel.AS_INVOKER;
        }
    }

    protected static String resolveMacro(String inputWithMacros, TransformableConfig transformableConfigForResolving) {
        return transformableConfigForResolving.getPathResolver().resolve(inputWithMacros);
    }

    /**
     * Returns null for a null file; otherwise resolves variables in the path with the project's
     * path resolver.
     */
    protected File resolveInstallerPath(File file) {
        if (file == null) {
            return null;
        }

        return new File(getProjectConfig().getPathResolver().resolve(file.getPath()));
    }

    /**
     * Identity mapping by default; subclasses can rename files.
     */
    public String mapFileName(String fileName) {
        return fileName;
    }

    /**
     * Walks the whole bundle tree from the root with an empty path prefix.
     */
    protected void addContentFiles(ContentArchive archive, Set<Integer> componentIndices, FileModeProvider extraArchiveOptions) throws IOException, InterruptedException, BuildException {
        BundleEntry rootEntry = getRootEntry();
        addDirectoryContents(archive, rootEntry, "", componentIndices, extraArchiveOptions);
    }

    /**
     * Adds to the archive the entries that belong to the requested component set, joining paths
     * with backslashes. Files and links need an exactly equal index set, while directories need
     * only to contain the requested indices, so a directory used by components 1 and 2 appears in
     * the archives for {1}, {2} and {1, 2}. Cancellation is checked before each child and raises
     * InterruptedException.
     */
    private void addDirectoryContents(ArchiveWriter parent, BundleEntry bundleDirectory, String pathPrefix,
                                      Set<Integer> componentSetToIncludeFiles, FileModeProvider extraArchiveOptions) throws IOException, InterruptedException {
        for (BundleEntry child : bundleDirectory.getChildren()) {
            if (getCompilerContext().isCanceled()) {
                throw new InterruptedException();
            }

            String bundleEntryKey = child.getKey();
            Set<Integer> currentComponentIndicesForEntry = contentIndex.getComponentsFor(bundleEntryKey);
            String relativePathName = FileTreeUtil.joinPath(pathPrefix, child.getName(), '\\');
            // Links are stored as separate link files only when existing files are skipped;
            // otherwise a link falls through to the file and directory checks.
            if (isSkipExistingFiles() && child.isLink()) {
                if (currentComponentIndicesForEntry != null && currentComponentIndicesForEntry.equals(componentSetToIncludeFiles)) {
                    // The link file carries the source file's modification time, or the current
                    // time when the entry has no file.
                    long lastModified = child.getFile() == null ? System.currentTimeMillis() : child.getFile().lastModified();
                    File linkFile = FileTreeUtil.createLinkFile(2, child.getLinkTarget(), lastModified, getOutputDir());
                    parent.add(new IconFile(relativePathName + ".i4jlnk", linkFile));
                }
            } else if (child.isFile()) {
                if (currentComponentIndicesForEntry != null && currentComponentIndicesForEntry.equals(componentSetToIncludeFiles)) {
                    if (extraArchiveOptions != null) {
                        // 0777 is passed as the mode argument when extra archive options exist.
                        FileTreeUtil.applyMode(extraArchiveOptions, child, 0777);
                    }
                    parent.add(new IconFile(relativePathName, child.getFile()));
                }
            } else if (child.isDirectory()) {
                if (currentComponentIndicesForEntry != null && currentComponentIndicesForEntry.containsAll(componentSetToIncludeFiles)) {
                    // A directory is recorded by its path with a trailing backslash and the output
                    // directory as placeholder file, and its contents are then added recursively
                    // under the same rules.
                    parent.add(new IconFile(relativePathName + "\\", getOutputDir()));
                    addDirectoryContents(parent, child, relativePathName, componentSetToIncludeFiles, extraArchiveOptions);
                }
            }
        }
    }

    /**
     * No fallback launcher by default.
     */
    public LauncherConfig getFallbackLauncher() throws IOException {
        return null;
    }

    /**
     * Copies the full runtime JAR unchanged for unsaved projects, test-installer builds and
     * launcher-only builds. Otherwise it collects the class names to keep and lets RuntimeShrinker
     * write the reduced JAR.
     */
    protected void shrinkRuntime() throws IOException {
        File shrunkenRuntimeFile = getRuntimeJarFile();

        File fullRuntimeFile = Install4JApplication.getInstance().getRuntimeJar(getCompilerContext().isModularRuntime());
        ProjectConfig projectConfig = getProjectConfig();
        BuildMode buildMode = getCompilerContext().getOptions().getBuildMode();
        if (!projectConfig.isSaved() || buildMode == BuildMode.TEST_INSTALLER || buildMode == BuildMode.LAUNCHERS_ONLY) {
            ExcludeMatcher.copy(fullRuntimeFile, shrunkenRuntimeFile);
        } else {
            getLogger().info("Shrinking runtime");
            final Set<String> classNamesToIncludeInRuntime = new HashSet<>(Arrays.asList(
                    WinLauncher.class.getName(),
                    MacLauncher.class.getName(),
                    Launcher.class.getName(),
                    UnixLauncher.class.getName(),
                    FirstRun.class.getName(),
                    SingleBundleUpdater.class.getName(),
                    "com.melmedor.runtime.jpms.ModuleHandler",
                    "com.install4j.runtime.installer.helper.versionspecific.Java9Helper"
            ));
            // The matcher adds the class name of each enabled bean it visits and returns false for
            // every bean, so it is used only for the names it gathers.
            projectConfig.findTemplate(new BeanConfig.BeanMatcher() {
                @Override
                public boolean matches(BeanConfig bean) {
                    if (bean.isEnabled()) {
                        String beanClassName = bean.getBeanClassName();
                        if (!beanClassName.isEmpty()) {
                            classNamesToIncludeInRuntime.add(beanClassName);
                        }
                    }
                    return false;
                }

                @Override
                public boolean isExclusive() {
                    return true;
                }

                @Override
                public boolean excludes(ApplicationConfig bean) {
                    // Applications with the ids "installer" and "uninstaller" are excluded when
                    // the installer application is used, as are disabled beans and beans the media
                    // definition excludes.
                    if (usesInstallerApplication() && ("installer".equals(bean.getId()) || "uninstaller".equals(bean.getId()))) {
                        return true;
                    }
                    return !bean.isEnabled() || project.getExcludedBeans().contains(bean.getId());
                }
            }, true);

            if (!usesInstallerApplication()) {
                classNamesToIncludeInRuntime.add(Installer.class.getName());
                classNamesToIncludeInRuntime.add(Uninstaller.class.getName());
            }

            // The application class is kept when the installer application is not used, or when at
            // least one installer application was compiled.
            boolean installerApplicationUsed = !usesInstallerApplication() || !getCompiledApplications().isEmpty();
            if (installerApplicationUsed) {
                classNamesToIncludeInRuntime.add(com.install4j.runtime.installer.Application.class.getName());
            }

            Set<String> removedClasses = new RuntimeShrinker(
                    fullRuntimeFile,
                    shrunkenRuntimeFile,
                    classNamesToIncludeInRuntime,
                    Collections.singletonList(""),
                    Arrays.asList(
                            Common.class.getPackage().getName(),
                            VersionSpecificHelper.class.getPackage().getName()),
                    buildRuntimeClassPath(installerApplicationUsed)).shrink();
            // Integer percentage saved: a 1000-byte full JAR shrunk to 400 bytes gives 100 - 40000
            // / 1000 = 60. The long division throws ArithmeticException if the full JAR is empty.
            int saving = (int) (100 - (100 * shrunkenRuntimeFile.length() / fullRuntimeFile.length()));
            getLogger().verbose("Removed " + removedClasses.size() + " unused classes from the runtime JAR file");
            getLogger().verbose("Shrunk runtime JAR file by " + saving + " %");
        }
    }

    /**
     * Builds the class path that the shrinker scans: the media's "user.jar" when it exists and
     * application classes are needed, then the runtime JARs of the main project and of each merged
     * project.
     */
    private ClassPath buildRuntimeClassPath(boolean addApplicationJar) throws IOException {
        final ClassPath runtimeClassPath = new ClassPath();
        if (addApplicationJar) {
            BundleEntry codeBundleEntry = getMediaEntry().find("user.jar");
            if (codeBundleEntry != null) {
                ClassPathEntry classPathEntry = new ClassPathEntry();
                classPathEntry.setPath(codeBundleEntry.getFile().getPath());
                runtimeClassPath.addEntry(classPathEntry);
            }
        }

        ProjectConfig projectConfig = getProjectConfig();
        addRuntimeJars(runtimeClassPath, projectConfig, addApplicationJar);
        for (ProjectConfig mergedConfig : projectConfig.getApplicationSettings().getMergedProjects().getProjectConfigs()) {
            addRuntimeJars(runtimeClassPath, mergedConfig, addApplicationJar);
        }

        return runtimeClassPath;
    }

    private void addRuntimeJars(ClassPath runtimeClassPath, ProjectConfig projectConfig, boolean addApplicationJar) throws IOException {
        // Custom resources count only when application classes are kept: a scanned directory
        // contributes each JAR and ZIP it lists, while archive and resource entries contribute
        // their resolved canonical paths.
        if (addApplicationJar) {
            List<FileLocation> fileLocations = projectConfig.getInstallerGuiConfig().getCustomResources().getEntries();
            for (FileLocation fileLocation : fileLocations) {
                if (fileLocation instanceof ScanDirectoryEntry) {
                    String[] jarAndZipNames = ((ScanDirectoryEntry) fileLocation).listJarAndZipNames();
                    if (jarAndZipNames != null) {
                        for (String jarAndZipName : jarAndZipNames) {
                            ClassPathEntry classPathEntry = new ClassPathEntry();
                            classPathEntry.setPath(resolveCanonicalFile(new File(fileLocation.resolve("."), jarAndZipName).getPath(), fileLocation).getAbsolutePath());
                            runtimeClassPath.addEntry(classPathEntry);
                        }
                    }
                } else if (fileLocation instanceof ArchiveEntry || fileLocation instanceof ResourceEntry) {
                    ClassPathEntry classPathEntry = new ClassPathEntry();
                    classPathEntry.setPath(resolveCanonicalFile(fileLocation.resolve("."), fileLocation).getAbsolutePath());
                    runtimeClassPath.addEntry(classPathEntry);
                }
            }
        }

        // Launchers are checked against the media definition's excluded launcher ids, for merged
        // projects as well; each remaining launcher's resolved settings are initialized before its
        // class path and module path are read.
        for (LauncherConfig launcherConfig : projectConfig.getLauncherSettings().getItems()) {
            if (!project.getExcludedLaunchers().contains(launcherConfig.getId())) {
                Project launcherProject = launcherConfig.getResolvedConfig(false).getSettings();
                launcherProject.initialize();
                UnpackedJarManager unpackedJarManager = new UnpackedJarManager(this);
                unpackedJarManager.addEntries(ClasspathMode.CLASSPATH, launcherProject.getJreSettings().getClassPath().getEntries(true), runtimeClassPath);
                unpackedJarManager.addEntries(ClasspathMode.MODULE, launcherProject.getJreSettings().getModulePath().getEntries(true), runtimeClassPath);
            }
        }
    }

    /**
     * The shrunken or copied runtime JAR always goes into the output directory under this fixed
     * name.
     */
    protected File getRuntimeJarFile() {
        return new File(getOutputDir(), "i4jruntime.jar");
    }

    /**
     * Every calculator gets the same two digest instances created in the constructor.
     */
    public DigestCalculator createDigestCalculator() {
        return new DigestCalculator(md5Digest, sha256Digest);
    }

    /**
     * Must run before any content file is compiled, because compileContentFile and
     * addDirectoryContents read contentIndex.
     */
    protected void buildContentIndex(List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws IOException, BuildException {
        contentIndex = new ComponentResolver(this, vmOptionsFileNames, externalLauncherPaths);
        contentIndex.identify();
    }

    public void afterCompile() {
    }

    protected Bitness getBitness() {
        return Bitness.UNDEFINED;
    }

    /**
     * A non-empty download URL in the media definition counts as an override.
     */
    public boolean hasPlatformOverride() {
        return !getProject().getDownloadURL(true).isEmpty();
    }

    /**
     * A component applies only when it is downloadable and the media has a download URL.
     */
    public boolean isApplicableTo(Component2 component) {
        return component.isDownloadable() && hasPlatformOverride();
    }

    public void setLogger(BuildLogger logger) {
        this.logger = logger;
    }

    public void setEntryFiles(Map<BundleEntry, File> files) {
        this.entryFiles = files;
    }

    public Map<BundleEntry, File> getEntryFiles() {
        return entryFiles;
    }

    /**
     * Returns a name mapper that drops JRE paths: the comma-separated prefixes from the build
     * variable, and the exact names of the JavaFX web libraries and of the tools when those
     * variables are true. For example, "legal/,man/" drops every path starting with "legal/" or
     * "man/".
     */
    protected TarReader.NameMapper createJreFileFilter(JreBundle jreFile) throws BuildException {
        List<String> ignoredPrefixes = new ArrayList<>();
        String jreRemovePaths = getCompilerContext().getStringVariable(JRE_REMOVE_PATHS_PROPERTY, null);
        if (jreRemovePaths != null) {
            ignoredPrefixes.addAll(Arrays.asList(jreRemovePaths.split(",")));
        }
        List<String> ignoredNames = new ArrayList<>();
        if (getCompilerContext().getBooleanVariable(JRE_REMOVE_JAVAFX_PROPERTY, false)) {
            ignoredNames.addAll(Arrays.asList(
                    "Contents/Home/jre/lib/libjfxwebkit.dylib",
                    "Contents/Home/lib/libjfxwebkit.dylib",
                    "bin/jfxwebkit.dll"));
        }

        if (getCompilerContext().getBooleanVariable(JRE_REMOVE_BINARIES_PROPERTY, false)) {
            ignoredNames.addAll(Stream.of("java", "javaw", "jshell", "jcmd", "jdbg", "jrunscript", "javac", "jconsole", "jabswitch", "jaccessinspector", "jaccesswalker", "jfr", "jmap", "jstat", "jstatd", "jinfo", "jps", "jstack", "jcmd", "jwebserver", "jpackage", "jlink", "jimage", "jpackage", "jcmd", "jinfo", "jps", "jstack", "jstatd", "jmap", "jstat", "jcmd", "jwebserver", "jpackage", "jlink", "jimage", "keytool", "kinit", "klist", "ktab", "rmiregistry")
                    .flatMap(n -> Stream.of("Contents/Home/bin/" + n, "Contents/Home/jre/bin/" + n, "bin/" + n, "bin/" + n + ".exe")).toList());

        }

        // Without any filters the identity mapper is returned; otherwise the mapper returns null
        // for a dropped path, checking prefixes before exact names and logging the rule that
        // matched.
        if (ignoredPrefixes.isEmpty() && ignoredNames.isEmpty()) {
            return TarReader.NameMapper.IDENTITY;
        } else {
            return path -> {
                for (String ignoredPrefix : ignoredPrefixes) {
                    if (path.startsWith(ignoredPrefix)) {
                        getLogger().verbose("skipped " + AnsiFormatter.formatHeading(path) + " because of JRE bundle filter \"" + ignoredPrefix + ".*\"");
                        return null;
                    }
                }
                for (String ignoredName : ignoredNames) {
                    if (path.equals(ignoredName)) {
                        getLogger().verbose("skipped " + AnsiFormatter.formatHeading(path) + " because of JRE bundle filter \"" + ignoredName + "\"");
                        return null;
                    }
                }
                return path;
            };
        }
    }

    /**
     * Forward slash and colon by default; subclasses can return other separators.
     */
    public String getPathSeparator() {
        return "/";
    }

    public String getClassPathSeparator() {
        return ":";
    }

    protected void onLaunchersReady(List<LauncherConfig> launchers) throws IOException, BuildException {
    }

    public final InstallerResources getInstallerResources() {
        return installerResources;
    }

    /**
     * Throws IllegalStateException until prepareJre has run; after that it returns null when no
     * JRE is bundled.
     */
    @Nullable
    public JreBundle getJreBundle() {
        if (!jreInitialized) {
            throw new IllegalStateException();
        }

        return jreBundle;
    }

    /**
     * Marks the JRE as initialized before anything else, so a build that skips JRE bundling still
     * gets null from getJreBundle. Version checks are skipped for an "unknown" bundled version,
     * and at most one warning is logged, with the minimum checked first.
     */
    public void prepareJre(boolean preparedByInstallerTask) throws BuildException {
        jreInitialized = true;
        JreBundleConfig jreSettings = getProject().getJreBundleConfig();
        if (!getCompilerContext().getOptions().isSkipJreBundle() && jreSettings.isBundled()) {
            try {
                jreBundle = resolveJreBundle(jreSettings.getJreBundleSource(), preparedByInstallerTask);
                ProjectSettings applicationSettings = getProjectConfig().getApplicationSettings();
                String configuredMinVersion = applicationSettings.getJavaMinVersion(true);
                String configuredMaxVersion = applicationSettings.getJavaMaxVersion(true);
                String bundledVersion = jreBundle.getVersion();
                if (!bundledVersion.equals("unknown")) {
                    if (!configuredMinVersion.isBlank() && !StringUtils.isVersionAtLeast(bundledVersion, configuredMinVersion)) {
                        getLogger().warning("The configured Java minimum version " + configuredMinVersion + " is too high for the bundled JRE. It should be at most " + bundledVersion + ".", "javaMinVersionTooLow");
                    } else if (!configuredMaxVersion.isBlank() && !StringUtils.isVersionAtLeast(configuredMaxVersion, bundledVersion)) {
                        getLogger().warning("The configured Java maximum version " + configuredMaxVersion + " is too low for the bundled JRE. It should be at least " + bundledVersion + ".", "javaMaxVersionTooLow");
                    }
                }
            } catch (NumberFormatException e) {
                // A NumberFormatException while resolving or comparing versions becomes a
                // BuildException for pre-created bundles and is rethrown for generated ones.
                if (jreSettings.getJreBundleSource() == JreBundleSource.PRE_CREATED) {
                    throw new BuildException("The name of the pre-created JRE bundle must be in canonical form. " + PRE_CREATED_JRE_HINT);
                } else {
                    throw e;
                }
            }
        }
    }

    @NotNull
    private JreBundle resolveJreBundle(JreBundleSource jreChoice, boolean expandInstallerJre) throws BuildException {
        JreBundle jreBundle;
        switch (jreChoice) {
            case PRE_CREATED:
                jreBundle = expandInstallerJre ? this.jreBundle : loadPreCreatedJre();
                break;
            case GENERATED:
                jreBundle = createGeneratedJre(expandInstallerJre);
                break;
            default:
                throw new RuntimeException(jreChoice.name());
        }
        return jreBundle;
    }

    @NotNull
    private JreBundle loadPreCreatedJre() throws BuildException {
        String jreFileName = getProject().getJreBundleConfig().getIncludedJreName(true);
        com.install4j.config.jre.JreBundle jreInfo = JreBundleCache.getInstance().findBundle(jreFileName);
        String minVersion;
        String maxVersion;

        if (jreInfo != null) {
            minVersion = jreInfo.getMinVersion();
            maxVersion = jreInfo.getMaxVersion();
        } else {
            minVersion = null;
            maxVersion = null;
        }

        try {
            File jreFile = JreBundleCache.getInstance().resolveJreBundle(jreFileName, compilerContext.getProject(), true);

            return new JreBundle(jreFile, resolveMinJavaVersion(minVersion, jreFile), resolveMaxJavaVersion(maxVersion, jreFile));
        } catch (FileNotFoundException e) {
            throw new BuildException(e);
        }
    }

    @NotNull
    private JreBundle createGeneratedJre(boolean expandInstallerJre) {
        logger.info(expandInstallerJre ? "Creating JRE bundle:" : "Checking JDK provider for JRE bundle:");
        logger.indent("  ");
        try {
            return JreBundleCreator.create((CompilerTask) this, expandInstallerJre, shouldSkipJdkCheck());
        } finally {
            logger.unindent();
        }
    }

    protected boolean shouldSkipJdkCheck() {
        return false;
    }

    @NotNull
    public abstract String getPlatformSuffix();

    @NotNull
    private String resolveMinJavaVersion(String specifiedVersion, File resolveFile) {
        // A version given in the cache wins; a null version is read from the JRE file itself.
        return specifiedVersion != null ? specifiedVersion : JdkLayout.readVersion(resolveFile);
    }

    @NotNull
    private String resolveMaxJavaVersion(String specifiedVersion, File resolveFile) {
        return specifiedVersion != null ? specifiedVersion : JdkLayout.readVersion(resolveFile);
    }

    protected void logAddedJre(JreBundle jreBundle) {
        getLogger().info("Adding JRE (" + jreBundle.getFile().getName() + ")");
    }

    /**
     * False by default; isSegmentable mirrors it.
     */
    public boolean isRunningInIde() {
        return false;
    }

    /**
     * True if the jars of the media file are packed with Pack200 before it is built.
     */
    public boolean isSegmentable() {
        return isRunningInIde();
    }

    /**
     * Whether links are left out of packing: with skip-existing-files they are stored as links.
     */
    public boolean getSegmentSettings() {
        // Returns the same value as isSkipExistingFiles.
        return isSkipExistingFiles();
    }

    /**
     * The packed entries of the tree with their original files.
     */
    public void setSegments(Map<BundleEntry, File> segments) {
        // Same as setEntryFiles.
        setEntryFiles(segments);
    }

    /**
     * The packed entries with their original files, null if nothing was packed.
     */
    @Nullable
    public Map<BundleEntry, File> getPreprocessor() {
        // Null while no entry files are set, otherwise the live map.
        return entryFiles.isEmpty() ? null : entryFiles;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    /**
     * True once the distribution files were added to the tree of the media file.
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * The files of the distribution tree that are added to the tree of the media file.
     */
    public FileCollector getExternalFiles() {
        // Returns the same collector as getFileCollector.
        return fileCollector;
    }

    public MediaCompiler getMediaCompiler() {
        return compilerContext;
    }

    /**
     * The folder the media file is compiled in.
     */
    public File getTempDir() {
        // Same directory as getOutputDir.
        return getOutputDir();
    }

    protected TarReader.TarEntryHandler getLauncherFilter() {
        return null;
    }

    /**
     * Both file settings come from the main project, not from the media definition.
     */
    public boolean isSkipExistingFiles() {
        return getCompilerContext().getProject().getFileSettings().isSkipExistingFiles();
    }

    public boolean isDeleteOnFailure() {
        return getCompilerContext().getProject().getFileSettings().isDeleteOnFailure();
    }

    public static MediaSetCompiler getCurrentCompiler() {
        return currentCompiler.get();
    }

    /**
     * Binds the compiler to the current thread and returns a closer that removes it; using the
     * closer in try-with-resources keeps the binding from staying on a reused thread.
     */
    public static AutoCloseable enterCompilerScope(MediaSetCompiler compiler) {
        currentCompiler.set(compiler);
        return () -> currentCompiler.remove();
    }

    /**
     * No file set reference is supported by default.
     */
    public boolean supportsFeature(FileSetRef fileSetRef) {
        return false;
    }

    public LauncherSupport getLauncherSupport() {
        // Returns a new instance on each call.
        return new LauncherSupport();
    }
}
