package com.install4j.compiler.installer;

import com.welneria.internal.process.ProcessOutputCollector;
import com.welneria.internal.util.CommandLineUtil;
import com.welneria.internal.util.ProgressListener;
import com.welneria.internal.util.StringUtil;
import com.melmedor.CompilerLogger;
import com.melmedor.MelmeDorUtil;
import com.melmedor.launcher.BuildException;
import com.melmedor.build.LauncherCompiler;
import com.melmedor.config.Architecture;
import com.melmedor.config.MelmeDorConfig;
import com.melmedor.config.ExecutableConfig;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.versioninfo.VersionInfo;
import com.install4j.CompilerOptions;
import com.install4j.Install4JApplication;
import com.install4j.bundle.MediaWriter;
import com.install4j.compiler.MediaBuilder;
import com.install4j.compiler.ProjectCompiler;
import com.install4j.compiler.files.LauncherFileSets;
import com.install4j.compiler.files.MediaFileSet;
import com.install4j.compiler.files.Platform;
import com.install4j.compiler.files.SigningFiles;
import com.install4j.compiler.files.VmOptionsWriter;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.media.MediaConfig;
import com.install4j.config.media.WindowsMediaConfig;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.runtime.installer.platform.win32.Common;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.signing.SigningException;
import com.install4j.signing.TimestampSettings;
import com.install4j.signing.windows.ExternalCertificateSource;
import com.install4j.signing.windows.WindowsCodeSigner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import org.jetbrains.annotations.Nullable;

public class LauncherBuilder {

    private static final String EXECUTABLE_PLACEHOLDER = "$EXECUTABLE";
    private static final String OUTFILE_PLACEHOLDER = "$OUTFILE";

    /**
     * The leading space lets this be appended directly to an existing option string.
     */
    public static final String ADD_OPENS_SUN_AWT_WINDOWS = " --add-opens java.desktop/sun.awt.windows=ALL-UNNAMED";

    public static final String MSI_EXTENSION = ".msi";

    public static String getWindowsPlatformName(Architecture windowsBitness) {
        String platformName;
        switch (windowsBitness) {
            case X86_32 -> {
                platformName = "windows-x32";
            }
            case ARM64 -> {
                platformName = "windows-arm64";
            }
            // A null architecture falls back to the x64 platform name.
            case null, default -> {
                platformName = "windows-x64";
            }
        }
        return platformName;
    }

    public static boolean isWindowsPlatform(String platformName) {
        return platformName.equals("windows-x64") || platformName.equals("windows-x32") || platformName.equals("windows-arm64");
    }

    public static List<LauncherLibrary> getWindowsLibraries(Architecture windowsBitness) {
        File mediaDir = Install4JApplication.getInstance().getResourceDir();
        List<LauncherLibrary> elements = new ArrayList<LauncherLibrary>();
        // Only library index 0 is included.
        for (int i = 0; i < 1; i++) {
            String libraryName = Common.getWinLibraryFilename(i);
            elements.add(new LauncherLibrary(new File(mediaDir, libraryName + windowsBitness.getSuffix()), libraryName));
        }
        // The helper executable's source file carries the architecture's delete suffix but is
        // published under the plain name.
        elements.add(new LauncherLibrary(new File(mediaDir, "i4jdel.exe" + windowsBitness.getDelSuffix()), "i4jdel.exe"));
        return elements;
    }

    public static void buildLauncher(LauncherConfig launcher, ProgressListener progress, MediaBuilder builder, MediaConfig config, List<String> signableFiles) throws BuildException, InterruptedException, IOException {
        MelmeDorConfig melmeDorWrapperTask = launcher.getMelmeDorConfig();
        ExecutableConfig exeProperties = melmeDorWrapperTask.getExecutableConfig();
        exeProperties.setArchitecture(((WindowsMediaConfig)config).getArchitecture());
        // A .exe suffix is used whenever an external post-processor or sign command will receive
        // this file. In all other cases it is .bin.
        File executable = File.createTempFile("launcher", isSigningRequired(builder) ? ".exe" : ".bin", builder.getTempDir());

        LauncherCompiler launcherCompiler = createLauncherCompiler(launcher, progress, builder.getLogger(), builder, builder.getMediaFileSet());
        launcherCompiler.buildExecutable(executable, new File(builder.getTempDir(), "launcher" + launcher.getId()));
        // Signing runs before the file is added to the media file set, so the packaged launcher is
        // already signed.
        signExecutable(executable, builder);
        
        MediaFileSet mediaFileSet = LauncherFileSets.forLauncher(launcher, builder, builder.getMediaFileSet());
        mediaFileSet.addFile(exeProperties.getExecutableName(true) + ".exe", executable, null, true);
        
        String filename = exeProperties.getExecutableName(true) + ".vmoptions";
        VmOptionsWriter mediaFileSetBuilder = new VmOptionsWriter(builder);
        // The vmoptions path is only added to signableFiles when the writer reports that it wrote
        // the file.
        if (mediaFileSetBuilder.write(mediaFileSet, launcher, filename, true)) {
            String vmOptionsPath = mediaFileSet.getEntry(filename).getPath();
            signableFiles.add(vmOptionsPath);
        }
    }

