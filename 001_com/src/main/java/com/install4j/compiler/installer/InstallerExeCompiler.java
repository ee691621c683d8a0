/*
 * Builds the Windows installer executable for one media file and, for MSI media, wraps that
 * executable in an MSI package that may also be signed. buildInstallerFile takes an executable
 * project read once from a template, fills its executable, launcher, library and JRE settings from
 * the project config and the runtime bundle, and passes it to an ExecutableBuilder subclass whose
 * overrides read flags from the compiler context and installer config. The exe is size-checked,
 * signed and size-checked again, turned into an MSI by buildMsi when needed, and then read through
 * digest streams if checksums are on. The "installer.ico" entry that buildInstallerFile looks up
 * is added by prepareInstallerIcon, which addInstallerFiles calls. The MSI product code is
 * computed on first use and cached.
 */
package com.install4j.compiler.installer;

import com.welneria.internal.io.StreamUtils;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.ExecutableBuilder;
import com.melmedor.launcher.PathUtils;
import com.melmedor.build.util.VersionValidator;
import com.melmedor.config.Architecture;
import com.melmedor.config.DpiAwareness;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.ExecutionLevel;
import com.melmedor.config.JreSettings;
import com.melmedor.config.LauncherInfo;
import com.melmedor.config.LibraryFile;
import com.melmedor.config.Project;
import com.melmedor.config.ProjectOptions;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.b.settings.Language;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.runtime.util.NullOutputStream;
import com.install4j.Install4JApplication;
import com.install4j.JreInfo;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UninstallMode;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.BuildOptions;
import com.install4j.compiler.BuildResult;
import com.install4j.compiler.InstallerCompiler;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.compiler.files.KeyStorePlatform;
import com.install4j.compiler.installer.icons.IconFileWriter;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.windows.JvmLocatorMessages;
import com.install4j.compiler.platform.WindowsSpecificConfigurer;
import com.install4j.config.InstallerType;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.files.FileEntry;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.WindowsInstallerFile;
import com.install4j.msi.MsiUtils;
import com.install4j.msi.MsiWriter;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.ApplicationWithPath;
import com.install4j.runtime.beans.applications.InstallerApplication;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateSource;
import com.install4j.authenticode.NullSigner;
import com.install4j.authenticode.OleFileSigner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;

/**
 * Windows compiler whose two instance fields, the template project and the product code, are
 * filled on first use and reused for the rest of this instance's life.
 */
public class InstallerExeCompiler extends InstallerCompiler {
    /**
     * 2^32 - 1 = 4294967295 bytes, the largest size an unsigned 32-bit value can hold;
     * checkFileSize rejects anything larger. The double result is exact, so the cast to long loses
     * nothing.
     */
    private static final long MAX_FILE_SIZE = (long)(Math.pow(2, 32) - 1);
    private static final String ICON_FILE_NAME = "install4j.ico";
    /**
     * filterLanguageCodes passes only message entries with these integer keys to the MSI writer;
     * every other message id is dropped.
     */
    private static final Set<Integer> ALLOWED_MSI_LANGUAGE_IDS = new HashSet<>(Arrays.asList(20007, 20013));

    /**
     * Holds the value cached by productCode(): null means not computed yet, and an empty string
     * means the media file is not MSI.
     */
    private String productCode;
    /**
     * Filled by getMelmedorProject. buildInstallerFile changes this same object, so every caller
     * sees the changes made by earlier calls.
     */
    private Project melmedorProject;
    /**
     * The installer executable template of the installation's config folder.
     */
    private static final String TEMPLATE_FILE = "winins_template.melmedor";

    public InstallerExeCompiler(WindowsInstallerFile baseConfig, CompilerContext mediaCompiler) {
        super(baseConfig, mediaCompiler);
    }

    @Override
    protected ConfigXmlWriter createInstallerBuilder() throws BuildException {
        return new WindowsSpecificConfigurer(this);
    }

