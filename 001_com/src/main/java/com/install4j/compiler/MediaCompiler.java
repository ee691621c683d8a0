/*
 * Builds the selected media files of a project in two phases and then writes the build summaries.
 * First, checkBuildPreconditions issues warnings, opens the code-signing key stores early, fetches
 * notarization credentials and compiles the project. Then buildSingleMediaFile prepares each media
 * file in its own temp folder and returns a CompressionTask. The tasks run one after another, or
 * together in a thread pool whose size is capped by the heap. Signed macOS results may then be
 * notarized. Last, checksum lists, output.txt and the update descriptor are written to every
 * output directory. Compiler variables are looked up in the project under "sys.ext.<name>", then
 * in system properties under PROPERTY_PREFIX + name.
 */
package com.install4j.compiler;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.io.Checksums;
import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.io.IoUtils;
import com.welneria.internal.util.FeatureFlags;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.AnsiFormatter;
import com.melmedor.BuildLogger;
import com.melmedor.Message;
import com.melmedor.MessageType;
import com.melmedor.b.settings.Language;
import com.melmedor.config.ExeProjectContext;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.VariableException;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.core.CompilerBase;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.unix.UnixFileSystem;
import com.install4j.build.BuildCanceledException;
import com.install4j.build.CodeSigning;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.CertificateStoreException;
import com.install4j.certificates.PkcsFileProvider;
import com.install4j.signing.SigningException;
import com.install4j.codesign.apple.AppleCertKind;
import com.install4j.codesign.apple.AppleCertSigner;
import com.install4j.codesign.apple.AppleCredentials;
import com.install4j.codesign.apple.AppleKeyHolderSource;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.codesign.apple.NotarizationTask;
import com.install4j.certificates.apple.Pkcs11MacKeyStore;
import com.install4j.codesign.apple.Pkcs12MacKeyStore;
import com.install4j.keystore.KeySource;
import com.install4j.certificates.keystore.Pkcs11KeyStore;
import com.install4j.certificates.store.LabelledCertificate;
import com.install4j.authenticode.CommandDigestSigner;
import com.install4j.authenticode.NullSigner;
import com.install4j.authenticode.WindowsKeystoreCertificateSource;
import com.install4j.compiler.classpath.CompilerClassLoaders;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.CompressionMemory;
import com.install4j.compiler.files.Compressor;
import com.install4j.compiler.files.KeyStorePlatform;
import com.install4j.compiler.files.MediaFileRegistry;
import com.install4j.compiler.files.MediaSegmenter;
import com.install4j.compiler.files.MetadataWriter;
import com.install4j.compiler.files.cache.ArchiveCache;
import com.install4j.compiler.macos.MacBuildContext;
import com.install4j.compiler.macos.MacBundleBuilder;
import com.install4j.config.GlobalSettings;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.ProjectSettings;
import com.install4j.config.jre.JreBundleSource;
import com.install4j.config.files.FileEntry;
import com.install4j.config.editor.JdkConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.config.advanced.Pkcs11Config;
import com.install4j.config.settings.CodeSigningConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.config.settings.DigestSignerConfig;
import com.install4j.config.settings.KeySourceType;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.variables.VariableDefinition;
import com.install4j.gui.frame.dialogs.PasswordDialog;
import com.install4j.jdk.selection.JreBundlesStep;
import com.install4j.jdk.JdkLocator;
import com.install4j.runtime.installer.MediaPlatformType;
import com.install4j.runtime.installer.config.update.UpdateDescriptorEntryImpl;
import com.install4j.runtime.installer.config.update.UpdateDescriptorImpl;
import com.install4j.runtime.installer.helper.console.ConsoleImpl;
import com.install4j.stream.ArchiveStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kotlin.Pair;

import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the whole build and also serves the other compiler parts through its interfaces: warning
 * suppression through matches and format, variable lookup, and the per-platform key stores that it
 * caches in keyStores and closes when execute ends.
 */
public class MediaCompiler extends CompilerBase implements Message.KeyMatcher, CodeSigning.Context, CompilerContext {

    /**
     * One line of output.txt: a media file config paired with the final location of its file;
     * instances come from generatedFiles.getOutputEntries.
     */
    public static class OutputEntry {
        private MediaInstallerConfig mediaFile;
        private File outputFile;

        public OutputEntry(MediaInstallerConfig mediaFile, File outputFile) {
            this.mediaFile = mediaFile;
            this.outputFile = outputFile;
        }

        public File getOutputFile() {
            return outputFile;
        }

        /**
         * Writes four tab-separated columns (displayed id, platform XML value, configured name,
         * canonical output path) and a line end, matching the header that writeBuildSummaries
         * prints; getCanonicalPath can throw IOException when the path cannot be resolved.
         */
        public void write(PrintWriter printWriter) throws IOException {
            printWriter.print(mediaFile.getDisplayedId());
            printWriter.print("\t");
            printWriter.print(mediaFile.getPlatformType().getXMLValue());
            printWriter.print("\t");
            printWriter.print(mediaFile.getConfiguredName(true));
            printWriter.print("\t");
            printWriter.print(outputFile.getCanonicalPath());
            printWriter.println();
        }
    }

    /**
     * The deferred second phase of one media file: calling the BuildResult and moving the file it
     * produces into the output directory. In parallel mode the task runs on a pool thread long
     * after the media file was built, so it carries its own copy of the project variables.
     */
    private class CompressionTask implements Callable<Object> {
        private final BuildResult result;
        private final File outputDir;
        private final MediaSetCompiler buildFile;
        private final ProjectConfig2 settings;
        private final ProgressRange progress;

        public CompressionTask(BuildResult result, File outputDir, MediaSetCompiler buildFile, ProgressRange progress) {
            this.result = result;
            this.outputDir = outputDir;
            this.buildFile = buildFile;
            this.progress = progress;
            // The snapshot is taken on the building thread at construction time and pushed again
            // in runCompression, so the task sees the variables that were in effect while its
            // media file was built, not those of a later media file.
            settings = project.copyVariables();
        }

        /**
         * True only when the BuildResult is a MediaTask with stats enabled; sortByPriority and the
         * compressed-file count in execute rely on it.
         */
        public boolean isCompressing() {
            return result instanceof AbstractMediaCompiler.MediaTask && ((AbstractMediaCompiler.MediaTask) result).isStatsEnabled();
        }

        /**
         * The cast of the logger to Compressor.CompressionLogger assumes the logger was made by
         * compressor.createLogger, as execute does before calling buildSingleMediaFile;
         * isFinished(true) only changes the wording of the log line.
         */
        public Pair<MediaSetCompiler, File> runCompression() throws Exception {
            BuildLogger log = buildFile.getLogger();
            log.info((((Compressor.CompressionLogger) log).isFinished(true) ? "Compressed" : "Compressing") + " media file '" + AnsiFormatter.formatHighlight(buildFile.getProject().getConfiguredName(true)) + "':");
            // Both scopes are AutoCloseable and are closed in reverse order, also when compression
            // throws, so the pushed variables and the compiler scope never leak into the next task
            // on the same thread.
            try (AutoCloseable ignored = MediaSetCompiler.enterCompilerScope(buildFile); AutoCloseable ignored1 = project.pushVariables(settings)) {
                File file = compressAndMove();
                return new Pair<>(buildFile, file);
            }
        }

        /**
         * The compiled file keeps its name and is placed directly in outputDir, unless the
         * fallback below changes the directory; the returned path is the one that was registered.
         */
        private File compressAndMove() throws Exception {
            BuildLogger log = buildFile.getLogger();
            log.setIndent("  ");
            // result.call() produces the media file in the temporary build folder; any exception
            // from it passes up to runCompression and from there to the executor's Future.
            File compiledFile = result.call();
            File outputFile = new File(outputDir, compiledFile.getName());
            // In test-installer mode the test installer replaces the media file in outputDir, which
            // the IDE then starts; the path in outputDir is registered and returned.
            if (MediaCompiler.this.getOptions().getMode() != BuildMode.TEST_INSTALLER) {
                // An unusable output directory falls back to an "install4j" folder in
                // java.io.tmpdir. A dry run does not check it.
                if (buildOptions.getMode() != BuildMode.DRY_RUN && (!outputDir.isDirectory() || !outputDir.canWrite())) {
                    // mkdir's result is ignored: an existing folder is fine, and when creating it
                    // fails the later move reports the problem.
                    File tmpDir = new File(System.getProperty("java.io.tmpdir"), "install4j");
                    tmpDir.mkdir();
                    log.warning("Cannot write to directory " + AnsiFormatter.formatLink(outputDir.getPath()) + ".\nWriting media file to " + AnsiFormatter.formatLink(tmpDir.getPath()) + " instead.", "mediaOutputDirectoryNotWritable");
                    outputFile = new File(tmpDir, compiledFile.getName());
                }
                // In a dry run nothing is moved, yet the path is still registered below and
                // progress still reaches 1.0, so the build summary lists where the file would have
                // gone.
                if (buildOptions.getMode() == BuildMode.DRY_RUN) {
                    log.info(AnsiFormatter.formatHighlight("Dry run only.") + " Media file is not copied to final destination.");
                } else {
                    log.info("Moving media files to media directory " + AnsiFormatter.formatLink(outputFile.getParentFile().getCanonicalPath()));
                    // Checking for cancel just before the move keeps a build cancelled during
                    // compression from starting a long copy into the output directory.
                    checkCanceled();
                    generatedFiles.moveMediaFile(
                            buildFile,
                            compiledFile,
                            outputFile,
                            progress,
                            outputDir
                    );
                }
            } else {
                // In test-installer mode the move runs without the writability check or dry-run
                // test, always targeting outputDir.
                generatedFiles.moveMediaFile(buildFile, compiledFile, outputFile, progress, outputDir);
            }
            // Sets this media file's progress slice to complete, whichever branch ran above.
            log.progress(null, 1.0f);
            generatedFiles.register(buildFile, outputFile);
            return outputFile;
        }