    private static LauncherCompiler createLauncherCompiler(LauncherConfig launcher, ProgressListener progress, CompilerLogger buildLogger, MediaBuilder builder, MediaFileSet mediaFileSet) {
        CompilerLogger effectiveLogger = buildLogger;
        if (progress != null) {
            effectiveLogger = new ProgressReporter(buildLogger, progress, true);
        }
        return new WindowsLauncherCompiler(launcher, CompilerOptions.create(builder.getOptions()), effectiveLogger, builder.getProjectCompiler(), mediaFileSet);
    }

    private static boolean hasPostProcessor(MediaBuilder builder) {
        MediaConfig media = builder.getMediaConfig();
        // A post-processor whose command is blank after trimming is treated as disabled.
        return media.isPostProcessorEnabled() && !media.getPostProcessorCommand(true).trim().isEmpty();
    }

    private static boolean isSigningRequired(MediaBuilder builder) throws BuildException {
        return hasPostProcessor(builder) || builder.getProjectCompiler().getCertificateSource(Platform.WINDOWS, builder.getLogger()) instanceof ExternalCertificateSource;
    }

    private static void runPostProcessor(File filename, MediaBuilder builder) throws BuildException, IOException {
        if (!hasPostProcessor(builder)) {
            return;
        }
        MediaConfig media = builder.getMediaConfig();
        String command = media.getPostProcessorCommand(true).trim();
        String description = "post-processor";
        builder.getLogger().info("Running " + description);
        runWithLock(filename, builder, command, description, media.isFailOnPostProcessorError());
    }

    // external commands are run one at a time
    private static final ReentrantLock SIGNING_LOCK = new ReentrantLock();
    /**
     * The lock is static, so commands from all builders in this JVM run one after another.
     */
    private static void runWithLock(File filename, MediaBuilder builder, String command, String description, boolean i4jSignCommand) throws IOException, BuildException {
        SIGNING_LOCK.lock();
        try {
            runCommand(filename, builder, command, description, i4jSignCommand);
        } finally {
            SIGNING_LOCK.unlock();
        }
    }