    @Override
    protected void compileLauncher(LauncherConfig launcherConfig, ProgressRange progress,
                                 List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException {
        // Delegates to LauncherBuilder, passing this compiler and its Windows installer config
        // along with the progress range and VM options file names.
        LauncherBuilder.buildLauncher(launcherConfig, progress, this, getInstallerConfig(), vmOptionsFileNames);
    }

    @Override
    public String getInstallerType() {
        return "windows";
    }

    @Override
    public String getPlatformSuffix() {
        // The suffix depends only on the configured architecture.
        return LauncherBuilder.getWindowsPlatformName(getInstallerConfig().getArchitecture());
    }

    public WindowsInstallerFile getInstallerConfig() {
        // The cast works because the base config is the WindowsInstallerFile given to the
        // constructor.
        return (WindowsInstallerFile) super.getBaseConfig();
    }

    @Override
    protected String getBaseName() {
        // For example, the media file name "setup" gives "setup.exe".
        return getMediaFileName() + ".exe";
    }

    @Override
    public BuildResult createInstaller(File destinationDir, Set<String> forbiddenFileNames, ProgressRange progressRange) throws BuildException, InterruptedException, IOException {
        // This branch only logs, then leaves the whole build to the superclass. With msiOnHeap
        // set, the line reads "Creating MSI (On Heap)".
        if (isMsiMedia()) {
            String logLine1 = "Creating MSI";
            if (isMsiOnHeap()) {
                logLine1 += " (On Heap)";
            }
            getLogger().info(logLine1);
        }
        return super.createInstaller(destinationDir, forbiddenFileNames, progressRange);
    }

    @Override
    protected File buildInstallerFile(ProgressRange progressRange, BundleEntry runtimeDirBundleEntry, Set<String> installerLibraries) throws InterruptedException, IOException, BuildException {
        // This local shadows the field of the same name. It is the cached template project, so the
        // settings below go into the shared instance.
        Project melmedorProject = getMelmedorProject();

        ExecutableSettings executableSettings = melmedorProject.getExecutableSettings();
        JreInfo jreInfo = getJreBundle();
        // configureJre runs before the bitness check. A JRE bundle for the wrong architecture
        // therefore fails the build only after it has been configured.
        if (jreInfo != null) {
            configureJre(jreInfo.getFile().getPath(), executableSettings);
            checkJreBitness(jreInfo);
        }
        InstallerApplication installerApplication = getInstallerApplication();
        // With a stderr log, the file name comes from the compiler variable installerStderr. When
        // that variable is unset, the installer application's stderr log path, resolved through
        // the project variables, is used.
        if (installerApplication.isCreateStderrLog()) {
            executableSettings.setRedirectStderr(true);
            executableSettings.setStderrFile(getCompilerContext().getStringVariable("installerStderr", getProjectConfig().getVariables().resolve(installerApplication.getStderrLog())));
        }

        executableSettings.setArchitecture(getInstallerConfig().getArchitecture());

        // The dpiAware variable is parsed with DpiAwareness.fromXMLValue, and JAVA9_PLUS is the
        // default.
        executableSettings.setDpiAwareness(getCompilerContext().getEnumVariable("dpiAware", DpiAwareness.JAVA9_PLUS, DpiAwareness::fromXMLValue));
        // The template's execution level is the fallback, so the installerExecutionLevel variable
        // only overrides it when it names a known level.
        executableSettings.setExecutionLevel(getExecutionLevel(executableSettings.getExecutionLevel(), "installerExecutionLevel"));
        LauncherBuilder.applyVersionInfo(getProjectConfig(), executableSettings, installerApplication);
        LauncherInfo launcherInfo = melmedorProject.getLauncherInfo();
        launcherInfo.setName(getProjectConfig().getApplicationSettings().getFullName(true));
        // The launcher's home directory is the installation directory of the running application,
        // not the output directory.
        launcherInfo.setHomeDir(Install4JApplication.getInstance().getInstallationDirectory().toString());
        launcherInfo.getLanguageSettings().getPrincipalLanguage().setId(getProjectConfig().getApplicationSettings().getLanguageSettings().getPrincipalLanguage().getId());
        launcherInfo.getLanguageSettings().getPrincipalLanguage().setCustomLocalizationFile(getProjectConfig().getApplicationSettings().getLanguageSettings().getPrincipalLanguage().getCustomLocalizationFile(true));
        // These raw lists belong to the template project, so the adds below change its library
        // configuration directly.
        List libraries = melmedorProject.getLibraryFiles().getLibraries();
        List tempLibraries = melmedorProject.getLibraryFiles().getTempLibraries();
        // Walks the runtime directory one level deep. Each subdirectory's direct children become
        // regular libraries, and missing ones are logged and skipped. Top-level files become
        // temporary libraries when their relative path is in installerLibraries, and regular
        // libraries otherwise.
        for (BundleEntry bundleEntry : runtimeDirBundleEntry.getChildren()) {
            if (bundleEntry.isDirectory()) {
                for (BundleEntry runtimeBundleEntry : bundleEntry.getChildren()) {
                    if (runtimeBundleEntry.exists()) {
                        // getPath('\\') builds the entry's path with Windows backslash separators,
                        // which is how the executable refers to it.
                        libraries.add(new LibraryFile.Entry(runtimeBundleEntry.getSourceFile(), runtimeBundleEntry.getPath('\\')));
                    } else {
                        getLogger().warning("Did not find runtime file " + runtimeBundleEntry.getRelativePath() + " with source file " + runtimeBundleEntry.getSourceFile(), "runtimeFileNotFound");
                    }
                }
            } else {
                LibraryFile.Entry libraryFileEntry = new LibraryFile.Entry(bundleEntry.getSourceFile(), bundleEntry.getPath('\\'));
                if (installerLibraries.contains(bundleEntry.getRelativePath())) {
                    tempLibraries.add(libraryFileEntry);
                } else {
                    libraries.add(libraryFileEntry);
                }
            }
        }

        JreSettings jreSettings = melmedorProject.getJreSettings();
        // The default JRE is set before the installer application's arguments are copied into the
        // same JreSettings.
        setDefaultJre(jreSettings);
        jreSettings.setArguments(getInstallerApplication().getArguments());

        // The payload archive is rooted at the JRE settings' root and points at the runtime jar,
        // or at its packed form when packing succeeds.
        ArchiveConfig payloadArchiveConfig = new ArchiveConfig(jreSettings.getRoot());
        File installerPayloadFile = getRuntimeJarFile();
        if (shouldPack(false)) {
            // The packed file is written next to the jar with ".pack" appended, so "runtime.jar"
            // becomes "runtime.jar.pack". A null result from the packer keeps the unpacked jar.
            File packedInstallerPayloadFile = getCompilerContext().getPacker().pack(getRuntimeJarFile(), new File(installerPayloadFile.getAbsolutePath() + ".pack"), getLogger());
            if (packedInstallerPayloadFile != null) {
                installerPayloadFile = packedInstallerPayloadFile;
            }
        }
        payloadArchiveConfig.setArchivePath(installerPayloadFile.getPath());
        List archiveConfigs = jreSettings.getClassPath().getEntries(false);
        // Clearing first leaves the payload archive as the only classpath entry, whatever the
        // melmedor project held before.
        archiveConfigs.clear();
        archiveConfigs.add(payloadArchiveConfig);

        // Project-config paths are applied once all the template settings above have been filled.
        ConfigPathResolver.applyPaths(getProjectConfig(), melmedorProject);

        // Splits the progress for MSI media: building the exe gets 0 to 30 percent, and writing
        // and signing the MSI get 30 to 100 percent. Without a progress range the plain logger is
        // used and signProgressRange stays null, which buildMsi then receives.
        ProgressRange signProgressRange = null;
        BuildLogger buildLogger = getLogger();
        if (progressRange != null) {
            ProgressRange buildProgressRange = progressRange;
            if (isMsiMedia()) {
                buildProgressRange = new ProgressRange(0.0f, 0.3f, progressRange);
                signProgressRange = new ProgressRange(0.3f, 1.0f, progressRange);
            }
            buildLogger = new ProgressReporter(getLogger(), buildProgressRange);
        }

        ProjectConfig projectConfig = getCompilerContext().getProjectConfig();
        // jreFlag is computed once and captured by the anonymous builder below, so all of its
        // overrides see the same value.
        boolean jreFlag = JreInfo.hasJre(getJreBundle());
        // The overrides answer the builder's questions at the moment it asks. Values that come
        // from the compiler context or installer config reflect their state during
        // buildExecutable.
        ExecutableBuilder executableBuilder = new ExecutableBuilder(melmedorProject, jreFlag, buildLogger) {
            @Override
            protected boolean isEmbeddedJreOnly() {
                // Only a 32-bit x86 installer that bundles a JRE is limited to the embedded JRE.
                return jreFlag && InstallerExeCompiler.this.getInstallerConfig().getArchitecture() == Architecture.X86_32;
            }

            @Override
            protected boolean isPreferAppData() {
                return WindowsLauncherCompiler.prefersAppData(InstallerExeCompiler.this.getCompilerContext());
            }

            @Override
            protected boolean isReducePath() {
                return WindowsLauncherCompiler.isReducePath(InstallerExeCompiler.this.getCompilerContext());
            }

            @Override
            protected boolean isIgnoreJavaOptionsEnvVar() {
                return true;
            }

            @Override
            protected boolean isDontTestDirectoryLocations() {
                return false;
            }

            @Override
            protected boolean isNoConsole() {
                return installerApplication.isSuppressProgressDialog();
            }

            @Override
            protected int getExitCodeOffset() {
                // The offset is the integer value of the effective dark mode strategy; buildMsi
                // passes the same value to the MSI writer as the dark mode.
                return InstallerExeCompiler.this.getInstallerConfig().getEffectiveLafSettings().getDarkModeStrategy().getIntValue();
            }

            @Override
            protected boolean shouldIncludeFlag() {
                return installerApplication.isWindowsConsoleExecutable();
            }

            @Override
            protected String getLauncherArguments() {
                // Add-on installers use the add-on app id and every other type uses the
                // application id. For example, the id "1234" gives "allinstdirs1234".
                if (projectConfig.getInstallerGuiConfig().getInstallerType() == InstallerType.ADD_ON) {
                    return "allinstdirs" + projectConfig.getInstallerGuiConfig().getAddOnAppId(true);
                } else {
                    return "allinstdirs" + projectConfig.getApplicationSettings().getApplicationId(true);
                }
            }

            @Override
            protected boolean isCustomFlagSet() {
                return InstallerExeCompiler.this.getInstallerConfig().isVerifyIntegrity();
            }

            @Override
            protected boolean isAdminRequired() {
                // Reads the level set from installerExecutionLevel earlier in buildInstallerFile,
                // because this runs during the build.
                return melmedorProject.getExecutableSettings().getExecutionLevel() == ExecutionLevel.REQUIRE_ADMINISTRATOR;
            }

            @Override
            protected FileLocation.FileMatcher getResourceProvider() {
                return runtimeDirBundleEntry;
            }

            @Override
            protected boolean isRuntimeBundled() {
                // The winShowLocate variable overrides this answer, and it defaults to whether a
                // JRE is bundled.
                return InstallerExeCompiler.this.getCompilerContext().getBooleanVariable("winShowLocate", jreFlag);
            }

            @Override
            protected boolean hasAdditionalFlags() {
                return InstallerExeCompiler.this.getCompilerContext().forcesPerMonitorDpi();
            }

            @Override
            protected boolean isLegacyManifest() {
                return InstallerExeCompiler.this.getCompilerContext().forcesNoPerMonitorDpi();
            }

            @Override
            protected boolean isCompressionEnabled() {
                return InstallerExeCompiler.this.isCompressionEnabled();
            }
        };
        executableBuilder.setSilent(true);

        // The product's full name serves as the property file name in every language's locator
        // messages.
        final String installerPropertyFileName = projectConfig.getApplicationSettings().getFullName(true);
        // Principal-language messages go in as config strings, and each additional language goes
        // in under its language info. buildMsi later reads both back through getConfigStrings and
        // getLanguageStrings.
        executableBuilder.setConfigStrings(new JvmLocatorMessages(getLanguageSettings().getResourceBundle(), installerPropertyFileName).getMessages());
        for (Language language : getProjectConfig().getApplicationSettings().getLanguageSettings().getAdditionalLanguages()) {
            executableBuilder.addLanguageStrings(language.getLanguageInfo(),
                    new JvmLocatorMessages(language.getResourceBundle(), installerPropertyFileName).getMessages());
        }

        // If prepareInstallerIcon did not register "installer.ico", or its source file is missing,
        // the template's icon setting stays.
        BundleEntry iconBundleEntry = getInstallerResources().findEntry("installer.ico");
        if (iconBundleEntry != null && iconBundleEntry.exists()) {
            executableSettings.setIconFile(iconBundleEntry.getSourceFile().getAbsolutePath());
        }

        File installerFile = new File(getOutputDir(), getMediaFileName() + ".exe");
        // The second argument is an "installer" directory inside the output directory.
        executableBuilder.buildExecutable(installerFile, new File(getOutputDir(), "installer"));
        // The size is checked before signing and again after it, because signing can enlarge the
        // file past the limit.
        checkFileSize(installerFile);

        LauncherBuilder.signExecutable(installerFile, this);

        checkFileSize(installerFile);

        if (isMsiMedia()) {
            // For MSI media the returned file, and any checksum computed below, refer to the .msi
            // and not to the signed exe.
            installerFile = buildMsi(installerFile, executableBuilder, installerApplication, signProgressRange);
        }

        if (getProjectConfig().getApplicationSettings().isCreateChecksums()) {
            // The file is read once through chained digest streams, and the bytes are thrown away.
            // SHA-256 updates only when SHA-256 sums are wanted. An MD5 stream is wrapped around
            // it only when MD5 sums are wanted, so one pass feeds both inherited digests.
            try (DigestInputStream inputStream = new DigestInputStream(new BufferedInputStream(new FileInputStream(installerFile)), sha256Digest)) {
                inputStream.on(getCompilerContext().shouldWriteSha256Sums());
                DigestInputStream digestInputStream = inputStream;
                if (getCompilerContext().shouldWriteMd5Sums()) {
                    digestInputStream = new DigestInputStream(digestInputStream, md5Digest);
                }
                StreamUtils.copy(digestInputStream, new NullOutputStream());
            }
        }

        return installerFile;
    }

    /**
     * Matches substrings of the JRE file name against the media architecture. For example, a name
     * containing "aarch64" fails for X86_32 and X86_64 media, and an architecture not listed here
     * is not checked.
     */
    private void checkJreBitness(JreInfo jreInfo) throws BuildException {
        String jrePlatformName = jreInfo.getFile().getName();
        switch (getInstallerConfig().getArchitecture()) {
            case X86_32:
                if (jrePlatformName.contains("x64") || jrePlatformName.contains("amd64") || jrePlatformName.contains("arm64") || jrePlatformName.contains("aarch64")) {
                    throw new BuildException("Cannot bundle a 64-bit JRE with a 32-bit media file.");
                }
                break;
            case X86_64:
                if (jrePlatformName.contains("x86")) {
                    throw new BuildException("Cannot bundle a 32-bit JRE with a 64-bit media file.");
                } else if (jrePlatformName.contains("arm64") || jrePlatformName.contains("aarch64")) {
                    throw new BuildException("Cannot bundle an arm JRE with an x86 media file.");
                }
                break;
            case ARM64:
                if (jrePlatformName.contains("x86") || jrePlatformName.contains("x64") || jrePlatformName.contains("amd64")) {
                    throw new BuildException("Cannot bundle a x86 JRE with an arm media file.");
                }
                break;
        }
    }

    private boolean isMsiMedia() {
        return getInstallerConfig().isMsi();
    }

    /**
     * Writes the MSI from the architecture-specific template in the installation directory. The
     * msiParallel and msiOnHeap variables set the writer's mode, and the exe is embedded as the
     * installer.
     */
    private File buildMsi(File exeFile, ExecutableBuilder executableBuilder, InstallerApplication installerApplication, ProgressRange progressRange) throws IOException, BuildException {
        MediaCompiler mediaCompiler = getCompilerContext();
        File installDir = Install4JApplication.getInstance().getInstallationDirectory();
        String productName = getProjectConfig().getApplicationSettings().getFullName(true);

        MsiWriter msiWriter = new MsiWriter(new File(installDir, "template.msi" + getInstallerConfig().getArchitecture().getFileSuffix()), mediaCompiler.getBooleanVariable("msiParallel", false), isMsiOnHeap());
        File iconFile = executableBuilder.getWrittenIconFile();
        // Falls back to the default icon in the installation directory when the builder wrote no
        // icon file.
        if (iconFile == null) {
            iconFile = new File(installDir, ICON_FILE_NAME);
        }
        msiWriter.setIconFile(iconFile);
        String manufacturer = getProjectConfig().getApplicationSettings().getPublisher(true);
        // An empty publisher stops the build before any MSI is written.
        if (manufacturer.isEmpty()) {
            throw new BuildException("For MSI media files a publisher must be specified in General Settings -> Application Info");
        }
        msiWriter.setManufacturer(manufacturer);
        msiWriter.setProductName(productName);
        String msiComments = executableBuilder.getLauncherConfig().getExecutableSettings().getVersionInfo().getComments(true);
        // Empty version-info comments fall back to the product name.
        if (msiComments.isEmpty()) {
            msiComments = productName;
        }
        msiWriter.setComments(msiComments);
        msiWriter.setSeed(getProjectConfig().getApplicationSettings().getApplicationId(true));
        // The project version is normalized before the MSI writer gets it.
        msiWriter.setVersion(VersionValidator.normalizeVersion(getProjectConfig().getApplicationSettings().getVersion(true)));
        msiWriter.setInstallerName(exeFile.getName());
        // Only filtered message strings reach the MSI. A false return from addLanguage means the
        // language code was already added, which logs a warning instead of failing.
        msiWriter.addLanguage(getLanguageSettings().getId(), filterLanguageCodes(executableBuilder.getConfigStrings()));
        Map<String, Map<Integer, String>> languageStrings = executableBuilder.getLanguageStrings();
        if (languageStrings != null) {
            for (Map.Entry<String, Map<Integer, String>> entry : languageStrings.entrySet()) {
                if (!msiWriter.addLanguage(entry.getKey(), filterLanguageCodes(entry.getValue()))) {
                    getLogger().warning("The language with code \"" + entry.getKey() + "\" is contained multiple times in the configuration.", "msiLanguageCodeMultipleTimes");
                }
            }
        }
        msiWriter.setDialogSuppressed(installerApplication.isSuppressProgressDialog());
        msiWriter.setDarkMode(getInstallerConfig().getEffectiveLafSettings().getDarkModeStrategy().getIntValue());
        // Uses the cached product code, so the code is fixed for the life of this compiler.
        msiWriter.setProductCode(productCode());
        msiWriter.setScope(getInstallerConfig().getMsiScope());
        msiWriter.setExecutableFile(exeFile);
        // The code page comes from the msiCodePage variable and defaults to 1252.
        msiWriter.setCodePage(mediaCompiler.getIntVariable("msiCodePage", 1252));
        msiWriter.setVersionInProductCode(mediaCompiler.getBooleanVariable("msiVersionedUpgradeCode", false));
        msiWriter.setVersionOverride(mediaCompiler.getStringVariable("msiUpgradeCode", null));

        File msiFile = new File(getOutputDir(), getMediaFileName() + ".msi");

        // With a signer, writing gets 0 to 80 percent and signing 80 to 100 percent. Without one,
        // writing gets the whole range, or a standalone range from 0 to 100 with no parent when no
        // range was passed in.
        ProgressRange signProgressRange = null;
        CertificateSource signer = mediaCompiler.getKeyStore(KeyStorePlatform.WINDOWS, getLogger());
        ProgressRange buidProgressRange;
        if (signer != null) {
            buidProgressRange = new ProgressRange(0, 0.8f, progressRange);
            signProgressRange = new ProgressRange(0.8f, 1.0f, progressRange);
        } else {
            buidProgressRange = progressRange != null ? progressRange : new ProgressRange(0, 100, null);
        }

        getLogger().info("Generating MSI");
        // The progress listener is sized by the exe's length, since the exe is the bulk of what
        // the writer copies.
        msiWriter.write(msiFile, mediaCompiler.newProgressListener(exeFile.length(), getLogger(), buidProgressRange));

        if (signer != null) {
            getLogger().info("Signing MSI");
            // A NullSigner hands signing to LauncherBuilder.signWithCodeSigning. Any other
            // certificate source signs the OLE file directly with the digest, timestamp and
            // certificate options read from the compiler context.
            if (signer instanceof NullSigner) {
                LauncherBuilder.signWithCodeSigning(msiFile, this);
            } else {
                try {
                    OleFileSigner oleFileSigner = new OleFileSigner(signer, LauncherBuilder.getDigestAlgorithm(mediaCompiler),
                            LauncherBuilder.isCommercialSigning(mediaCompiler), LauncherBuilder.createTimestampSigner(mediaCompiler),
                            getLogger(), LauncherBuilder.isAllowAllCertificates(mediaCompiler));
                    MediaCompiler.CompressionProgress progress = mediaCompiler.newProgressListener(msiFile.length(), getLogger(), signProgressRange);
                    // The writer stays locked while the file is signed, and the finally block
                    // releases the lock even when signing throws.
                    msiWriter.lock();
                    try {
                        // The signature description comes from the msiDescription variable and
                        // defaults to the product's full name.
                        oleFileSigner.signFile(msiFile, mediaCompiler.getStringVariable("msiDescription", getProjectConfig().getApplicationSettings().getFullName(true)), isMsiOnHeap(), getLogger(), progress::progressPerformed);
                    } finally {
                        msiWriter.unlock();
                    }
                    // Marks the sign range as 100 percent done once signing returns.
                    getLogger().progress(null, signProgressRange.getProgress(100.0F));
                } catch (CertificateAccessException e) {
                    throw new BuildException(e);
                }
            }
        }

        return msiFile;
    }

    private boolean isMsiOnHeap() {
        return getCompilerContext().getBooleanVariable("msiOnHeap", false);
    }

    private static Map<Integer, String> filterLanguageCodes(Map<Integer, String> languageStrings) {
        // Builds a new map that keeps only the allowed keys. An input with none of them gives an
        // empty map.
        return languageStrings.entrySet().stream().filter(e -> ALLOWED_MSI_LANGUAGE_IDS.contains(e.getKey()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private UUID createProductCodeUuid() {
        WindowsInstallerFile installerFile = getInstallerConfig();
        // BUILD gives a new random UUID each time this runs. VERSION derives the UUID from the
        // application id and version through MsiUtils, so equal inputs give equal codes. CUSTOM
        // parses the configured string, and UUID.fromString throws IllegalArgumentException when
        // that string is malformed.
        UUID uuid = switch (installerFile.getMsiProductIdType()) {
            case BUILD -> {
                yield UUID.randomUUID();
            }
            case VERSION -> {
                yield MsiUtils.productCode(getProjectConfig().getApplicationSettings().getApplicationId(true), getProjectConfig().getApplicationSettings().getVersion(true));
            }
            case CUSTOM -> {
                String uuidString = stripBraces(installerFile.getMsiCustomProductId(true));
                yield UUID.fromString(uuidString);
            }
        };
        return uuid;
    }

    /**
     * Trims whitespace, then removes at most one leading "{" and one trailing "}", each on its
     * own. For example, " {0a1b2c3d-0000-0000-0000-000000000000} " becomes the bare 36-character
     * form.
     */
    private static String stripBraces(String uuidString) {
        String s = uuidString.trim();
        if (s.startsWith("{")) {
            s = s.substring(1);
        }

        if (s.endsWith("}")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private static void checkFileSize(File installerFile) throws BuildException {
        // Uses a strict greater-than, so a file of exactly MAX_FILE_SIZE bytes passes.
        if (installerFile.length() > MAX_FILE_SIZE) {
            throw new BuildException("Executable file is larger than 4 GB and cannot be read by Windows. Please use external data files.");
        }
    }

    private String resolvePath(String propertyFileName) {
        return getProjectConfig().getPathResolver().resolve(propertyFileName);
    }

    /**
     * Chooses the installer icon and always registers it as "installer.ico". The default is the
     * bundled icon file. With a custom icon, a non-blank .ico path is resolved against the
     * application config and used. Otherwise, if image files are present, an icon is generated
     * into a temp file in the output directory; without images the default stays.
     */
    private void prepareInstallerIcon() throws IOException {
        ApplicationConfig applicationConfig = getCompilerContext().getProjectConfig().getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL);
        InstallerApplication installerApplication = (InstallerApplication) applicationConfig.getOrInstantiateBean();
        File inputFile = MediaCompiler.resolveInstallerFile(ICON_FILE_NAME);
        if (installerApplication.isUseCustomIcon()) {
            if (!applicationConfig.getCustomIcoFile(true).trim().isEmpty()) {
                String absolutePath = PathUtils.resolveFile(applicationConfig.getCustomIcoFile(true), applicationConfig).getAbsolutePath();
                getLogger().info("Using custom installer icon: " + absolutePath);
                inputFile = new File(absolutePath);
            } else {
                getLogger().info("Generating custom installer icon");
                List<File> iconImageFiles = FileListUtils.resolveFileList(installerApplication.getCustomIconImageFiles(), applicationConfig);
                if (LauncherBuilder.hasIconImages(iconImageFiles, getLogger())) {
                    inputFile = File.createTempFile("inst", ".ico", getOutputDir());
                    IconFileWriter.write(inputFile, iconImageFiles);
                }
            }
        }
        getInstallerResources().addFile("installer.ico", inputFile);
    }

    @Override
    protected void addInstallerFiles(BundleEntry runtimeDirBundleEntry) throws IOException {
        // Only REGULAR installers get the Windows launcher libraries for the media architecture in
        // the runtime's ".install4j" directory. Each is always overwritten and removed on
        // uninstall only if it was created.
        if (getCompilerContext().getProjectConfig().getInstallerGuiConfig().getInstallerType() == InstallerType.REGULAR) {
            BundleEntry melmedorDir = getRuntimeRoot().getDirectory(".install4j");
            for (LauncherBuilder.LauncherLibrary launcherLibrary : LauncherBuilder.getWindowsLibraries(getInstallerConfig().getArchitecture())) {
                melmedorDir.addFile(launcherLibrary.getName(), launcherLibrary.getFile())
                        .setFileEntry(new FileEntry(getProjectConfig(), OverwriteMode.ALWAYS, UninstallMode.IF_CREATED));
            }
        }
        // The icon is prepared for every installer type, and buildInstallerFile depends on this
        // entry.
        prepareInstallerIcon();
    }

    /**
     * Returns the level whose XML value equals the compiler variable. A missing or unknown value
     * falls back to existingExecutionLevel, or to AS_INVOKER when that is null. For example, an
     * unknown value with a null existing level gives AS_INVOKER.
     */
    private ExecutionLevel getExecutionLevel(ExecutionLevel existingExecutionLevel, String optionPrefix) {
        String value = getCompilerContext().getStringVariable(optionPrefix, null);
        if (value != null) {
            for (ExecutionLevel executionLevel : ExecutionLevel.values()) {
                if (executionLevel.getXMLValue().equals(value)) {
                    return executionLevel;
                }
            }
        }
        return existingExecutionLevel == null ? ExecutionLevel.AS_INVOKER : existingExecutionLevel;
    }

    @Override
    public LauncherConfig getUninstallerConfig() throws IOException {
        // Unlike the installer, the uninstaller's fallback level is always AS_INVOKER, whatever
        // the superclass config held. Version info comes from the uninstall application bean.
        LauncherConfig uninstallerConfig = super.getUninstallerConfig();
        ExecutableSettings settings = uninstallerConfig.getSettings().getExecutableSettings();
        settings.setExecutionLevel(getExecutionLevel(ExecutionLevel.AS_INVOKER, "uninstallerExecutionLevel"));
        LauncherBuilder.applyVersionInfo(getProjectConfig(), settings, (Application) getProjectConfig().getInstallerGuiConfig().findApplicationByType(BeanMode.UNINSTALL).getOrInstantiateBean());
        return uninstallerConfig;
    }

    /**
     * The settings of the installer executable, read from the installer template of the
     * installation's config folder once per media file.
     */
    private Project getMelmedorProject() throws BuildException {
        // A failed read wraps the error in a BuildException and leaves the field null, so the next
        // call reads the template again. After a successful read, the executable name becomes the
        // media file name, and single-instance comes from INSTALLER_SINGLE_INSTANCE_PROPERTY with
        // true as the default.
        if (melmedorProject == null) {
            try {
                melmedorProject = Project.readProject(CompilerContext.getTemplateFile(TEMPLATE_FILE).getAbsolutePath(), new ProjectOptions());
            } catch (IOException | JDOMException e) {
                throw new BuildException(e);
            }
            ExecutableSettings executableSettings = melmedorProject.getExecutableSettings();
            executableSettings.setExecutableName(getMediaFileName());
            executableSettings.setSingleInstance(getCompilerContext().getBooleanVariable(INSTALLER_SINGLE_INSTANCE_PROPERTY, true));
        }
        return melmedorProject;
    }

    /**
     * The installer runtime is packed with Pack200 only in a full build that packs the media
     * file, unless the system property install4j.copy is set.
     */
    private boolean shouldPack(boolean allowLazyWriteDirClean) {
        BuildOptions options = getCompilerContext().getOptions();
        // All five conditions must hold: not a test-installer build, segmentable media, not a fast
        // build, not a debug build, and the copy system property unset.
        return options.getMode() != BuildMode.TEST_INSTALLER && isSegmentable() && !options.isFast() && !options.isDebug() && System.getProperty("install4j.copy") == null;
    }

    @Override
    protected LauncherConfig createLauncherConfig(ApplicationConfig applicationConfig) throws IOException {
        LauncherConfig launcherConfig = super.createLauncherConfig(applicationConfig);
        // The superclass builds the launcher config, and LauncherBuilder then adds its
        // Windows-specific custom application settings.
        LauncherBuilder.configureCustomApplication(getCompilerContext(), applicationConfig, launcherConfig);
        return launcherConfig;
    }

    @Override
    protected @NotNull ExecutableType getLauncherType(ApplicationWithPath applicationWithPath) {
        return LauncherBuilder.getExecutableType(applicationWithPath);
    }

    @Override
    public String mapFileName(String name) {
        // Every mapped name gets ".exe" appended, for example "launcher" becomes "launcher.exe".
        return name + ".exe";
    }

    @Override
    protected Bitness getBitness() {
        // The bitness follows from the configured architecture alone.
        return LauncherBuilder.getBitness(getInstallerConfig().getArchitecture());
    }

    /**
     * Computed once per instance. With the BUILD type, the first random UUID is kept, so every
     * later call in the same build returns the same code. Non-MSI media get an empty string.
     */
    public String productCode() {
        if (productCode == null) {
            if (isMsiMedia()) {
                productCode = MsiUtils.formatGuid(createProductCodeUuid());
            } else {
                productCode = "";
            }
        }
        return productCode;
    }

    @Override
    public String getPathSeparator() {
        // Windows conventions: backslash between path parts and semicolon between class path
        // entries.
        return "\\";
    }

    @Override
    public String getClassPathSeparator() {
        return ";";
    }

    @Override
    public @NotNull String getArchitectureId() {
        return getInstallerConfig().getArchitecture().getId();
    }

    @Override
    public boolean isRelocatable() {
        return false;
    }

    @Override
    public boolean isMultiUser() {
        return false;
    }

    @Override
    protected String defaultVmOptions() {
        String jvmArgs = super.defaultVmOptions();
        // Appends an --add-opens for the Windows AWT package to the inherited defaults. The
        // leading space separates it from the options before it.
        jvmArgs += " --add-opens java.desktop/sun.awt.windows=ALL-UNNAMED";
        return jvmArgs;
    }

    protected AbstractArchiveStream.EntryProcessor createLauncher() throws BuildException {
        // The returned callback comes from LauncherBuilder and is built with this compiler.
        return LauncherBuilder.createSigningCallback(this);
    }

    @Override
    public MediaFileSettings getBaseConfig() {
        // getBaseConfig and getConfigView both return the same WindowsInstallerFile, seen through
        // different types.
        return getInstallerConfig();
    }

    @Override
    public MediaInstallerConfig getConfigView() {
        return getInstallerConfig();
    }
}