        @Override
        public Object call() throws Exception {
            return runCompression();
        }
    }

    /**
     * Turns byte counts from copy operations into a progress fraction mapped into a sub-range; for
     * example, with totalBytes 200 and two callbacks of 50 bytes each, bytesDone is 100 and 0.5 is
     * passed to progressRange.scale.
     */
    public class CompressionProgress implements IoUtils.ProgressListener {
        private long bytesDone;
        private long totalBytes;
        private final BuildLogger log;
        private final ProgressRange progressRange;

        public CompressionProgress(long totalBytes, BuildLogger log, ProgressRange progressRange) {
            this.totalBytes = totalBytes;
            this.log = log;
            this.progressRange = progressRange;
        }

        @Override
        public void progressPerformed(long progress) throws InterruptedException {
            // Checked on every chunk, so cancelling the build stops a long copy at the next
            // callback instead of at the end of the file.
            checkCanceled();
            bytesDone += progress;
            log.progress(null, progressRange.scale((float) bytesDone / (float) totalBytes));
        }
    }

    /**
     * Prefix of the system-property fallback in getStringVariable: variable "segmentLimit" is read
     * from system property PROPERTY_PREFIX + "segmentLimit" when the project does not define
     * "sys.ext.segmentLimit".
     */
    private static final String PROPERTY_PREFIX = "install4j.";

    /**
     * Written to each output directory by writeBuildSummaries when at least one media file was
     * registered.
     */
    public static final String OUTPUT_FILE_NAME = "output.txt";

    /**
     * Read through getIntVariable, so it can come from project variable
     * "sys.ext.compressorThreads" or the prefixed system property; a non-numeric value falls back
     * to the processor count.
     */
    public static final String COMPRESSOR_THREADS_KEY = "compressorThreads";

    /**
     * When this variable is set and not empty, createAppleCredentials uses the Apple ID path
     * instead of the App Store Connect API key path.
     */
    public static final String APPLE_ID_KEY = "appleId";

    /**
     * Only read in non-GUI mode, by resolveAppleIdPassword, before it falls back to asking on the
     * console.
     */
    public static final String APPLE_ID_PASSWORD_PROPERTY = "install4j.appleIdPassword";

    /**
     * Captured when the compiler is constructed; getBuildTime hides it (returns 0) when the
     * project omits build times.
     */
    private long startTime = new Date().getTime();
    private ProjectConfig project;
    private BuildOptions buildOptions;
    private List<MediaInstallerConfig> mediaFiles;
    private Set<File> outputDirs = new HashSet<>();
    private MediaSegmenter segmenter;
    /**
     * Passed in by the caller and possibly already filled; entries are reused when they match the
     * current signing configuration, replaced otherwise, and all values are closed in the outer
     * finally of execute.
     */
    private Map<KeyStorePlatform, CertificateSource> keyStores;
    /**
     * Platforms whose key store in keyStores was created or confirmed as reusable during this
     * build; findReusableKeyStore returns those entries without comparing them with the
     * configuration again.
     */
    private EnumSet<KeyStorePlatform> initializedPlatforms = EnumSet.noneOf(KeyStorePlatform.class) ;
    /**
     * Collects moved media files, checksums, output entries and update descriptor entries that
     * writeBuildSummaries and the notarization step read later.
     */
    private MediaFileRegistry generatedFiles = new MediaFileRegistry();
    /**
     * Shared by all media files that are not AbstractMediaCompiler instances, so what
     * createInstaller records in it stays visible to the next such media file of the same build.
     */
    private Set<String> skippedFileNames = new HashSet<>();
    /**
     * Set at the start of execute from project.hasModifiedProjects and used as the default of the
     * modularRuntime variable in isModularRuntime.
     */
    private boolean modularByDefault;
    /**
     * Created lazily by getBuildUuidFile and then reused for the rest of the build.
     */
    private File buildUuidFile;
    /**
     * Set during the preconditions when notarization is needed; in GUI mode with password
     * credentials it is replaced after a failed notarization, or becomes null when the user
     * cancels.
     */
    private AppleCredentials appleCredentials;

    /**
     * A null mediaFiles list means every media file of the project is built; an empty list means
     * none, which execute reports with a warning.
     */
    public MediaCompiler(ProjectConfig project, BuildLogger logger, BuildOptions buildOptions, List<MediaInstallerConfig> mediaFiles, Map<KeyStorePlatform, CertificateSource> keyStores) {
        super(logger, Install4JApplication.getInstance(), project);
        this.project = project;
        this.buildOptions = buildOptions;
        this.mediaFiles = mediaFiles;
        this.keyStores = keyStores;
    }

    /**
     * True when any JDK search entry is a previous-installations entry.
     */
    public boolean hasSpecialMediaSetting() {
        return project.getApplicationSettings().getJdkSearch().getEntries().stream().anyMatch((searchEntry) -> searchEntry instanceof SearchSequenceEntry.InstallationsEntry);
    }

    /**
     * A warning is suppressed when the boolean variable "suppress.<key>" is true: key
     * "lzmaDisabled" is matched by project variable "sys.ext.suppress.lzmaDisabled" or the
     * prefixed system property; a null key is never suppressed.
     */
    @Override
    public boolean matches(String messageKey) {
        if (messageKey != null) {
            return getBooleanVariable(suppressionKey(messageKey), false);
        } else {
            return false;
        }
    }

    @NotNull
    public String suppressionKey(String messageKey) {
        return "suppress." + messageKey;
    }

    @Override
    public String format(String messageKey) {
        String variableName = extensionVariableName(suppressionKey(messageKey));
        return decorateVariableHint("Define the compiler variable " + variableName + "=true", variableName) + " to suppress this warning.";
    }

    /**
     * In GUI mode the hint becomes an AnsiFormatter label with the target "$VARIABLE:<name>#true";
     * on the command line the plain text is returned.
     */
    private String decorateVariableHint(String content, String variableName) {
        if (Install4JApplication.getInstance().isGuiMode()) {
            return AnsiFormatter.formatLabel("$VARIABLE:" + variableName + "#true", content);
        } else {
            return content;
        }
    }

    public BuildOptions getOptions() {
        return buildOptions;
    }

    public List<OutputEntry> getOutputEntries() {
        return generatedFiles.getOutputEntries();
    }

    public BuildLogger getLogger() {
        return logger;
    }