    private static void runCommand(File filename, MediaBuilder builder, String command, String description, boolean i4jSignCommand) throws IOException, BuildException {
        File projectFile = builder.getProjectCompiler().getProjectConfig().getProjectFile();
        File workingDir = null;
        if (projectFile != null) {
            workingDir = projectFile.getParentFile();
        }

        CompilerLogger buildLogger = builder.getLogger();

        List<String> processParams = new ArrayList<String>();
        CommandLineUtil.splitCommandLine(processParams, command);

        String filenameString = filename.getAbsolutePath();
        String outfileString = filename.getAbsolutePath();
        ListIterator<String> iterator = processParams.listIterator();
        File outfile = null;
        // if the command writes to a separate output file, it replaces the original file on success
        while (iterator.hasNext()) {
            String param = iterator.next();
            if (param.contains(OUTFILE_PLACEHOLDER)) {
                String suffix = filenameString.endsWith(MSI_EXTENSION) ? MSI_EXTENSION : ".exe";
                // The temporary output file is created next to the input, so the later rename
                // stays in one directory. It keeps .msi for MSI inputs and uses .exe for
                // everything else.
                outfile = File.createTempFile("signed", suffix, filename.getParentFile());
                outfileString = outfile.getAbsolutePath();
            }
            // $ is escaped so the placeholder matches literally as a regex, and quoteReplacement
            // keeps the backslashes and $ signs in Windows paths from being read as group
            // references. When the command has no $OUTFILE, outfileString is still the input path.
            iterator.set(param.replaceAll("\\" + EXECUTABLE_PLACEHOLDER, Matcher.quoteReplacement(filenameString)).replaceAll("\\" + OUTFILE_PLACEHOLDER, Matcher.quoteReplacement(outfileString)));
        }

        String capitalizedDescription = StringUtil.capitalize(description);
        buildLogger.verbose(capitalizedDescription + " command is " + MelmeDorUtil.formatCommandLine(CommandLineUtil.joinCommandLine(processParams.toArray(new String[0]))));

        boolean signError = false;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(processParams);
            // When the project has never been saved, workingDir is null and the process runs in
            // the JVM's current directory.
            Process process = processBuilder.directory(workingDir).start();

            StringBuffer commandOutput = new StringBuffer();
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
            }
            if (!commandOutput.isEmpty()) {
                // A failed fatal command has its output raised to info level so the cause is
                // visible without verbose logging.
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

        // The output only replaces the input after the command succeeds. On failure the input file
        // is left untouched.
        if (!signError && outfile != null) {
            if (!filename.delete()) {
                throw new IOException("Could not delete " + filename);
            }
            if (!outfile.renameTo(filename)) {
                throw new IOException("Could not rename " + outfile + " to " + filename);
            }
        }

        // Only commands flagged as fatal abort the build. For the post-processor, this flag is
        // isFailOnPostProcessorError; for the code signing command it is always true. Other
        // failures are only logged as warnings.
        if (signError && i4jSignCommand) {
            throw new BuildException(capitalizedDescription + " failed");
        }
    }

    public static void signExecutable(File filename, MediaBuilder builder) throws BuildException, IOException {
        // The post-processor runs first, so the signature covers the post-processed binary.
        runPostProcessor(filename, builder);
        ProjectCompiler media = builder.getProjectCompiler();
        CertificateSource certificateSource = media.getCertificateSource(Platform.WINDOWS, builder.getLogger());
        if (certificateSource != null) {
            builder.getLogger().info("Signing executable");
            // External certificate sources are handled by the configured sign command rather than
            // the built-in signer.
            if (certificateSource instanceof ExternalCertificateSource) {
                signWithCodeSigning(filename, builder);
            } else {
                try {
                    DigestAlgorithm digestAlgorithm = getDigestAlgorithm(media);
                    // The same digest algorithm is set on the certificate source and passed to the
                    // signer.
                    certificateSource.setDigestAlgorithm(digestAlgorithm);
                    WindowsCodeSigner codeSigner = new WindowsCodeSigner(certificateSource, digestAlgorithm, isCommercialSigning(media), createTimestampSigner(media), builder.getLogger(), isAllowAllCertificates(media));
                    codeSigner.signFile(filename);
                } catch (SigningException e) {
                    throw new BuildException(e);
                }
            }
        }
    }

    public static void signWithCodeSigning(File filename, MediaBuilder builder) throws IOException, BuildException {
        runWithLock(filename, builder, builder.getProjectCompiler().getProjectConfig().getApplicationSettings().getCodeSigningSettings().getSignCommand(true).trim(), "code signing", true);
    }

    static DigestAlgorithm getDigestAlgorithm(ProjectCompiler media) {
        // The "winDigest" property takes precedence over "install4j.winDigest". When neither is
        // set, SHA2 is used.
        return DigestAlgorithm.fromName(media.getProperty("winDigest", media.getProperty("install4j.winDigest", DigestAlgorithm.SHA2.getName())));
    }

    static boolean isCommercialSigning(ProjectCompiler media) {
        return media.getBooleanProperty("commercialSigning", false);
    }

    static TimestampSettings createTimestampSigner(ProjectCompiler media) {
        // In fail-fast mode a timestamp request is tried once; otherwise it is tried 3 times.
        int retryCount = Install4JApplication.getInstance().isGuiMode() ? 1 : 3;
        // The default lists two timestamp servers, separated by ';'.
        String timestampUrls = media.getProperty("timestampUrl", "http://timestamp.digicert.com;http://timestamp.globalsign.com/?signature=sha2");
        return new TimestampSettings(timestampUrls, media, retryCount);
    }
    
