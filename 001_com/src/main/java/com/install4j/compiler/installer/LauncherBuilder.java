/*
 * Builds Windows launcher executables for a media set, signs them, and provides the helper values
 * the Windows media build needs. buildLauncher compiles the launcher into a temp file and passes
 * it to signExecutable. It then adds the result and an optional vmoptions file to the media file
 * tree. Signing first runs the configured post-processor, then signs either in-process with
 * Pe32Signer or through an external code-signing command. Every external command goes through
 * runWithLock, so all threads share one static lock. createSigningCallback reuses signExecutable
 * to sign additional binaries that match configured patterns while archive entries are processed.
 */
package com.install4j.compiler.installer;

import com.welneria.internal.process.ProcessOutputCollector;
import com.welneria.internal.util.CommandLineUtil;
import com.welneria.internal.util.ProgressRange;
import com.welneria.internal.util.StringUtil;
import com.melmedor.BuildLogger;
import com.melmedor.PathUtil;
import com.melmedor.launcher.BuildException;
import com.melmedor.config.Architecture;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.b.settings.VersionInfoSettings;
import com.install4j.Install4JApplication;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.KeyStorePlatform;
import com.install4j.compiler.files.SignFileUtils;
import com.install4j.compiler.files.VmOptionsWriter;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.platform.ArchitectureHolder;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.runtime.installer.platform.win32.Common;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.TimestampClient;
import com.install4j.authenticode.NullSigner;
import com.install4j.authenticode.Pe32Signer;
import com.install4j.stream.AbstractArchiveStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import org.jetbrains.annotations.Nullable;

public class LauncherBuilder {

    /**
     * Placeholders searched for in each command-line argument; the leading dollar sign is escaped
     * before use as a regex in runCommand.
     */
    private static final String EXECUTABLE_PLACEHOLDER = "$EXECUTABLE";
    private static final String OUTFILE_PLACEHOLDER = "$OUTFILE";

    /**
     * Starts with a space so it can be appended directly to an existing JVM option string.
     */
    public static final String ADD_OPENS_SUN_AWT_WINDOWS = " --add-opens java.desktop/sun.awt.windows=ALL-UNNAMED";

    public static final String MSI_EXTENSION = ".msi";

    /**
     * Maps an architecture to a platform name: X86_32 gives windows-x32 and ARM64 gives
     * windows-arm64, while X86_64, null and any other value fall through to windows-x64.
     */
    public static String getWindowsPlatformName(Architecture windowsBitness) {
        String platformName;
        switch (windowsBitness) {
            case X86_32 -> {
                platformName = "windows-x32";
            }
            case ARM64 -> {
                platformName = "windows-arm64";
            }
            case null, default -> {
                platformName = "windows-x64";
            }
        }
        return platformName;
    }

    /**
     * Exact, case-sensitive match against the three names getWindowsPlatformName can return; a
     * null argument throws.
     */
    public static boolean isWindowsPlatform(String platformName) {
        return platformName.equals("windows-x64") || platformName.equals("windows-x32") || platformName.equals("windows-arm64");
    }

    /**
     * The loop runs once, for index 0, and i4jdel.exe is then added. The file read from the
     * resource directory carries the architecture's file suffix, while the library name keeps the
     * plain name without that suffix.
     */
    public static List<LauncherLibrary> getWindowsLibraries(Architecture windowsBitness) {
        File mediaDir = Install4JApplication.getInstance().getResourceDir();
        List<LauncherLibrary> elements = new ArrayList<LauncherLibrary>();
        for (int i = 0; i < 1; i++) {
            String libraryName = Common.getWinLibraryFilename(i);
            elements.add(new LauncherLibrary(new File(mediaDir, libraryName + windowsBitness.getFileSuffix()), libraryName));
        }
        elements.add(new LauncherLibrary(new File(mediaDir, "i4jdel.exe" + windowsBitness.getFileSuffix()), "i4jdel.exe"));
        return elements;
    }