    /**
     * Returns 0 instead of the start time when the project's file settings omit the build time.
     */
    public long getBuildTime() {
        return project.getFileSettings().isOmitBuildTime() ? 0 : startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void execute() throws BuildException, InterruptedException {
        super.execute();

        // Must be set before any media file is built, because isModularRuntime may be queried
        // while building.
        modularByDefault = project.hasModifiedProjects();

        List<MediaInstallerConfig> allMediaFiles = project.getMediaSetsConfig().getItems();
        try {

            // PKCS#11 keep-alive is on by default; it is switched off again in the outer finally,
            // whatever happens in between.
            if (getBooleanVariable("p11KeepAlive", true)) {
                Pkcs11KeyStore.setKeepAlive(true, getBooleanVariable("p11LoginOncePerSession", true));
            }

            // Runs outside the inner try, so its signing and certificate exceptions go to the
            // outer catch, while the project's media compiler and class loader reset in the inner
            // finally does not apply to it.
            checkBuildPreconditions(allMediaFiles);

            try {
                checkJavaVersion();
                checkMergedProjects();

                int buildNumber = 1;
                // Creates the temp folder, which the segmenter and buildSingleMediaFile's "set<n>"
                // folders need, so it has to run before either.
                printBuildSetup();

                checkCanceled();

                float progressIncrement = 0;
                // Each media file gets an equal share of overall progress: with 4 files each gets
                // 0.25. Math.max avoids dividing by zero for an empty list, and files skipped
                // below still count in the divisor.
                float allSetsProgressIncrement = 1.f / (float) Math.max(1, mediaFiles == null ? allMediaFiles.size() : mediaFiles.size());

                // An empty selection only warns; the build goes on and ends with the summaries.
                if (mediaFiles != null && mediaFiles.isEmpty()) {
                    logger.warning("Nothing to do, no media files have been selected for building.", "noMediaFilesSelected");
                }
                final JdkLocator jdkLocator = new JdkLocator(logger, this);
                JdkConfig jdkConfig = getProject().getApplicationSettings().resolveJdk(jdkLocator, logger);
                // One segmenter serves every media file of the build and keeps its files in the
                // temp folder created above.
                segmenter = new MediaSegmenter(this, getBooleanVariable("segmentLimit", false), jdkConfig, tempDir);
                Compressor compressor = new Compressor(logger, buildOptions.getCompressorOptions());
                // Compression only counts when it is not disabled by the options, the build is not
                // a test installer, and the project has LZMA compression switched on.
                boolean compressionEnabled = !buildOptions.isCompressionDisabled() && (buildOptions.getMode() != BuildMode.TEST_INSTALLER) && project.getApplicationSettings().isLzmaCompression();
                int compressedFileCount = 0;

                List<MediaInstallerConfig> selectedMediaFiles = new ArrayList<>();
                for (MediaInstallerConfig mediaFile : allMediaFiles) {
                    checkCanceled();
                    // Iterating allMediaFiles keeps the project's order of media files, whatever
                    // order the selected list has.
                    if (mediaFiles != null && !mediaFiles.contains(mediaFile)) {
                        continue;
                    }
                    // Multi-platform-only media files are skipped with an info message unless
                    // GlobalSettings.isCustomWidgetsEnabled is true.
                    if (mediaFile.isMultiPlatformOnly()) {
                        if (!GlobalSettings.getInstance().isCustomWidgetsEnabled()) {
                            logger.info("Skipping media file '" + AnsiFormatter.formatHighlight(mediaFile.getConfiguredName(true)) + "', this type is only supported in the Multi-Platform Edition of install4j.");
                            continue;
                        }
                    }

                    selectedMediaFiles.add(mediaFile);

                    // First count of compressed files, based on the media file type alone, used
                    // for the early thread estimate below.
                    if (compressionEnabled && mediaFile instanceof MediaFileSettings) {
                        compressedFileCount++;
                    }
                }

                // The early estimate, without logging, decides whether tasks are collected for the
                // pool or run right after each media file is built; with at most one thread the
                // compressor's parallel mode is switched off.
                boolean runParallelCompression = computeCompressorThreads(selectedMediaFiles.size(), compressedFileCount, false) > 1;
                if (!runParallelCompression) {
                    compressor.setParallel(false);
                }

                // Keyed by the compiler instances themselves, so each media file's result has its
                // own entry, whatever equals would say.
                final Map<MediaSetCompiler, File> result = new IdentityHashMap<>();
                final List<CompressionTask> compressionTasks = new ArrayList<>();
                for (MediaInstallerConfig mediaFile : selectedMediaFiles) {
                    MediaSetCompiler buildFile = mediaFile.createCompilerTask(this);
                    // Java evaluates arguments left to right, so the logger gets the slice from
                    // the old value to the advanced one: with 4 files, (0, 0.25), then (0.25, 0.5)
                    // and so on.
                    buildFile.setLogger(compressor.createLogger(progressIncrement, progressIncrement += allSetsProgressIncrement));
                    // The compiler scope covers only the build phase here; in parallel mode
                    // runCompression opens it again on the pool thread.
                    try (var ignored = MediaSetCompiler.enterCompilerScope(buildFile)) {
                        CompressionTask compressionTask = buildSingleMediaFile(buildNumber, buildFile);
                        // A null task means launchers-only mode: the files were already copied, so
                        // nothing is compressed or registered.
                        if (compressionTask != null) {
                            if (compressionEnabled && compressionTask.isCompressing()) {
                                compressedFileCount++;
                            }
                            if (runParallelCompression) {
                                compressionTasks.add(compressionTask);
                            } else {
                                // Sequential mode compresses and moves at once, still inside this
                                // media file's scope, and records the final file.
                                result.put(buildFile, compressionTask.runCompression().getSecond());
                            }
                        }
                    }
                    // Counts every selected media file, so the temp folders are named set1, set2
                    // and so on in build order.
                    buildNumber++;
                }
                // The second estimate uses the updated count and may log a hint about raising the
                // heap size.
                int compressorThreads = computeCompressorThreads(selectedMediaFiles.size(), compressedFileCount, true);
                compressMediaFiles(compressionTasks, result, compressionEnabled, compressorThreads);

                // Only results whose compiler is a MacBuildContext reporting isSigned are
                // notarized, and only when signing is not disabled and macOS signing is on.
                if (!buildOptions.isCodeSigningDisabled() && project.getApplicationSettings().getCodeSigning().isMacEnabled()) {
                    List<Pair<MacBuildContext, File>> macCandidates = result.entrySet().stream().filter((entry) -> entry.getKey() instanceof MacBuildContext && ((MacBuildContext) entry.getKey()).isSigned()).map((entry) -> new Pair<>((MacBuildContext) entry.getKey(), entry.getValue())).toList();
                    if (!macCandidates.isEmpty()) {
                        // Without credentials from the preconditions, only a notice about
                        // notarization is printed.
                        if (appleCredentials != null) {
                            logger.info("");
                            // NotarizationTask.create returns null when legacy notarization cannot
                            // run on the current platform, which is reported as a warning.
                            var legacyNotarizer = NotarizationTask.create(this, logger, appleCredentials);
                            if (legacyNotarizer == null) {
                                logger.warning("Legacy notarization with Apple ID can only be performed on macOS.", "notarizationOnlyOnMacos");
                                printNotarizationNotice();
                            } else {
                                for (Pair<MacBuildContext, File> candidate : macCandidates) {
                                    boolean done = false;
                                    // The same candidate is retried until it succeeds: in GUI mode
                                    // with password credentials, a SigningException asks for a new
                                    // password, shown with the error, and a cancelled dialog
                                    // aborts the build; in all other cases the error becomes a
                                    // BuildException.
                                    while (!done) {
                                        try {
                                            legacyNotarizer.notarize(candidate.getFirst(), candidate.getSecond());
                                            done = true;
                                        } catch (SigningException e) {
                                            if (Install4JApplication.getInstance().isGuiMode() && appleCredentials.type() == AppleCredentials.CredentialType.PASSWORD) {
                                                appleCredentials = createAppleCredentials(e.getMessage());
                                                if (appleCredentials == null) {
                                                    throw new BuildCanceledException();
                                                }
                                                legacyNotarizer.setCredentials(appleCredentials);
                                            } else {
                                                throw new BuildException(e.getMessage());
                                            }
                                        }
                                    }
                                }
                                // Errors the notarizer collected across all candidates are raised
                                // together once every file has been handled.
                                String log = legacyNotarizer.getErrors();
                                if (log != null) {
                                    throw new BuildException(log);
                                }

                                // Checksums of the notarized files are computed again and replace
                                // the earlier entries in the registry, together with the new file
                                // length.
                                if (getProject().getApplicationSettings().isCreateChecksums()) {
                                    logger.verbose("Updating checksums");
                                    for (Pair<MacBuildContext, File> candidate : macCandidates) {
                                        File file = candidate.getSecond();
                                        generatedFiles.updateChecksum(file.getName(), Checksums.compute(file, shouldWriteMd5Sums(), shouldWriteSha256Sums()), file.length());
                                    }
                                }
                                logger.info("");
                            }
                        } else {
                            printNotarizationNotice();
                        }
                    }
                }
            } catch (UserCanceledException e) {
                throw new InterruptedException(e.getMessage());
            } catch (BuildException | InterruptedException | BuildCanceledException e) {
                throw e;
            } catch (Throwable t) {
                throw new BuildException(t);
            } finally {
                // Cleared on every path, so the project and the compiler class loader keep no
                // reference to the last media file built.
                project.setMediaSetCompiler((MediaSetCompiler) null);
                CompilerClassLoaders.getInstance().setClassLoader((URLClassLoader) null);
            }

            // Only reached when the inner block finished without an exception.
            writeBuildSummaries();
        } catch (SigningException | CertificateStoreException | CertificateException e) {
            throw new BuildException(e);
        } finally {
            Pkcs11KeyStore.setKeepAlive(false, false);
            // Every key store in the map is closed, including those that came from the caller, so
            // the caller's map holds closed stores afterwards.
            for (var keyStore : keyStores.values()) {
                closeKeyStore(keyStore);
            }
            ArchiveCache.clear();
            // writeBuildSummaries also cleans the temp folder; the isDirectory check covers that
            // case and builds that failed earlier.
            if (tempDir != null && tempDir.isDirectory()) {
                if (!buildOptions.isPreserveTempDir()) {
                    logger.progress("Cleaning up", 1.f);
                    cleanTempDirectory();
                }
            }
        }
    }

    private void printNotarizationNotice() {
        logger.info("");
        logger.info(AnsiFormatter.formatHighlight("Important:") + " macOS media sets have to be notarized before distribution.");
        String baseUrl = Install4JApplication.getInstance().getHelpManager().resolveUrl("install4j.concepts.codeSigning");
        logger.info("  More information in the " + AnsiFormatter.formatLabel(baseUrl, "code signing help") + ".");
        logger.info("");
    }

    /**
     * invokeAll waits for every task, and the futures are read in task order; the first failing
     * task's cause is rethrown unwrapped so that execute's catch handles it by its own type.
     * Closing the ExecutorService in try-with-resources waits for the pool to terminate.
     */
    private void compressMediaFiles(List<CompressionTask> compressionTasks, Map<MediaSetCompiler, File> result, boolean compressionEnabled, int compressorThreads) throws Throwable {
        if (!compressionTasks.isEmpty()) {
            if (compressionEnabled) {
                // Sorting only matters for the start order of tasks in the pool; the results still
                // land in the map by compiler.
                sortByPriority(compressionTasks);
            }
            logger.info("Compressing " + compressionTasks.size() + " media files with " + compressorThreads + " threads:");
            try (ExecutorService executor = Executors.newFixedThreadPool(compressorThreads)) {
                for (Future<Object> future : executor.invokeAll(compressionTasks)) {
                    Pair<MediaSetCompiler, File> compressionTaskResult = (Pair<MediaSetCompiler, File>) future.get();
                    result.put(compressionTaskResult.getFirst(), compressionTaskResult.getSecond());
                }
            } catch (ExecutionException e) {
                throw e.getCause();
            }
        }
    }

    /**
     * Orders installers first; among non-installers, compressing tasks come before the others; two
     * installers compare as equal. List.sort is stable, so [archive not compressing, installer,
     * archive compressing] becomes [installer, archive compressing, archive not compressing].
     */
    private void sortByPriority(List<CompressionTask> compressionTasks) {
        compressionTasks.sort((task1, task2) -> {
            boolean isInstaller1 = task1.buildFile instanceof InstallerCompiler;
            boolean isInstaller2 = task2.buildFile instanceof InstallerCompiler;
            int i = Boolean.compare(isInstaller2, isInstaller1);
            if ((i == 0) && !isInstaller1) {
                return Boolean.compare(task2.isCompressing(), task1.isCompressing());
            } else {
                return i;
            }
        });
    }

    /**
     * Starts from the compressorThreads variable (default: processor count), capped by the number
     * of media files, and lowers it when the free heap cannot hold one key-memory requirement per
     * compressed file. Example: max 2048 MiB, 200 MiB in use plus the 80 MiB startup allowance
     * gives 280 MiB; with a requirement of 400 MiB the limit is (2048 − 280) / 400 = 4, so 6
     * compressed files on 8 processors get 4 threads.
     */
    private int computeCompressorThreads(int artifactCount, int compressedArtifactCount, boolean logWarning) {
        int userThreads = getIntVariable(COMPRESSOR_THREADS_KEY, Runtime.getRuntime().availableProcessors());
        var executionThreads = Math.min(artifactCount, userThreads);

        // the available heap may limit the number of compressor threads
        if (executionThreads > 1 && compressedArtifactCount > 0) {
            long maxMemory = Runtime.getRuntime().maxMemory();
            long startup = 1024 * 1024 * 80;
            // Runtime.maxMemory returns Long.MAX_VALUE when the heap has no limit, and then no cap
            // is applied.
            if (maxMemory < Long.MAX_VALUE) {
                // Garbage is collected first so that totalMemory minus freeMemory comes closer to
                // the memory really in use.
                System.gc();
                long requiredMemory = startup + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
                int keyMemoryRequirement = CompressionMemory.estimate(this) * 12;
                // Math.max keeps at least one thread, also when the memory in use already exceeds
                // the maximum and the quotient is zero or negative.
                var keyAndThreadsLimit = Math.max(1, (int) ((maxMemory - requiredMemory) / keyMemoryRequirement));
                if (compressedArtifactCount > keyAndThreadsLimit) {
                    if (keyAndThreadsLimit < executionThreads) {
                        if (logWarning) {
                            String installerName = Install4JApplication.getVmOptionsFileName();
                            // The suggested heap is the memory in use plus one requirement per
                            // compressed file, enough for every compressed file at once.
                            logger.info("The heap size limits the number of compressor threads. For a maximum of " + executionThreads + " threads, set the -Xmx value to more than " + MediaFileRegistry.formatSize(requiredMemory + (long) keyMemoryRequirement * compressedArtifactCount) + " in " + installerName + ".");
                        }
                        executionThreads = keyAndThreadsLimit;
                    }
                }
            }
        }
        return executionThreads;
    }

    /**
     * Warns about settings that will have no effect, opens the key stores before the long
     * compression phase so password prompts come early, gets notarization credentials when they
     * are needed, and always ends with project.compile.
     */
    private void checkBuildPreconditions(Collection<MediaInstallerConfig> allMediaFiles) throws BuildException, SigningException, CertificateStoreException, CertificateException {
        // Only the project-wide JRE bundle release is checked, against every media file, selected
        // or not.
        if (!project.getApplicationSettings().getJreBundles().getRelease(false).isEmpty()) {
            if (allMediaFiles.stream().noneMatch(c -> c.getJreBundleConfig().getJreBundleSource() == JreBundleSource.GENERATED)) {
                logger.warning("A JDK release was configured on the \"" + JreBundlesStep.TITLE + "\" step, but no media file uses a generated JRE bundle.", "noMediaFileWithGeneratedBundle");
            }
        }

        if (buildOptions.getMode() != BuildMode.TEST_INSTALLER) {
            if (buildOptions.isCompressionDisabled()) {
                ProjectSettings globalProjectSettings = project.getApplicationSettings();
                if (globalProjectSettings.isLzmaCompression()) {
                    logger.warning("LZMA compression has been disabled.", "lzmaDisabled");
                }
                if (globalProjectSettings.isPack200Compression()) {
                    logger.warning("Pack200 compression has been disabled.", "pack200Disabled");
                }
            }

            if (!buildOptions.isCodeSigningDisabled()) {
                Collection<MediaInstallerConfig> candidates;
                if (mediaFiles == null) {
                    candidates = allMediaFiles;
                } else {
                    // The filter keeps the project order and drops selected items that are not in
                    // the project.
                    candidates = allMediaFiles.stream().filter(mediaFiles::contains).toList();
                }
                CodeSigningConfig codeSigningConfig = project.getApplicationSettings().getCodeSigning();
                if (codeSigningConfig.isWindowsEnabled()) {
                    if (candidates.stream().anyMatch((mf) -> mf.getPlatformType() == MediaPlatformType.WINDOWS)) {
                        getKeyStore(KeyStorePlatform.WINDOWS, logger); // init key stores prior to compression, will be reused
                    }
                }
                Collection<MediaInstallerConfig> macMediaFiles = candidates.stream().filter((mf) -> mf.getPlatformType() == MediaPlatformType.MACOS).toList();
                if (codeSigningConfig.isMacEnabled() && !macMediaFiles.isEmpty()) {
                    var macNotarizationMedia = macMediaFiles.stream().filter((mf) -> mf instanceof MacosMediaCommon && ((MacosMediaCommon) mf).isAppStoreSubmission()).toList();
                    // Non-null here, because the checks that isPlatformEnabled makes were already
                    // passed above.
                    CertificateSource keyStore = getKeyStore(KeyStorePlatform.MACOS, logger);
                    // Key holders are looked up within one session on the store: DEVELOPER_ID when
                    // any macOS media file is not an App Store submission, DISTRIBUTION and
                    // installer certificates when any is.
                    try (var ignored = keyStore.openSession(logger)) {
                        var holderSource = (AppleKeyHolderSource) keyStore;
                        if (macMediaFiles.size() > macNotarizationMedia.size()) {
                            holderSource.findKeyHolder(AppleCertKind.DEVELOPER_ID);
                        }
                        if (!macNotarizationMedia.isEmpty()) {
                            holderSource.findKeyHolder(AppleCertKind.DISTRIBUTION);
                            holderSource.findKeyHolder(AppleCertKind.THIRD_PARTY_MAC_DEVELOPER_INSTALLER);
                        }
                    }
                    // Credentials are only fetched when notarization is neither disabled nor
                    // skipped by a dry run, MacBundleBuilder allows it, and some media file needs
                    // it.
                    if (!buildOptions.isNotarizationDisabled() && buildOptions.getMode() != BuildMode.DRY_RUN) {
                        if (MacBundleBuilder.isNotarizationEnabled(this)) {
                            if (requiresNotarization(allMediaFiles)) {
                                appleCredentials = createAppleCredentials(null);
                            }
                        }
                    }
                }
            }
        }

        project.compile(this);
    }

    /**
     * Looks at every media file of the project, selected or not, and is true as soon as one macOS
     * media file reports that it needs notarization.
     */
    private boolean requiresNotarization(Collection<MediaInstallerConfig> allMediaFiles) {
        return allMediaFiles.stream()
                .filter(MacosMediaCommon.class::isInstance)
                .map(MacosMediaCommon.class::cast)
                .anyMatch(l -> l.needsNotarization(this));
    }

    /**
     * Writes to every output directory the checksum lists, output.txt and the update descriptor,
     * after cleaning the temp folder. In a dry run outputDirs stays empty, so only messages
     * remain.
     */
    public void writeBuildSummaries() throws BuildException {
        try {
            if (!generatedFiles.getChecksums().isEmpty()) {
                if (shouldWriteMd5Sums()) {
                    logger.info("Writing " + AnsiFormatter.formatLink("md5sums") + ".");
                    for (File dir : outputDirs) {
                        PrintWriter stream = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, "md5sums")), StandardCharsets.UTF_8));
                        for (var entry : generatedFiles.getChecksums().entrySet()) {
                            stream.println(entry.getValue().getMd5() + " *" + entry.getKey());
                        }
                        stream.close();
                    }
                }
                if (shouldWriteSha256Sums()) {
                    logger.info("Writing " + AnsiFormatter.formatLink("sha256sums") + ".");
                    for (File dir : outputDirs) {
                        PrintWriter stream = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, "sha256sums")), StandardCharsets.UTF_8));
                        for (var entry : generatedFiles.getChecksums().entrySet()) {
                            stream.println(entry.getValue().getSha256() + " *" + entry.getKey());
                        }
                        stream.close();
                    }
                }
            }
            if (!generatedFiles.getOutputEntries().isEmpty()) {
                logger.verbose("Writing " + AnsiFormatter.formatLink(OUTPUT_FILE_NAME) + ".");
                for (File file : outputDirs) {
                    try {
                        PrintWriter outputTextWriter = new PrintWriter(
                                new OutputStreamWriter(new FileOutputStream(new File(file, OUTPUT_FILE_NAME)), StandardCharsets.UTF_8));
                        outputTextWriter.println("# List of generated media files. The columns are tab-separated:");
                        outputTextWriter.println("# id | media file type | display name | media file path");
                        for (MediaCompiler.OutputEntry entry : generatedFiles.getOutputEntries()) {
                            entry.write(outputTextWriter);
                        }
                        outputTextWriter.close();
                    } catch (UnsupportedEncodingException ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
            logger.progress("Cleaning up", 1.f);
            cleanTempDirectory();

            // The entries are copied first so that sorting does not change the registry's own
            // list.
            List<UpdateDescriptorEntryImpl> updateDescriptorEntries = new ArrayList<>(generatedFiles.getUpdateDescriptorEntries());
            if (!updateDescriptorEntries.isEmpty()) {
                // Sorted by each media file's position in the project: entries for media files at
                // positions 3 and 1 are written as 1, then 3.
                updateDescriptorEntries.sort(Comparator.comparing(im -> project.getMediaSetsConfig().indexOfItemById(im.getNewMediaFileId())));
                String updatesFileName = getStringVariable("updatesFileName", "updates.xml");
                logger.info("Writing " + AnsiFormatter.formatLink(updatesFileName) + ".");
                String baseUrl = getUpdateBaseUrl();
                InstallerGuiConfig installerGuiConfig = project.getInstallerGuiConfig();
                for (File file : outputDirs) {
                    File outputFile = new File(file, updatesFileName);
                    UpdateDescriptorWriter.writeDescriptor(new UpdateDescriptorImpl(updateDescriptorEntries, baseUrl), outputFile, project);
                }
                String publishLocation;
                // When the resolved descriptor URL cannot be produced, the call with false is used
                // instead, so the upload hint can still be printed.
                try {
                    publishLocation = installerGuiConfig.getAutoUpdateDescriptorUrl(true).trim();
                } catch (Exception e) {
                    publishLocation = installerGuiConfig.getAutoUpdateDescriptorUrl(false).trim();
                }
                // No upload hint is printed when no descriptor URL is configured.
                if (!publishLocation.isEmpty()) {
                    logger.info("Please upload " + AnsiFormatter.formatLink(updatesFileName) + " to " + AnsiFormatter.formatLink(publishLocation));
                    // An empty base URL means the media files are expected next to the descriptor.
                    String mediaLocation = baseUrl.isEmpty() ? "the same directory." : AnsiFormatter.formatLink(baseUrl);
                    logger.info("and upload all generated media files to " + mediaLocation);
                    logger.info("");
                }
            }
        } catch (BuildException d) {
            throw d;
        } catch (Throwable t) {
            throw new BuildException(t);
        }
    }

    /**
     * Returns an empty string when the base URL is switched off or empty; otherwise the value must
     * be an absolute URL whose path is empty or ends with "/". A path of /updates/ passes,
     * /updates fails, and a relative value such as updates/ fails because URI.toURL rejects URIs
     * that are not absolute.
     */
    public String getUpdateBaseUrl() throws BuildException {
        InstallerGuiConfig installerGuiConfig = project.getInstallerGuiConfig();
        String writeUpdates;
        if (installerGuiConfig.isUseAutoUpdateBaseUrl()) {
            writeUpdates = installerGuiConfig.getAutoUpdateBaseUrl(true).trim();
        } else {
            writeUpdates = "";
        }
        if (!writeUpdates.isEmpty()) {
            try {
                String path = new URI(writeUpdates).toURL().getPath();
                if (!path.isEmpty() && !path.endsWith("/")) {
                    throw new BuildException("The base URL for update installers \"" + writeUpdates + "\" does not have a trailing \"/\" character");
                }
            } catch (MalformedURLException | URISyntaxException | IllegalArgumentException e) {
                throw new BuildException("The base URL for update installers \"" + writeUpdates + "\" is not a valid URL");
            }
        }
        return writeUpdates;
    }

    /**
     * Prepares one media file in temp folder "set<count>" according to the mode. Test-installer
     * mode requires the earlier media file to exist in the output directory. Launchers-only mode
     * copies the bundle and metadata directly and returns null. A normal build adds external
     * files, creates segments and returns a CompressionTask for the second phase.
     */
    private CompressionTask buildSingleMediaFile(int count, MediaSetCompiler buildFile) throws BuildException, IOException, InterruptedException, JDOMException {
        BuildLogger log = buildFile.getLogger();
        boolean compileOnly = buildOptions.getMode() == BuildMode.TEST_INSTALLER;
        boolean createRelease = buildOptions.getMode() == BuildMode.LAUNCHERS_ONLY;
        String desc = buildFile.getProject().getConfiguredName(true);
        log.progress("Media file '" + desc + "'", 0.f);
        if (compileOnly) {
            log.info("For testing the installer, the first suitable media file is updated with all changes except for files.");
            log.info("Using media file '" + AnsiFormatter.formatHighlight(desc) + "', to use a different media file, reorder the media files in the 'Media' step.");
            log.info("");
        } else {
            log.info("Creating media file '" + AnsiFormatter.formatHighlight(desc) + "':");
            log.setIndent("  ");
        }

        try {
            File mediaTempDir = new File(tempDir, "set" + count);
            mediaTempDir.mkdirs();

            // Cleared again in execute's inner finally.
            project.setMediaSetCompiler(buildFile);
            buildFile.setOutputDir(mediaTempDir);
            // Stays false until validation and the output directory checks have passed, then is
            // set to true below.
            buildFile.setPrepared(false);

            buildFile.validate();

            // Called for every media file; outputDirs is a set, so a directory shared by several
            // media files gets one set of summaries.
            File outputDir = prepareOutputDirectory();

            if (compileOnly) {
                // The existing file is compared by canonical path, which follows links and "..",
                // and must exist before the installer can be updated.
                File existingFile = new File(outputDir, buildFile.getBaseName()).getCanonicalFile();
                if (!existingFile.exists()) {
                    log.info(AnsiFormatter.formatError("The media file does not exist."));
                    log.info("");
                    log.info("The file " + AnsiFormatter.formatLink(existingFile.getPath()) + " could not be found.");
                    log.info("Please compile the media file '" + AnsiFormatter.formatHighlight(desc) + "' first.");
                    throw new BuildException(true);
                }
            } else if (createRelease) {
                log.info(AnsiFormatter.formatError("Only launchers are compiled and copied into the media output directory."));
            } else {
                // External files are added to the root entry only in a normal build; the other two
                // modes leave the bundle as it is.
                buildFile.getExternalFiles().addTo(buildFile.getRootEntry());
            }

            buildFile.setPrepared(true);
            // The value is true only for segmentable media files with compression enabled, and
            // segments are created only in a normal build.
            boolean runningInIde = buildFile.isSegmentable() && !buildOptions.isCompressionDisabled();
            ProgressRange progressRange = new ProgressRange(0, 1);
            if (runningInIde && !compileOnly && !createRelease) {
                buildFile.setSegments(segmenter.createSegments(buildFile.getRootEntry(), buildFile.getLogger(), buildFile.getSegmentSettings()));
            }
            log.progress(null, progressRange.scale(0));

            float progress;
            // With a preprocessor, progress starts at 0.1; otherwise at 0. createInstaller then
            // reports up to 0.9 of this media file's range, and compressAndMove sets 1.0 at the
            // end.
            if (buildFile.getPreprocessor() != null) {
                progress = 0.1f;
                log.progress(null, progressRange.scale(progress));
            } else {
                progress = 0;
            }

            // The data file names already used go to installers; an archive's second argument is a set of component ids.
            BuildResult compileResult = buildFile.createInstaller(outputDir, buildFile instanceof AbstractMediaCompiler ? new HashSet<>() : skippedFileNames, new ProgressRange(progress, .9f, progressRange));
            checkCanceled();
            log.info("");
            // Launchers-only builds write their files straight into the output directory and end
            // the media file here, without compression.
            if (createRelease) {
                copyBundleFiles(buildFile.getRootEntry(), outputDir);
                writeMetadataFile(buildFile, outputDir);
                return null;
            } else {
                return new CompressionTask(compileResult, outputDir, buildFile, progressRange);
            }
        } finally {
            if (!compileOnly) {
                // Only the non-test path opened an indented section in its log, so only that one
                // is ended.
                log.endSection();
            }
        }
    }

    private void writeMetadataFile(MediaSetCompiler buildFile, File outputDir) throws IOException {
        // The metadata goes to a file named ".install4j" directly in the output directory.
        MetadataWriter.write(new File(outputDir, ".install4j"), buildFile);
    }

    /**
     * Copies a bundle tree into destDir. Each entry's path is joined directly to destDir, so
     * recursion passes destDir unchanged. For external entries the first path segment is dropped:
     * ".i4j_external_1/lib/a.jar" becomes "lib/a.jar", and a name without "/" stays whole because
     * indexOf returns -1.
     */
    private void copyBundleFiles(BundleEntry bundle, File destDir) throws IOException {
        for (BundleEntry kid : bundle.getChildren()) {
            String fileName = kid.getPath();
            boolean isExternal = fileName.startsWith(".i4j_external_");
            if (isExternal) {
                fileName = fileName.substring(fileName.indexOf('/') + 1);
            }
            File outputFile = new File(destDir, fileName);
            if (kid.isDirectory()) {
                // The external top-level folder itself is not created; only the paths of its
                // children, without the first segment, are written.
                if (!isExternal) {
                    outputFile.mkdirs();
                }
                copyBundleFiles(kid, destDir);
            } else {
                ExcludeMatcher.copy(kid.getFile(), outputFile);
                BundleEntry.EntryPermissions posixEntry = kid.getPermissions();
                // On Unix-like hosts, file entries keep their configured mode; other files named
                // JavaApplicationStub get u+x so that the stub stays executable.
                if (!Util.isWindows()) {
                    if (posixEntry instanceof FileEntry) {
                        UnixFileSystem.setMode(((FileEntry) posixEntry).getFileMode(), outputFile);
                    } else {
                        if (outputFile.getName().equals("JavaApplicationStub")) {
                            UnixFileSystem.setMode("u+x", outputFile);
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the names of project variables that start with "sys.ext." and of system properties
     * that start with "install4j.sys.ext.", with the prefixes removed: variable "sys.ext.md5sums"
     * gives "md5sums"; the set merges duplicates.
     */
    public Set<String> getExtensionVariableNames() {
        Set<String> names = project.getApplicationSettings().getCompilerVariables().getItems().stream().map(CompilerVariable::getName).filter(name -> (name != null) && name.startsWith("sys.ext.")).map(name -> name.substring("sys.ext.".length())).collect(Collectors.toCollection(HashSet::new));
        String propertyPrefix = "install4j.sys.ext.";
        names.addAll(System.getProperties().stringPropertyNames().stream().filter(name -> name.startsWith(propertyPrefix)).map(name -> name.substring(propertyPrefix.length())).toList());
        return names;
    }

    /**
     * An unset variable, or a value the converter maps to null, gives the default.
     */
    public <E extends Enum<E>> E getEnumVariable(String name, E defaultValue, Function<String, E> converter) throws VariableException {
        String stringVariable = getStringVariable(name, null);
        if (stringVariable != null) {
            E val = converter.apply(stringVariable);
            if (val != null) {
                return val;
            }
        }
        return defaultValue;
    }

    /**
     * A project variable "sys.ext.<name>" wins and is resolved through the project's path
     * resolver. When it is not defined, or resolves to null, the system property PROPERTY_PREFIX +
     * name is used, and the default when that is missing too.
     */
    public String getStringVariable(String name, String defaultValue) throws VariableException {
        ExeProjectContext projectContext = project.getPathResolver();
        String prefixedName = extensionVariableName(name);
        String projectValue = projectContext.isDefined(prefixedName) ? projectContext.resolve("extension variable " + prefixedName, prefixedName) : null;
        if (projectValue == null) {
            return System.getProperty(PROPERTY_PREFIX + name, defaultValue);
        } else {
            return projectValue;
        }
    }

    @NotNull
    public String extensionVariableName(@NotNull String name) {
        return "sys.ext." + name;
    }

    /**
     * Boolean.parseBoolean accepts only "true", in any case: a defined value such as "yes" gives
     * false even when the default is true.
     */
    public boolean getBooleanVariable(String name, boolean defaultValue) throws VariableException {
        return Boolean.parseBoolean(getStringVariable(name, String.valueOf(defaultValue)));
    }

    /**
     * A value that is not an integer, for example "four", falls back to the default instead of
     * failing the build.
     */
    public int getIntVariable(String name, int defaultValue) throws VariableException {
        try {
            return Integer.parseInt(getStringVariable(name, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private void checkJavaVersion() throws BuildException {
        // The build stops when the effective minimum Java version has a major version below 8.
        if (FeatureFlags.getMajorVersion(project.getApplicationSettings().getEffectiveJavaMinVersion()) < 8) {
            throw new BuildException("The Java minimum version for the project must be 1.8 or higher.");
        }
    }

    private void checkMergedProjects() throws IOException {
        String applicationId = project.getApplicationSettings().getApplicationId(true);
        for (MergedProject mergedProjectSetting : project.getApplicationSettings().getMergedProjects().getMergedProjects()) {
            // Only enabled merged projects are checked; a shared application ID is reported as a
            // warning, not an error.
            if (mergedProjectSetting.getEnabled() && applicationId.equals(project.getProjectFor(mergedProjectSetting).getApplicationSettings().getApplicationId(true))) {
                logger.warning("The merged project \"" + mergedProjectSetting.getConfiguredName(true) + "\" has the same application ID as the main project. This can lead to problems at runtime.", "mergedProjectSameApplicationId");
            }
        }
    }

    @Override
    protected void cleanTempDirectory() {
        // Deletes the whole temp folder unless the options keep it; execute may call this again
        // after writeBuildSummaries.
        if (!buildOptions.isPreserveTempDir()) {
            ExcludeMatcher.deleteRecursively(tempDir);
        }
    }

    public MediaSegmenter getSegmenter() {
        return segmenter;
    }

    public boolean forcesPerMonitorDpi() {
        return getBooleanVariable("forcePerMonitorDpiAwareness", false);
    }

    public boolean forcesNoPerMonitorDpi() {
        return getBooleanVariable("forceNoPerMonitorDpiAwareness", false);
    }

    /**
     * True when a language of the project has a custom localization file, so the messages of the
     * user interface differ from the bundled ones.
     */
    public boolean hasCustomUiBundle() {
        for (Language language : getProject().getApplicationSettings().getLanguageSettings().getLanguages()) {
            if (!language.getCustomLocalizationFile(true).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isSingleInstanceServiceStart() {
        return getBooleanVariable("unixSingleInstanceServiceStart", true);
    }

    public boolean shouldWriteMd5Sums() {
        return getProject().getApplicationSettings().isCreateChecksums() && getBooleanVariable("md5sums", true);
    }

    public boolean shouldWriteSha256Sums() {
        return getProject().getApplicationSettings().isCreateChecksums() && getBooleanVariable("sha256sums", true);
    }

    public KeyHolder getNotarizer(MacosMediaCommon notarizableMedia, BuildLogger log) throws BuildException {
        // App Store submissions use the DISTRIBUTION certificate, all other macOS media the
        // DEVELOPER_ID certificate.
        return getMacSigner(getNotarizationType(notarizableMedia), log);
    }

    @NotNull
    private AppleCertKind getNotarizationType(MacosMediaCommon media) {
        return media.isAppStoreSubmission() ? AppleCertKind.DISTRIBUTION : AppleCertKind.DEVELOPER_ID;
    }

    public KeyHolder getMacSigner(AppleCertKind kind, BuildLogger logger) throws BuildException {
        var keyStore = (AppleKeyHolderSource) getKeyStore(KeyStorePlatform.MACOS, logger);
        // Null when macOS signing is disabled, because getKeyStore then returns null.
        return keyStore == null ? null : keyStore.findKeyHolder(kind);
    }

    public boolean ignoresJavaOptionsEnvVar(LauncherConfig launcher) {
        // Installer executables, services and installer applications always ignore the variable;
        // other launchers read "ignoreJavaOptionsEnvVar.<displayed id>", defaulting to the global
        // "ignoreJavaOptionsEnvVar", which defaults to false.
        return launcher.getSettings().getExecutableSettings().getType() == ExecutableType.INSTALLER || launcher.isService() || launcher.isInstallerApplication() || getBooleanVariable("ignoreJavaOptionsEnvVar." + launcher.getDisplayedId(), getBooleanVariable("ignoreJavaOptionsEnvVar", false));
    }

    public boolean isModularRuntime() {
        // The default only holds its real value after execute has set modularByDefault; before
        // that it is false.
        return getBooleanVariable("modularRuntime", modularByDefault);
    }

    @Override
    protected String getProductName() {
        return "install4j";
    }

    /**
     * The temp folder is created here, so this must run before the segmenter and the media
     * folders. Its path is logged at INFO when the folder will be kept and at VERBOSE otherwise.
     */
    private void printBuildSetup() throws BuildException {
        createTempDirectory();
        MessageType messageType = buildOptions.isPreserveTempDir() ? MessageType.INFO : MessageType.VERBOSE;
        logger.message("", messageType, null);
        logger.message("Directory for temporary media files is " + AnsiFormatter.formatLink(tempDir.toString()), messageType, null);

        if (buildOptions.getMode() == BuildMode.DRY_RUN) {
            logger.verbose("Dry run only. Media output directory is not checked.");
        }
    }

    private File prepareOutputDirectory() throws BuildException {
        // A media directory set on the application overrides the project's setting; the result is
        // made absolute.
        String mediaDir = Install4JApplication.getInstance().getMediaDirectory();
        if (mediaDir == null) {
            mediaDir = resolveFile(project.getApplicationSettings().getMediaDir(true)).getPath();
        }
        File outputDir = new File(mediaDir).getAbsoluteFile();
        // In a dry run the directory is neither created nor added to outputDirs, so no summaries
        // are written into it.
        if (buildOptions.getMode() != BuildMode.DRY_RUN) {
            if (!outputDir.exists()) {
                if (!outputDir.mkdirs()) {
                    throw new BuildException("Media file output directory " + outputDir.getPath() + " cannot be created.");
                }
                logger.info("Created media file output directory " + AnsiFormatter.formatLink(outputDir.getPath()));
                logger.info("");
            }
            logger.verbose("Directory for final media files is " + AnsiFormatter.formatLink(outputDir.toString()));
            outputDirs.add(outputDir);
        }
        return outputDir;
    }

    public ProjectConfig getProject() {
        return project;
    }

    /**
     * @return A temp file containing a UUID that is unique for each build.
     */
    public synchronized File getBuildUuidFile() throws IOException {
        if (buildUuidFile == null) {
            File file = new File(tempDir, "build.uuid");
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                byte[] uuidBytes = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
                out.write(uuidBytes);
                out.write('\n');
            }
            buildUuidFile = file;
        }
        return buildUuidFile;
    }

    public CompressionProgress newProgressListener(long totalBytes, BuildLogger log, ProgressRange range) {
        return new CompressionProgress(totalBytes, log, range);
    }

    /**
     * Returns null when signing or notarization is off, or when notarization is not set for macOS.
     * Without an Apple ID the App Store Connect API settings are used: raw values must be present,
     * resolved values that turn out empty only warn, and a missing key file fails unless
     * macIgnorePrivateKey is true. With an Apple ID, credentials are only made on macOS.
     */
    public AppleCredentials createAppleCredentials(String legacyMessage) throws BuildException {
        var codeSigningSettings = project.getApplicationSettings().getCodeSigning();
        if (!buildOptions.isCodeSigningDisabled() && !buildOptions.isNotarizationDisabled() && codeSigningSettings.isMacNotarize()) {
            String appleId = getStringVariable(APPLE_ID_KEY, null);
            if (appleId == null || appleId.isEmpty()) {
                if (codeSigningSettings.getMacApiIssuer(false).isEmpty()) {
                    throw new BuildException("Provide App Store Connect API issuer for notarization");
                }
                if (codeSigningSettings.getMacApiKey(false).isEmpty()) {
                    throw new BuildException("Provide App Store Connect API key for notarization");
                }
                if (codeSigningSettings.getMacApiPrivateKey(false).isEmpty()) {
                    throw new BuildException("Provide App Store Connect API private key for notarization");
                }
                // check values for non-emptiness
                String keyId = codeSigningSettings.getMacApiKey(true);
                String issuer = codeSigningSettings.getMacApiIssuer(true);
                String keyPath = codeSigningSettings.getMacApiPrivateKey(true);
                if (!keyId.isEmpty() && !issuer.isEmpty() && !keyPath.isEmpty()) {
                    File privateKeyFile = resolveFile(keyPath);
                    if (privateKeyFile.isFile()) {
                        return new AppleCredentials(keyId, issuer, privateKeyFile);
                    } else if (getBooleanVariable("macIgnorePrivateKey", false)) {
                        logger.warning("App Store Connect API private key not found: " + privateKeyFile + ". Skipping notarization.", "skippingNotarizationPrivateKey");
                    } else {
                        throw new BuildException("App Store Connect API private key not found: " + privateKeyFile + "\nYou can change this to a warning by setting the compiler variable " + extensionVariableName("macIgnorePrivateKey") + " to true");
                    }
                } else {
                    logger.warning("App Store Connect API key not specified. Skipping notarization.", "skippingNotarization");
                }
                // Reached after a warning, so notarization is skipped without failing the build.
                return null;
            } else {
                if (MediaPlatformType.getCurrent() == MediaPlatformType.MACOS) {
                    String password = "";
                    // A keychain profile needs no password, so an empty one is passed; otherwise a
                    // null password means the user cancelled.
                    if (!AppleCredentials.isKeychainProfile(appleId)) {
                        password = resolveAppleIdPassword(legacyMessage);
                        if (password == null) {
                            throw new BuildException(true);
                        }
                    }
                    return new AppleCredentials(appleId, password);
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * GUI mode always shows a dialog. Otherwise the system property is used when set, and the
     * console asks only as a last resort.
     */
    protected String resolveAppleIdPassword(String legacyMessage) throws BuildException {
        if (Install4JApplication.getInstance().isGuiMode()) {
            return askAppleIdPassword(legacyMessage);
        } else {
            var password = System.getProperty(APPLE_ID_PASSWORD_PROPERTY);
            if (password != null) {
                return password;
            }
            // The two text blocks join around the property name, so the text reads "-J-D" +
            // APPLE_ID_PASSWORD_PROPERTY + "=<password> command line", followed by the remaining
            // lines.
            var message = """
                    Legacy notarization requires the AppleID app password. To avoid manual intervention,
                    provide it with the -J-D""" + APPLE_ID_PASSWORD_PROPERTY + """
                    =<password> command line
                    option or the vmParameters gradle property, the jvmArguments maven property or
                    a vmParameter element in ant.""";
            return askPasswordOnConsole(message, "the app-specific password for your AppleID", null);
        }
    }

    /**
     * The validator keeps the dialog open for blank input; the caller treats a null result as a
     * cancel.
     */
    private String askAppleIdPassword(String legacyMessage) {
        return new PasswordDialog(BaseFrame.getActiveFrame())
                .setMessage("Enter the app-specific password for notarization with your Apple ID. It will not be stored on disk.")
                .setErrorMessage(legacyMessage)
                .setTitle("Enter Password")
                .setPasswordMode(true)
                .setValidator((value, parent) -> {
                    if (value.trim().isEmpty()) {
                        Dialogs.showInfoDialog(parent, "The password must not be empty", null, 0);
                        return false;
                    }
                    return true;
                }).show();
    }

    /**
     * False when signing is disabled in the options or the platform's own switch is off; any other
     * platform is enabled.
     */
    public boolean isPlatformEnabled(KeyStorePlatform platform) {
        if (buildOptions.isCodeSigningDisabled()) {
            return false;
        }

        CodeSigningConfig codeSigningConfig = project.getApplicationSettings().getCodeSigning();
        if (platform == KeyStorePlatform.WINDOWS) {
            if (!codeSigningConfig.isWindowsEnabled()) {
                return false;
            }
        }
        if (platform == KeyStorePlatform.MACOS) {
            if (!codeSigningConfig.isMacEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the platform is disabled. A key store is reused or created, unlocked,
     * stored in keyStores (closing the entry it replaces) and marked as initialized. On every
     * call, reused or not, its certificate directories are set again and its expiry is checked.
     */
    public CertificateSource getKeyStore(KeyStorePlatform platform, BuildLogger defaultLogger) throws BuildException {
        if (!isPlatformEnabled(platform)) {
            return null;
        }
        try {
            // Messages from signers go to the logger of the media file being compiled at the
            // moment of logging, or to the main logger outside of one.
            Supplier<BuildLogger> keyHolderLoggerSupplier = () -> {
                MediaSetCompiler buildFile = MediaSetCompiler.getCurrentCompiler();
                return buildFile != null ? buildFile.getLogger() : getLogger();
            };
            CodeSigningConfig codeSigningConfig = project.getApplicationSettings().getCodeSigning();
            CertificateSource size = findReusableKeyStore(platform, codeSigningConfig);
            if (size == null) {
                File installerFile = project.getConfigFile().getAbsoluteFile();
                File folder = installerFile.getParentFile();
                if (platform == KeyStorePlatform.WINDOWS) {
                    // The key source can be overridden by the windowsKeySource variable, which
                    // takes priority over the project setting.
                    size = switch (getWindowsKeySourceType(codeSigningConfig)) {
                        case PKCS12 -> new PkcsFileProvider(resolveCertificateFile(codeSigningConfig.getWindowsPkcs12File(true)));
                        case PKCS11 ->
                                Pkcs11KeyStore.create(this, resolveCertificateFile(codeSigningConfig.getWindowsSigner().getLibraryPath(true)), codeSigningConfig.getWindowsSigner().getSlot(), codeSigningConfig.getWindowsSigner().getCertificateSource(), resolveKeyFile(codeSigningConfig.getWindowsSigner()), codeSigningConfig.getWindowsSigner().getCertificateConfig().createMatcher(true), false);
                        case WINDOWS -> {
                            // Only a LabelledCertificate value can be used with the Windows key
                            // store; any other value stops the build.
                            if (codeSigningConfig.getWindowsKeystore().getValue(true) instanceof LabelledCertificate labelled) {
                                yield new WindowsKeystoreCertificateSource(labelled, project);
                            } else {
                                throw new BuildException("labels not supported by Windows key store");
                            }
                        }
                        case EXECUTABLE -> new NullSigner();
                        case DIGEST_SIGNING_EXECUTABLE -> {
                            DigestSignerConfig config = codeSigningConfig.getWindowsDigestSigner();
                            yield new CommandDigestSigner(resolveCertificateFile(config.getExecutable(true)), config.getArguments(true), config.isBatchMode(), folder, this::getBooleanProperty, keyHolderLoggerSupplier);
                        }
                    };
                } else {
                    KeySourceType keySource = getMacKeySourceType(codeSigningConfig);
                    size = switch (keySource) {
                        case PKCS12 -> new Pkcs12MacKeyStore(resolveCertificateFile(codeSigningConfig.getMacPkcs12File(true)), isMacAcceptAllCerts());
                        case PKCS11 -> new Pkcs11MacKeyStore(resolveCertificateFile(codeSigningConfig.getMacSigner().getLibraryPath(true)), codeSigningConfig.getMacSigner().getSlot(), codeSigningConfig.getMacSigner().getCertificateSource(), resolveKeyFile(codeSigningConfig.getMacSigner()), codeSigningConfig.getMacSigner().getCertificateConfig().createMatcher(true), false, isMacAcceptAllCerts());
                        case DIGEST_SIGNING_EXECUTABLE -> {
                            var config = codeSigningConfig.getMacDigestSigner();
                            yield new AppleCertSigner(resolveCertificateFile(config.getExecutable(true)), config.getArguments(true), config.isBatchMode(), folder, isMacAcceptAllCerts(), this::getBooleanProperty, keyHolderLoggerSupplier);
                        }
                        // A null key source, or one that macOS does not support, such as the
                        // Windows key store, fails the build.
                        case null, default -> throw new BuildException("unsupported mac key source " + keySource);
                    };
                }
                // Unlocking happens before the store goes into the map, so a cancelled password
                // prompt leaves any earlier entry in place.
                unlockKeyStore(platform, size, defaultLogger);
                closeKeyStore(keyStores.put(platform, size));
                initializedPlatforms.add(platform);
            }
            size.setCertificateDirs(getCertificateDirs(defaultLogger, platform));
            checkCertificateExpiry(size, defaultLogger);
            return size;
        } catch (CertificateAccessException | IOException | VariableException e) {
            throw new BuildException(e);
        }
    }

    /**
     * The macKeySource variable overrides the project setting; a name that KeySourceType.fromName
     * cannot map falls back to it.
     */
    private KeySourceType getMacKeySourceType(CodeSigningConfig codeSigningConfig) {
        return getEnumVariable("macKeySource", codeSigningConfig.getMacKeySource(), KeySourceType::fromName);
    }

    private KeySourceType getWindowsKeySourceType(CodeSigningConfig codeSigningConfig) {
        return getEnumVariable("windowsKeySource", codeSigningConfig.getWindowsKeySource(), KeySourceType::fromName);
    }

    private boolean isMacAcceptAllCerts() {
        return getBooleanVariable("macosAcceptAllCerts", false);
    }

    private void closeKeyStore(@Nullable CertificateSource keystore) {
        if (keystore != null) {
            keystore.close();
        }
    }

    /**
     * The certDir variable comes first and is only added when it names a directory. macOS then
     * adds MacBundleBuilder's certificate directory, other platforms the project's
     * chained-certificates directory when it is not blank.
     */
    private List<File> getCertificateDirs(BuildLogger log, KeyStorePlatform keyStorePlatform) {
        List<File> result = new ArrayList<>();
        String certDir = getStringVariable("certDir", "");
        if (!certDir.isEmpty()) {
            File dir = PathUtils.resolve(certDir, getProject());
            if (!dir.isDirectory()) {
                log.warning("sys.ext.certDir does not point to a directory.", "certDirNoDirectory");
            } else {
                result.add(dir);
            }
        }
        if (keyStorePlatform == KeyStorePlatform.MACOS) {
            result.add(MacBundleBuilder.getCertsDirectory());
        } else {
            String chainedCerts = getProject().getApplicationSettings().getCodeSigning().getWindowsCertDir(true);
            if (!chainedCerts.isBlank()) {
                File dir = PathUtils.resolve(chainedCerts, getProject());
                if (!dir.isDirectory()) {
                    log.warning("Chained certificates value " + dir + " does not point to a directory.", "certDirNoDirectory");
                } else {
                    result.add(dir);
                }
            }
        }
        return result;
    }

    /**
     * Loops until the store is unlocked. GUI mode prompts with the last error. A password
     * configured for the platform fails the build on the first wrong try, because asking again
     * would return the same value. Without one, the console asks again after each failure; a null
     * password aborts.
     */
    public static void unlockKeyStore(KeyStorePlatform keyStorePlatform, CertificateSource keystore, @NotNull BuildLogger defaultLogger) throws BuildException, CertificateStoreException {
        String errorMessage = null;
        while (keystore.isLocked()) {
            String password;
            boolean fromConfig = false;
            if (Install4JApplication.getInstance().isGuiMode()) {
                password = promptPassword(keystore.getPasswordPrompt(keyStorePlatform), errorMessage);
            } else {
                String keyStorePassword = Install4JApplication.getInstance().getPlatformValues().get(keyStorePlatform);
                if (keyStorePassword != null) {
                    password = keyStorePassword;
                    fromConfig = true;
                } else {
                    password = askKeyStorePassword(keyStorePlatform, errorMessage);
                }
            }
            if (password == null) {
                throw new BuildException(true);
            }
            try {
                keystore.unlock(password, defaultLogger);
            } catch (SigningException e) {
                errorMessage = e.getMessage();
                if (fromConfig) {
                    throw new BuildException(errorMessage + " The key store configured for " + keyStorePlatform.getDisplayName() + " code signing could not be decrypted, please check the " + keyStorePlatform.getCommandLineOption() + " command-line option.");
                }
            }
        }
    }

    /**
     * System property "install4j.failOnExpiration" set to true, read through Boolean.getBoolean,
     * turns the expiry warning into a build error.
     */
    private void checkCertificateExpiry(CertificateSource keystore, BuildLogger defaultLogger) throws BuildException {
        String expiredMessage = keystore.getExpirationWarning();
        if (expiredMessage != null) {
            if (Boolean.getBoolean("install4j.failOnExpiration")) {
                throw new BuildException(expiredMessage);
            } else {
                defaultLogger.warning(expiredMessage, "certificateExpired");
            }
        }
    }

    @Nullable
    private File resolveKeyFile(Pkcs11Config config) throws BuildException {
        File keyFile;
        if (config.getCertificateSource() == com.install4j.config.settings.CertificateSource.FILE) {
            keyFile = resolveCertificateFile(config.getCertificateFile(true));
        } else {
            keyFile = null;
        }
        return keyFile;
    }

    /**
     * Returns an entry already in keyStores when it was set up during this build, or when it
     * matches the current signing configuration; in the second case the platform is marked as
     * initialized. A stale entry is removed and closed, and null tells getKeyStore to create a new
     * one.
     */
    private CertificateSource findReusableKeyStore(KeyStorePlatform keyStorePlatform, CodeSigningConfig codeSigningConfig) throws BuildException, IOException {
        CertificateSource keystore = keyStores.get(keyStorePlatform);
        if (keystore != null) {
            if (initializedPlatforms.contains(keyStorePlatform)) {
                return keystore;
            } else {
                boolean reusable = false;
                if (keyStorePlatform == KeyStorePlatform.WINDOWS) {
                    KeySourceType keySource = getWindowsKeySourceType(codeSigningConfig);
                    switch (keySource) {
                        // A NullSigner holds no configuration, so any existing one can be reused.
                        case EXECUTABLE -> reusable = true;
                        case PKCS12 ->
                                reusable = keystore instanceof PkcsFileProvider && ((PkcsFileProvider) keystore).matches(resolveCertificateFile(codeSigningConfig.getWindowsPkcs12File(true)));
                        case PKCS11 ->
                                reusable = keystore instanceof KeySource && ((KeySource) keystore).matches(this, resolveCertificateFile(codeSigningConfig.getWindowsSigner().getLibraryPath(true)), codeSigningConfig.getWindowsSigner().getSlot(), resolveKeyFile(codeSigningConfig.getWindowsSigner()), codeSigningConfig.getWindowsSigner().getCertificateConfig().createMatcher(true));
                        case WINDOWS ->
                                reusable = keystore instanceof WindowsKeystoreCertificateSource && ((WindowsKeystoreCertificateSource) keystore).matches(codeSigningConfig.getWindowsKeystore().getValue(true));
                        case DIGEST_SIGNING_EXECUTABLE -> {
                            DigestSignerConfig config = codeSigningConfig.getWindowsDigestSigner();
                            reusable = keystore instanceof CommandDigestSigner && ((CommandDigestSigner) keystore).isSignatureFor(resolveCertificateFile(config.getExecutable(true)), config.getArguments(true), config.isBatchMode());
                        }
                        default -> throw new RuntimeException(keySource.name());
                    }
                } else {
                    KeySourceType keySource = getMacKeySourceType(codeSigningConfig);
                    switch (keySource) {
                        case PKCS12 ->
                                reusable = keystore instanceof Pkcs12MacKeyStore && ((Pkcs12MacKeyStore) keystore).matches(resolveCertificateFile(codeSigningConfig.getMacPkcs12File(true)), isMacAcceptAllCerts());
                        case PKCS11 ->
                                reusable = keystore instanceof Pkcs11MacKeyStore && ((Pkcs11MacKeyStore) keystore).matches(this, resolveCertificateFile(codeSigningConfig.getMacSigner().getLibraryPath(true)), codeSigningConfig.getMacSigner().getSlot(), resolveKeyFile(codeSigningConfig.getMacSigner()), codeSigningConfig.getMacSigner().getCertificateConfig().createMatcher(true), isMacAcceptAllCerts());
                        case DIGEST_SIGNING_EXECUTABLE -> {
                            var config = codeSigningConfig.getMacDigestSigner();
                            reusable = keystore instanceof AppleCertSigner && ((AppleCertSigner) keystore).matchesFile(resolveCertificateFile(config.getExecutable(true)), config.getArguments(true), config.isBatchMode(), isMacAcceptAllCerts());
                        }
                        default -> throw new RuntimeException(codeSigningConfig.getMacKeySource().name());
                    }
                }
                if (reusable) {
                    initializedPlatforms.add(keyStorePlatform);
                    return keystore;
                } else {
                    closeKeyStore(keyStores.remove(keyStorePlatform));
                }
            }
        }
        return null;
    }

    /**
     * Resolved against the project; certificate files, PKCS#11 libraries and signing executables
     * all have to exist, or the build stops with this message.
     */
    private File resolveCertificateFile(String fileName) throws BuildException {
        File file = PathUtils.resolve(fileName, project);
        if (!file.exists()) {
            throw new BuildException("The certificate file " + file.getPath() + " does not exist.");
        }
        return file;
    }

    /**
     * A static method, so unlockKeyStore can use it; the dialog notes that the password is not
     * stored on disk.
     */
    public static String promptPassword(String message, String errorMessage) {
        return new PasswordDialog(BaseFrame.getActiveFrame())
                .setMessage(message + " It will not be stored on disk.")
                .setErrorMessage(errorMessage)
                .setTitle("Enter Password")
                .setPasswordMode(true).show();
    }

    private static String askKeyStorePassword(KeyStorePlatform keyStorePlatform, String errorDescription) throws BuildException {
        // The \s escape keeps the trailing space after "or the", which text blocks would otherwise
        // strip; the two placeholders take the platform's command-line option and build-tool
        // property names.
        var message = """
                The private key is encrypted. To avoid manual intervention, set the
                "%s" command-line option or the\s
                "%s" gradle task property, maven parameter
                or ant task attribute."""
                .formatted(keyStorePlatform.getCommandLineOption(), keyStorePlatform.getBuildToolProperty());
        return askPasswordOnConsole(message, "the password for the " + keyStorePlatform.getDisplayName() + " key store", errorDescription);
    }

    /**
     * Prints the previous error when there is one, then the message between two lines of 78
     * dashes, then asks; a console cancel becomes BuildException(true).
     */
    private static String askPasswordOnConsole(String message, String description, String errorDescription) throws BuildException {
        ConsoleImpl console = ConsoleImpl.getInstance();
        try {
            console.println();
            if (errorDescription != null) {
                console.println(errorDescription);
            }
            console.println("-".repeat(78));
            message.lines().forEach(console::println);
            console.println("-".repeat(78));
            return console.askPassword("Enter " + description + ":", null);
        } catch (UserCanceledException e) {
            throw new BuildException(true);
        }
    }

    public static File resolveInstallerFile(String name) {
        return new File(Install4JApplication.getInstance().getInstallationDirectory(), name);
    }

    public boolean isNoPublicJres() {
        return getBooleanVariable("noPublicJres", false);
    }

    public boolean isReadVmOptions() {
        return getBooleanVariable("installerReadVmOptions", false);
    }

    /**
     * A jar or native library of the installation's lib folder that installers ship, such as the
     * look and feel.
     */
    public static File findLibFile(String name) {
        return new File(Install4JApplication.getInstance().getLibDirectory(), name);
    }

    /**
     * The compiler variables of the project and its merged projects with their values.
     */
    public Map<String, String> getVariableMap() throws BuildException {
        // A LinkedHashMap keeps the order in which collectVariables adds the entries.
        Map<String, String> variables = new LinkedHashMap<>();
        try {
            project.collectVariables(variables, true);
        } catch (IOException e) {
            throw new BuildException(e);
        }
        return variables;
    }

    /**
     * Follows the SHA-256 list setting, while isMd5Enabled follows the MD5 setting; both need
     * checksums enabled in the project.
     */
    public boolean isDigestEnabled() {
        return shouldWriteSha256Sums();
    }

    public boolean isMd5Enabled() {
        return shouldWriteMd5Sums();
    }

    public boolean getBooleanValue(String name, boolean defaultValue) throws VariableException {
        return getBooleanVariable(name, defaultValue);
    }

    public String getVariable(String name, String defaultValue) throws VariableException {
        return getStringVariable(name, defaultValue);
    }

    /**
     * The options of the archive writers of the media files: they stop when the build is canceled
     * and keep the modification times of the files.
     */
    public ArchiveStream.Options getArchiveOptions() {
        return new ArchiveStream.Options(this, 0);
    }

    /**
     * The Pack200 packer of the build, also used for single jar files such as the installer
     * runtime.
     */
    public MediaSegmenter getPacker() {
        return segmenter;
    }

}