    public static boolean hasIconImages(List<File> iconImages, CompilerLogger buildLogger) {
        boolean hasIconImages = !iconImages.isEmpty();
        if (!hasIconImages) {
            buildLogger.warning("No icon images have been configured. Using standard icon.\n" +
                    "Please add at least an image in the list of icons or use an ICO file.", "windowsNoIconImages");
        }
        return hasIconImages;
    }

    static void applyVersionInfo(ProjectConfig projectConfig, ExecutableConfig exeProperties, Application application) {
        VersionInfo versionInfo = exeProperties.getVersionInfo();
        versionInfo.setEnabled(true);
        versionInfo.setCompanyName(projectConfig.getApplicationSettings().getPublisherName(true));
        versionInfo.setLegalCopyright(projectConfig.getApplicationSettings().getPublisherName(true));
        versionInfo.setFileDescription(projectConfig.getApplicationSettings().getFullName(true));
        versionInfo.setInternalName(projectConfig.getApplicationSettings().getShortName(true));
        versionInfo.setProductVersion(projectConfig.getApplicationSettings().getVersion(true));

        // values customized on the application override the project defaults
        if (application.isCustomizeVersionInfo()) {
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

    static Bitness getBitness(@Nullable Architecture windowsBitness) {
        // The switch is exhaustive, so adding an Architecture constant requires a case here. ARM64
        // counts as 64-bit, and null maps to UNDEFINED.
        return switch (windowsBitness) {
            case null -> Bitness.UNDEFINED;
            case X86_32 -> Bitness.BIT32;
            case X86_64, ARM64 -> Bitness.BIT64;
        };
    }

    public static void configureCustomApplication(ProjectCompiler media, ApplicationConfig applicationConfig, LauncherConfig launcher) {
        CustomApplication customApplication = (CustomApplication) applicationConfig.getOrInstantiateBean();
        MelmeDorConfig melmeDorWrapperTask = launcher.getMelmeDorConfig();
        ExecutableConfig exeProperties = melmeDorWrapperTask.getExecutableConfig();
        applyVersionInfo(media.getProjectConfig(), exeProperties, customApplication);
        // The "customApplicationSingleInstance" property, when set, overrides the bean's own
        // single-instance setting.
        exeProperties.setSingleInstance(media.getBooleanProperty("customApplicationSingleInstance", customApplication.isSingleInstance()));
    }

    public static ExecutableType getExecutableType(Application application) {
        return application.isWindowsConsoleExecutable() ? ExecutableType.CONSOLE : ExecutableType.GUI;
    }

    public static boolean isAllowAllCertificates(ProjectCompiler compiler) {
        return compiler.getBooleanProperty("allowAllCertificates", false);
    }

    @Nullable
    public static MediaWriter.SigningCallback createSigningCallback(final MediaBuilder builder) throws BuildException {
        final List<String> jarSigningIncludes = builder.getProjectConfig().getApplicationSettings().getCodeSigningSettings().getSignedFilePatterns(true);
        if (jarSigningIncludes.isEmpty()) {
            return null;
        }

        MediaWriter.SigningCallback signingCallback = null;

        final ProjectCompiler media = builder.getProjectCompiler();
        final CompilerLogger buildLogger = builder.getLogger();
        if (media.getCertificateSource(Platform.WINDOWS, buildLogger) != null) {
            signingCallback = (entry, isModified) -> {
                String entryId = entry.getName();
                try {
                    // Only regular files matching the signing patterns are signed. Directories and
                    // non-matching entries pass through.
                    if (entry.getFile().isFile() && SigningFiles.containsMatch(jarSigningIncludes, entry)) {
                        File outfile = SigningFiles.copyIfOutside(builder, entry);
                        LauncherBuilder.signExecutable(outfile, builder);
                    }
                } catch (IOException | RuntimeException e) {
                    buildLogger.info(MelmeDorUtil.formatDetail("Error signing " + entryId));
                    throw e;
                } catch (BuildException e) {
                    buildLogger.info(MelmeDorUtil.formatDetail("Error signing " + entryId));
                    throw new RuntimeException(e);
                }
            };
        }
        return signingCallback;
    }

    /**
     * Pairs a source file in the resource directory with the name it is installed under.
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