    /**
     * The cast requires config to implement ArchitectureHolder; otherwise a ClassCastException is
     * thrown before any file is created.
     */
    public static void buildLauncher(LauncherConfig launcher, ProgressRange progress, MediaSetCompiler builder, MediaInstallerConfig config, List<String> vmOptionsFileNames) throws BuildException, InterruptedException, IOException {
        ExecutableSettings exeProperties = launcher.getSettings().getExecutableSettings();
        exeProperties.setArchitecture(((ArchitectureHolder)config).getArchitecture());
        // An external post-processor or signing command is expected to work on a real .exe, so the
        // temp file gets that extension whenever such a command will run; otherwise .bin is used.
        File executable = File.createTempFile("launcher", isSigningRequired(builder) ? ".exe" : ".bin", builder.getTempDir());

        WindowsLauncherCompiler launcherCompiler = createLauncherCompiler(launcher, progress, builder.getLogger(), builder);
        launcherCompiler.buildExecutable(executable, new File(builder.getTempDir(), "launcher" + launcher.getId()));
        // Signing happens on the temp file before it is registered under its final name, so the
        // media tree holds the post-processed, signed binary.
        signExecutable(executable, builder);
        
        BundleEntry mediaFileSet = ConfigPathResolver.getBaseEntry(launcher, builder, builder.getRootEntry());
        mediaFileSet.addExecutableFile(exeProperties.getExecutableName(true) + ".exe", executable, null, true);
        
        String filename = exeProperties.getExecutableName(true) + ".vmoptions";
        VmOptionsWriter mediaFileSetBuilder = new VmOptionsWriter(builder);
        // The vmoptions path is only added to vmOptionsFileNames when the writer reports that it wrote
        // the file.
        if (mediaFileSetBuilder.write(mediaFileSet, launcher, filename, true)) {
            // The stored path comes from the entry the writer created under filename, as the entry
            // itself records it.
            String vmOptionsPath = mediaFileSet.getEntry(filename).getPath();
            vmOptionsFileNames.add(vmOptionsPath);
        }
    }

    /**
     * When progress is given, build messages pass through a ProgressReporter that wraps the
     * original logger; otherwise the logger is used unchanged.
     */
    private static WindowsLauncherCompiler createLauncherCompiler(LauncherConfig launcher, ProgressRange progress, BuildLogger buildLogger, MediaSetCompiler builder) {
        BuildLogger effectiveLogger = buildLogger;
        if (progress != null) {
            effectiveLogger = new ProgressReporter(buildLogger, progress);
        }
        return new WindowsLauncherCompiler(launcher, effectiveLogger, builder);
    }

    private static boolean hasPostProcessor(MediaSetCompiler builder) {
        MediaInstallerConfig media = builder.getProject();
        // Both the run flag and a non-blank command are required; a command made only of
        // whitespace counts as absent.
        return media.isRunPostProcessor() && !media.getPostProcessor(true).trim().isEmpty();
    }

    /**
     * True when an external command will run on the launcher: either a post-processor, or a
     * Windows key store that is a NullSigner, which signExecutable handles with the external
     * code-signing command.
     */
    private static boolean isSigningRequired(MediaSetCompiler builder) throws BuildException {
        return hasPostProcessor(builder) || builder.getCompilerContext().getKeyStore(KeyStorePlatform.WINDOWS, builder.getLogger()) instanceof NullSigner;
    }

    private static void runPostProcessor(File filename, MediaSetCompiler builder) throws BuildException, IOException {
        if (!hasPostProcessor(builder)) {
            return;
        }
        MediaInstallerConfig media = builder.getProject();
        String command = media.getPostProcessor(true).trim();
        String description = "post-processor";
        builder.getLogger().info("Running " + description);
        // The project's fail-on-error flag is passed as i4jSignCommand, so a failed post-processor
        // stops the build only when that flag is set; otherwise runCommand just logs a warning.
        runWithLock(filename, builder, command, description, media.isFailOnPostProcessorError());
    }

    // external commands are run one at a time
    private static final ReentrantLock SIGNING_LOCK = new ReentrantLock();
    /**
     * Holds SIGNING_LOCK for the whole command run, including the replacement of the original
     * file, so concurrent builds never run two commands at once.
     */
    private static void runWithLock(File filename, MediaSetCompiler builder, String command, String description, boolean i4jSignCommand) throws IOException, BuildException {
        SIGNING_LOCK.lock();
        try {
            runCommand(filename, builder, command, description, i4jSignCommand);
        } finally {
            SIGNING_LOCK.unlock();
        }
    }

    private static void runCommand(File filename, MediaSetCompiler builder, String command, String description, boolean i4jSignCommand) throws IOException, BuildException {
        // Commands run in the directory of the project file; if there is no project file, a null
        // directory makes ProcessBuilder use the JVM's working directory.
        File projectFile = builder.getProjectConfig().getConfigFile();
        File workingDir = null;
        if (projectFile != null) {
            workingDir = projectFile.getParentFile();
        }

        BuildLogger buildLogger = builder.getLogger();

        List<String> processParams = new ArrayList<String>();
        // The command string is split into separate arguments, so placeholders are substituted per
        // argument and no shell is involved.
        CommandLineUtil.splitCommandLine(processParams, command);

        String filenameString = filename.getAbsolutePath();
        String outfileString = filename.getAbsolutePath();
        ListIterator<String> iterator = processParams.listIterator();
        File outfile = null;
        // if the command writes to a separate output file, it replaces the original file on success
        while (iterator.hasNext()) {
            String param = iterator.next();
            // An output file is created only when some argument asks for $OUTFILE, in the same
            // directory as the input and with the same .msi or .exe suffix. For example, an input
            // app.msi yields a temp file like signed123.msi, and outfileString then points there
            // instead of at the input.
            if (param.contains(OUTFILE_PLACEHOLDER)) {
                String suffix = filenameString.endsWith(MSI_EXTENSION) ? MSI_EXTENSION : ".exe";
                outfile = File.createTempFile("signed", suffix, filename.getParentFile());
                outfileString = outfile.getAbsolutePath();
            }
            // Matcher.quoteReplacement keeps backslashes and dollar signs in Windows paths from
            // being read as regex group references during replacement.
            iterator.set(param.replaceAll("\\" + EXECUTABLE_PLACEHOLDER, Matcher.quoteReplacement(filenameString)).replaceAll("\\" + OUTFILE_PLACEHOLDER, Matcher.quoteReplacement(outfileString)));
        }

        String capitalizedDescription = StringUtil.capitalize(description);
        buildLogger.verbose(capitalizedDescription + " command is " + PathUtil.quote(CommandLineUtil.joinCommandLine(processParams.toArray(new String[0]))));

        boolean signError = false;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(processParams);
            Process process = processBuilder.directory(workingDir).start();

            StringBuffer commandOutput = new StringBuffer();
            // Output is collected before waitFor, so a chatty process does not block on full pipes
            // while the build waits for it to exit.
            ProcessOutputCollector.collect(process, commandOutput,false);

            try {
                int exitCode = process.waitFor();
                if (exitCode != 0) {
                    signError = true;
                    buildLogger.warning(capitalizedDescription + " returned " + exitCode, "postProcessorExitCode");
                }
            } catch (InterruptedException e) {
                signError = true;
                buildLogger.verbose(capitalizedDescription + " was interrupted");
                e.printStackTrace();
                process.destroy();
                Thread.currentThread().interrupt();
            }
            if (!commandOutput.isEmpty()) {
                // Output is logged at verbose level normally and raised to info only when the
                // command is fatal on failure and has failed, so the user sees why the build
                // stops.
                if (!i4jSignCommand || !signError) {
                    buildLogger.verbose(commandOutput.toString());
                } else {
                    buildLogger.info(commandOutput.toString());
                }
            }
        } catch (IOException e) {
            buildLogger.warning("Could not run " + description + ": " + e.getMessage(), "postProcessorNotExecuted");
            signError = true;
        }

        // The original is deleted before the rename because File.renameTo onto an existing file is
        // platform-dependent. After the rename, the signed output sits at the original path that
        // callers keep using.
        if (!signError && outfile != null) {
            if (!filename.delete()) {
                throw new IOException("Could not delete " + filename);
            }
            if (!outfile.renameTo(filename)) {
                throw new IOException("Could not rename " + outfile + " to " + filename);
            }
        }

        // A non-fatal command leaves the unchanged input in place after a warning; a fatal one
        // aborts the build here.
        if (signError && i4jSignCommand) {
            throw new BuildException(capitalizedDescription + " failed");
        }
    }

    /**
     * Order matters: the post-processor runs first so signing covers its changes. With no Windows
     * key store only the post-processor runs; a NullSigner key store delegates to the external
     * code-signing command.
     */
    public static void signExecutable(File filename, MediaSetCompiler builder) throws BuildException, IOException {
        runPostProcessor(filename, builder);
        MediaCompiler media = builder.getCompilerContext();
        CertificateSource certificateSource = media.getKeyStore(KeyStorePlatform.WINDOWS, builder.getLogger());
        if (certificateSource != null) {
            builder.getLogger().info("Signing executable");
            if (certificateSource instanceof NullSigner) {
                signWithCodeSigning(filename, builder);
            } else {
                try {
                    DigestAlgorithm digestAlgorithm = getDigestAlgorithm(media);
                    // The same digest is set on the certificate source and passed to the signer so
                    // the two agree.
                    certificateSource.setDigestAlgorithm(digestAlgorithm);
                    Pe32Signer codeSigner = new Pe32Signer(certificateSource, digestAlgorithm, isCommercialSigning(media), createTimestampSigner(media), builder.getLogger(), isAllowAllCertificates(media));
                    codeSigner.signFile(filename);
                } catch (CertificateAccessException e) {
                    // Certificate problems are rethrown as BuildException, which callers of this
                    // method already declare.
                    throw new BuildException(e);
                }
            }
        }
    }

    public static void signWithCodeSigning(File filename, MediaSetCompiler builder) throws IOException, BuildException {
        // External signing is always fatal on failure (i4jSignCommand is true) and shares the lock
        // with the post-processor.
        runWithLock(filename, builder, builder.getProjectConfig().getApplicationSettings().getCodeSigning().getWindowsExecutable(true).trim(), "code signing", true);
    }

    static DigestAlgorithm getDigestAlgorithm(MediaCompiler media) {
        // The build variable winDigest wins, then install4j.winDigest, then SHA2's display name;
        // the chosen value must be a display name that fromDisplayName recognizes.
        return DigestAlgorithm.fromDisplayName(media.getStringVariable("winDigest", media.getStringVariable("install4j.winDigest", DigestAlgorithm.SHA2.getDisplayName())));
    }

    static boolean isCommercialSigning(MediaCompiler media) {
        return media.getBooleanProperty("commercialSigning", false);
    }

    static TimestampClient createTimestampSigner(MediaCompiler media) {
        // GUI builds try the timestamp service once, while other builds retry up to three times.
        int retryCount = Install4JApplication.getInstance().isGuiMode() ? 1 : 3;
        // The default is a semicolon-separated list of timestamp service URLs, which is overridden
        // by the timestampUrl variable.
        String timestampUrls = media.getStringVariable("timestampUrl", "http://timestamp.digicert.com;http://timestamp.globalsign.com/?signature=sha2");
        return new TimestampClient(timestampUrls, media, retryCount);
    }
    
    public static boolean hasIconImages(List<File> iconImages, BuildLogger buildLogger) {
        // An empty list only triggers a warning and a false result, so the build continues with
        // the standard icon.
        boolean hasIconImages = !iconImages.isEmpty();
        if (!hasIconImages) {
            buildLogger.warning("No icon images have been configured. Using standard icon.\n" +
                    "Please add at least an image in the list of icons or use an ICO file.", "windowsNoIconImages");
        }
        return hasIconImages;
    }

    static void applyVersionInfo(ProjectConfig projectConfig, ExecutableSettings exeProperties, Application application) {
        VersionInfoSettings versionInfo = exeProperties.getVersionInfo();
        versionInfo.setEnabled(true);
        versionInfo.setCompanyName(projectConfig.getApplicationSettings().getPublisher(true));
        versionInfo.setLegalCopyright(projectConfig.getApplicationSettings().getPublisher(true));
        versionInfo.setFileDescription(projectConfig.getApplicationSettings().getFullName(true));
        versionInfo.setInternalName(projectConfig.getApplicationSettings().getShortName(true));
        versionInfo.setProductVersion(projectConfig.getApplicationSettings().getVersion(true));

        // values customized on the application override the project defaults
        if (application.isCustomizeVersionInfo()) {
            // Each customized field overrides its default only when non-blank after trimming, so
            // empty fields keep the project value.
            String versionInfoVal = application.getVersionInfoCopyright().trim();
            if (!versionInfoVal.isEmpty()) versionInfo.setLegalCopyright(versionInfoVal);
            versionInfoVal = application.getVersionInfoFileDescription().trim();
            if (!versionInfoVal.isEmpty()) versionInfo.setFileDescription(versionInfoVal);
            versionInfoVal = application.getVersionInfoInternalName().trim();
            if (!versionInfoVal.isEmpty()) versionInfo.setInternalName(versionInfoVal);
            versionInfoVal = application.getVersionInfoFileVersion().trim();
            if (!versionInfoVal.isEmpty()) versionInfo.setFileVersion(versionInfoVal);
            versionInfoVal = application.getVersionInfoProductName().trim();
            if (!versionInfoVal.isEmpty()) versionInfo.setProductName(versionInfoVal);
        }
    }

    public static Bitness getBitness(@Nullable Architecture windowsBitness) {
        // Covers null and every architecture constant explicitly: X86_32 is 32-bit, while X86_64
        // and ARM64 are both 64-bit.
        return switch (windowsBitness) {
            case null -> Bitness.UNDEFINED;
            case X86_32 -> Bitness.BIT32;
            case X86_64, ARM64 -> Bitness.BIT64;
        };
    }

    public static void configureCustomApplication(MediaCompiler media, ApplicationConfig applicationConfig, LauncherConfig launcher) {
        // The bean must be a CustomApplication; otherwise the cast throws.
        CustomApplication customApplication = (CustomApplication) applicationConfig.getOrInstantiateBean();
        ExecutableSettings exeProperties = launcher.getSettings().getExecutableSettings();
        applyVersionInfo(media.getProject(), exeProperties, customApplication);
        // The build property customApplicationSingleInstance overrides the bean's own
        // single-instance setting when present.
        exeProperties.setSingleInstance(media.getBooleanProperty("customApplicationSingleInstance", customApplication.isSingleInstance()));
    }

    public static ExecutableType getExecutableType(Application application) {
        return application.isWindowsConsoleExecutable() ? ExecutableType.CONSOLE : ExecutableType.GUI;
    }

    public static boolean isAllowAllCertificates(MediaCompiler compiler) {
        return compiler.getBooleanProperty("allowAllCertificates", false);
    }

    @Nullable
    public static AbstractArchiveStream.EntryProcessor createSigningCallback(final MediaSetCompiler builder) throws BuildException {
        final List<String> jarSigningIncludes = builder.getProjectConfig().getApplicationSettings().getCodeSigning().getWindowsAdditionalBinaries(true);
        if (jarSigningIncludes.isEmpty()) {
            return null;
        }

        AbstractArchiveStream.EntryProcessor signingCallback = null;

        final MediaCompiler media = builder.getCompilerContext();
        final BuildLogger buildLogger = builder.getLogger();
        if (media.getKeyStore(KeyStorePlatform.WINDOWS, buildLogger) != null) {
            signingCallback = (entry, isModified) -> {
                String entryId = entry.getName();
                try {
                    // Only regular files matching a configured pattern are signed. copyIfOutside
                    // supplies the file that gets signed, which may be a copy rather than the
                    // original entry file.
                    if (entry.getFile().isFile() && SignFileUtils.containsMatch(jarSigningIncludes, entry)) {
                        File outfile = SignFileUtils.copyIfOutside(builder, entry);
                        LauncherBuilder.signExecutable(outfile, builder);
                    }
                } catch (IOException | RuntimeException e) {
                    buildLogger.info(PathUtil.highlight("Error signing " + entryId));
                    throw e;
                } catch (BuildException e) {
                    buildLogger.info(PathUtil.highlight("Error signing " + entryId));
                    throw new RuntimeException(e);
                }
            };
        }
        return signingCallback;
    }

    /**
     * Pairs a launcher support file in the resource directory, whose name carries the architecture
     * suffix, with the plain name it should have when installed.
     */
    public static class LauncherLibrary {
        private File file;
        private String name;

        public LauncherLibrary(File file, String name) {
            this.file = file;
            this.name = name;
        }

        public File getFile() {
            return file;
        }

        public String getName() {
            return name;
        }
    }
}
