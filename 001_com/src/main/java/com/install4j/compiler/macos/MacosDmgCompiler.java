/*
 * Builds a macOS installer image. An installer app bundle is assembled around a generated launcher
 * that runs the installer runtime, then signed when a key is available or ad hoc signing is
 * enabled. The bundle, the project files and extra DMG files are written into an HFS disk image,
 * an ISO-style image or a gzip tar, chosen by the compiler context's installer type.
 * buildInstallerFile carries the whole path. It creates the launcher configuration, builds the
 * bundle tree, applies signing options to the file list, signs, opens the output with checksum
 * digests, writes the entries, and finally records the bundle identifier as outputId.
 * createInstaller sets signingEnabled first, createdFiles feeds the excluding filter of the
 * default options, and signature is filled only when signing happens.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.io.FileUtil;
import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.melmedor.config.Project;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.JreSettings;
import com.install4j.Install4JApplication;
import com.install4j.JreBundle;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ArchiveWriter;
import com.install4j.archive.IconFile;
import com.install4j.archive.image.compression.CompressionType;
import com.install4j.stream.dmg.hfs.CatalogWriter;
import com.install4j.dmg.iso.DmgWriter;
import com.install4j.stream.tar.TarArchiveWriter;
import com.install4j.compiler.BuildResult;
import com.install4j.compiler.InstallerCompiler;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ComponentSegmenter;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.compiler.files.ArchiveEntryWriter;
import com.install4j.compiler.files.FileModeProvider;
import com.install4j.config.ProjectSettings;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.entries.ArchiveType;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.config.installer.macos.MacOsDmgFile;
import com.install4j.config.entries.Architecture;
import com.install4j.runtime.beans.applications.InstallerApplication;
import com.install4j.stream.TarReader;
import com.install4j.codesign.apple.EntitlementSigner;
import com.install4j.codesign.apple.KeyHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MacosDmgCompiler extends InstallerCompiler implements MacBuildContext {

    /**
     * Default icon in the resource directory's macos folder, used when no custom icon is
     * configured or when custom images are missing.
     */
    private final static String INSTALL_ICON_NAME = "install.icns";
    /**
     * File written in the output directory when the icon is assembled from custom image files.
     */
    private final static String CUSTOM_ICON_NAME = "custom_installer.icns";

    /**
     * Ensures the message bundles are copied only for the first GUI launcher.
     */
    private boolean guiIconWritten = false;

    /**
     * Normalized files registered through addCreatedFile, passed to the excluding filter each time
     * getArchiveOptions runs.
     */
    private final Set<File> createdFiles = new HashSet<>();

    /**
     * Null until buildInstallerFile finishes writing the image.
     */
    private String outputId;

    /**
     * Stays true until createInstaller replaces it with the notarization setting.
     */
    private boolean signingEnabled = true;

    /**
     * Created with an empty prefix, matching the empty path that writeArchive passes to
     * addJreEntries.
     */
    protected final MacBundleSupport bundleSupport = new MacBundleSupport(this, "");

    /**
     * The signed bundle's result path, set only when the installer bundle is signed; otherwise
     * null.
     */
    private String signature;

    /**
     * Built from the launcher configurations once all launchers are ready.
     */
    private ComponentSegmenter segmenter;

    protected MacosDmgCompiler(MacOsDmgFile dmgConfig, CompilerContext mediaCompiler) {
        super(dmgConfig, mediaCompiler);
    }

    public MacOsDmgFile getDmgConfig() {
        return (MacOsDmgFile) super.getBaseConfig();
    }

    @Nullable
    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    protected void prepareOutputDir(File outputDir) throws IOException, BuildException {
        bundleSupport.record(outputDir);
    }

    protected void addCreatedFile(@NotNull File file) {
        createdFiles.add(FileUtil.normalize(file));
    }

    @Override
    protected void onLauncherCompiling(LauncherConfig launcherConfig) throws IOException {
        if (launcherConfig.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI) {
            if (!guiIconWritten) {
                guiIconWritten = true;
                MacAppBundleBuilder.copyMessageBundles(getRootEntry().getOrCreateChild(".install4j"), getCompilerContext().getProject().getApplicationSettings().getLanguageSettings(),
                        getCompilerContext().hasCustomUiBundle(), getOutputDir());
            }
        }
    }

    @Override
    public BuildResult createInstaller(File destinationDir, Set<String> forbiddenFileNames, ProgressRange progressMonitor) throws BuildException, InterruptedException, IOException {
        // Assigned before the superclass build so isSigned sees the notarization setting
        // throughout.
        signingEnabled = MacBundleBuilder.isNotarizationEnabled(getCompilerContext());
        return super.createInstaller(destinationDir, forbiddenFileNames, progressMonitor);
    }

    @Override
    protected File buildInstallerFile(ProgressRange progressMonitor, BundleEntry fileList, Set<String> targetsWithLauncher) throws InterruptedException, IOException, BuildException {
        MacOsDmgFile dmgConfig = getDmgConfig();

        // specializedTree holds the app bundle skeleton and runtime jar. fileList holds the
        // payload, later written under the bundle's resources path.
        BundleEntry specializedTree = BundleEntry.create(this);

        LauncherConfig uninstallerLauncherConfig = createUninstallerLauncher();
        ExecutableSettings executableSettings = uninstallerLauncherConfig.getSettings().getExecutableSettings();
        JreBundle jreBundle = getJreBundle();
        // The launcher is pointed at a bundled JRE only when one exists; otherwise its JRE
        // settings stay as set in createUninstallerLauncher.
        if (jreBundle != null) {
            configureJre(jreBundle.getBundlePath(), executableSettings);
        }

        // The bundle path is resolved through the project's path resolver. The bundle name is
        // resolved separately from the same configuration.
        String appBundlePath = resolvePath(dmgConfig.getInstallerName(true));
        String bundleName = dmgConfig.resolveInstallerName(true, false);

        MacAppBundleBuilder appBuilder = new MacAppBundleBuilder(appBundlePath, bundleName,
                MacAppBundleBuilder.BundleType.INSTALLER, uninstallerLauncherConfig, this, MacBundleKind.INSTALLER);

        // A null key holder means the bundle is left unsigned unless ad hoc signing is enabled.
        KeyHolder keyHolder = getCompilerContext().getNotarizer(getDmgConfig(), getLogger());

        appBuilder.setInitialProgress(getInstallerApplication().isSuppressProgressDialog());
        appBuilder.build(specializedTree, fileList);
        // Adds the runtime jar to the bundle tree, not to the payload.
        specializedTree.addEntry("i4jruntime.jar", getRuntimeJarFile());

        // all entries of the installer bundle are written with mode 0777
        FileModeProvider modeProvider = new FileModeProvider() {
            @Override
            public int getMode(BundleEntry e) {
                return 0777;
            }
        };
        // Entry names treated as executables for signing: install4j plus each Mac library file's
        // name. The predicate below tests only the entry name, not its path.
        Set<String> linkedFiles = new HashSet<>();
        linkedFiles.add("install4j");
        linkedFiles.addAll(MacBundleBuilder.getMacLibraryFiles().stream().map(File::getName).toList());
        // The excluding set holds just the app's own executable, normalized the same way as
        // createdFiles.
        Predicate<IconFile> executableFiles = MacBundleBuilder.createExcludingFilter(getCompilerContext(), null, Collections.singleton(FileUtil.normalize(appBuilder.getExecutableFile())));
        Predicate<IconFile> codeSignerFilter = MacBundleBuilder.createFilter(getCompilerContext(), null);
        // The first predicate needs both the code-signer filter and a *.jar pattern match. The
        // second accepts entries passing the excluding filter or carrying one of the linked names.
        ArchiveEntryHooks.EntryProcessor archiveOptions =
                MacBundleBuilder.createCodeSigner(this, e -> codeSignerFilter.test(e) && MacBundleBuilder.matchesFilter(getCompilerContext(), null, List.of("*.jar"), e),
                e -> executableFiles.test(e) || linkedFiles.contains(e.getName()));

        // The options are applied only when createCodeSigner returns a processor; otherwise the
        // file list is written without them.
        if (archiveOptions != null) {
            ArchiveEntryWriter.applyOptions(archiveOptions, modeProvider, fileList);
        }

        // Signing happens before the image is opened, so the sealed resources cover the payload as
        // it will be written.
        if (keyHolder != null || MacBundleBuilder.isAdhocSigning(getCompilerContext())) {
            getLogger().info("Signing installer" + (keyHolder == null ? " (adhoc)" : ""));
            EntitlementSigner content = MacBundleBuilder.createBundleContent(appBuilder);
            // Seals the payload under Resources/app, the subtree where it is later placed inside
            // the bundle.
            content.addSealedResource(fileList, "Resources/app", EntitlementSigner.Mode.BOTH);
            appBuilder.sign(keyHolder, content, false);
            signature = appBuilder.getResultPath();
        }

        String installerType = MacBundleBuilder.getInstallerType(getCompilerContext());
        // Only tgz changes the extension. An iso installer type still yields a .dmg file, written
        // by DmgWriter below.
        boolean useTgz = installerType.equals("tgz");
        File image = new File(getOutputDir(), getMediaFileName() + (useTgz ? ".tgz" : ".dmg"));
        // checksums are computed while the image is written
        DigestOutputStream filteredOut = new DigestOutputStream(new BufferedOutputStream(new FileOutputStream(image)), sha256Digest);
        // The SHA-256 digest is always in the chain but only updates while turned on, so the bytes
        // pass through unchanged when SHA-256 sums are not wanted.
        filteredOut.on(getCompilerContext().shouldWriteSha256Sums());
        if (getCompilerContext().shouldWriteMd5Sums()) {
            // The MD5 stream wraps the SHA-256 stream, so both digests see the same bytes.
            DigestOutputStream md5Filter = new DigestOutputStream(filteredOut, md5Digest);
            filteredOut = md5Filter;
        }
        // The finally block closes the outermost stream, which closes the whole chain down to the
        // file even when writing fails.
        try {
            ProjectSettings settings = getProjectConfig().getApplicationSettings();
            ArchiveWriter out;
            if (installerType.equals("iso")) {
                out = new DmgWriter(filteredOut, settings.getShortName(true), new ProgressCalculator(0, 1, progressMonitor), getCompilerContext().getArchiveOptions(), getProgressListener());
            } else if (useTgz) {
                // Gzip sits between the tar writer and the digest chain, so the checksums cover
                // the compressed .tgz bytes.
                out = new TarArchiveWriter(new GZIPOutputStream(filteredOut), new ProgressCalculator(0, 1, progressMonitor), getCompilerContext(), getProgressListener(), false);
            } else {
                boolean dmgCompressionDisabled = getCompilerContext().getOptions().isDmgCompressionDisabled();
                // Warns only when the configuration asked for compression that the compiler
                // options have turned off.
                if (dmgCompressionDisabled && dmgConfig.isCompressDmg()) {
                    getLogger().warning("DMG compression has been disabled.", "dmgCompressionDisabled");
                }
                out = new CatalogWriter(filteredOut, dmgConfig.getVolumeName(true),
                        MacBundleBuilder.getVolumeId(this), MacBundleBuilder.usesApplePartitionMap(getCompilerContext()),
                        !dmgCompressionDisabled && dmgConfig.isCompressDmg() ? CompressionType.ZLIB : CompressionType.NONE,
                        new ProgressCalculator(0, 1, progressMonitor), getCompilerContext(), getProgressListener(),
                        MacBundleBuilder.createDmgSigner(keyHolder, getMediaFileName(), this)
                );
            }
            // A fixed timestamp gives every entry the build time.
            out.setFixedTime(getCompilerContext().getBuildTime());
            // Order matters. The bundle tree goes at the root, then the resources directory entry
            // with mode 0777, then the payload inside that directory.
            ArchiveEntryWriter.writeEntries(out, specializedTree, "", true, modeProvider, getCompilerContext(), '/', getOutputDir(), false);
            out.addEntry(new IconFile(appBuilder.getAppResourcesPath(), 0777, getOutputDir()));
            ArchiveEntryWriter.writeEntries(out, fileList, appBuilder.getAppResourcesPath(), true, modeProvider, getCompilerContext(), '/', getOutputDir(), false);

            // Extra DMG files are added through the same writer. Anything other than tgz,
            // including iso, is passed as the DMG archive type.
            MacBundleBuilder.addBundleFiles(dmgConfig.getDmgFiles(), this, out, useTgz ? ArchiveType.TGZ : ArchiveType.DMG, true);

            // finish completes the archive structure before the finally block closes the stream.
            out.finish();
        } finally {
            filteredOut.close();
        }

        // Set only after the image has been written; a failure above leaves it unchanged.
        outputId = appBuilder.getBundleIdentifier();

        return image;
    }

    /**
     * Builds the launcher for the bundle's executable. It is bundled, runs from its own directory,
     * starts the installer runtime's main class with the installer application's arguments, and
     * requires the project's effective minimum Java version. The Info.plist content, entitlements
     * and icon come from the project's install-mode application configuration.
     */
    private LauncherConfig createUninstallerLauncher() throws IOException {
        LauncherConfig uninstallerLauncherConfig = new LauncherConfig(getProjectConfig());
        Project executableConfig = uninstallerLauncherConfig.getSettings();
        ExecutableSettings executableSettings = executableConfig.getExecutableSettings();

        executableSettings.setBundled(true);
        executableSettings.setWorkingDirectory(".");
        JreSettings jreSettings = executableConfig.getJreSettings();
        jreSettings.setMainClass("com.install4j.runtime.installer.Installer");
        setDefaultJre(jreSettings);
        jreSettings.setArguments(getInstallerApplication().getArguments());
        jreSettings.setMinVersion(getProjectConfig().getApplicationSettings().getEffectiveJavaMinVersion());

        ApplicationConfig initialConfig = getCompilerContext().getProject().getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL);

        uninstallerLauncherConfig.getInfoPlist().setContent(initialConfig.getInfoPlist().getContent(false));

        String entitlementsFile = initialConfig.getMacEntitlementsFile(true);
        uninstallerLauncherConfig.setMacEntitlementsFile(entitlementsFile);
        // The entitlements flag is enabled only for a non-null, non-empty path; an empty path
        // leaves it unset.
        if (entitlementsFile != null && !entitlementsFile.isEmpty()) {
            uninstallerLauncherConfig.setAddMacEntitlements(true);
        }

        uninstallerLauncherConfig.setIcnsFile(getInstallerIcon(initialConfig).getAbsolutePath());

        executableSettings.setEnabled(true);

        return uninstallerLauncherConfig;
    }

    @NotNull
    private File getInstallerIcon(ApplicationConfig initialConfig) throws IOException {
        InstallerApplication installer = (InstallerApplication) initialConfig.getOrInstantiateBean();

        File resourceDir = Install4JApplication.getInstance().getResourceDir();
        if (installer.isUseCustomIcon()) {
            if (!initialConfig.getCustomIcnsFile(true).trim().isEmpty()) {
                return PathUtils.resolve(initialConfig.getCustomIcnsFile(true), initialConfig);
            }
            List<File> imageFiles = FileListUtils.resolveFileList(installer.getCustomIconImageFiles(), initialConfig);
            if (!imageFiles.isEmpty()) {
                // The generated icon goes into the output directory under a fixed name, so a
                // second call overwrites it.
                File iconFile = new File(getOutputDir(), CUSTOM_ICON_NAME);
                MacBundleBuilder.addIcons(iconFile, imageFiles, this);
                return iconFile;
            }
            MacBundleBuilder.warnNoIconImages(this);
        }
        return new File(new File(resourceDir, "macos"), INSTALL_ICON_NAME);
    }

    @Override
    protected ArchiveEntryHooks.EntryProcessor getBaseOptions() throws BuildException, IOException {
        return bundleSupport.getOptions();
    }

    @Override
    protected TarReader.TarEntryHandler getLauncherFilter() {
        return bundleSupport.getBuilder();
    }

    @Override
    protected TarReader.NameMapper createJreFileFilter(JreBundle jreBundle) throws BuildException {
        return bundleSupport.wrapOptions(super.createJreFileFilter(jreBundle));
    }

    @Override
    protected void writeArchive(ArchiveWriter out) throws BuildException, InterruptedException, IOException {
        // Adds the bundle support's JRE entries at the archive root.
        bundleSupport.addJreEntries(out, "");
    }

    @Override
    protected ArchiveEntryHooks.EntryProcessor getArchiveOptions() throws BuildException {
        // The empty base path makes both filters match relative to the archive root.
        return MacBundleBuilder.createCodeSigner(this,
                MacBundleBuilder.createFilter(getCompilerContext(), ""),
                MacBundleBuilder.createExcludingFilter(getCompilerContext(), "", createdFiles));
    }

    @Override
    public String getInstallerType() {
        return "macos";
    }

    @Override
    protected String getBaseName() {
        return getMediaFileName() + ".dmg";
    }

    @Override
    protected void addInstallerFiles(BundleEntry fileList) throws IOException {
        // The root directory and library files are added by bare file name at the top of the file
        // list, before the superclass adds its entries.
        File rootDirectory = MacBundleBuilder.getMacRootDirectory();
        fileList.addEntry(rootDirectory.getName(), rootDirectory);
        for (File libraryFile : MacBundleBuilder.getMacLibraryFiles()) {
            fileList.addEntry(libraryFile.getName(), libraryFile);
        }
        super.addInstallerFiles(fileList);
    }

    @Override
    protected boolean shouldCreate(boolean userSelected) {
        // Requires an explicit user selection and also asks the superclass with true, so both
        // conditions must hold.
        return userSelected && super.shouldCreate(true);
    }

    /**
     * Turns a launcher configuration into a console launcher named uninstall. It runs from two
     * directory levels up, keeps its data in .install4j, and gets Unix mode 755.
     */
    protected final void configureUninstaller(LauncherConfig uninstallerLauncherConfig) {
        ExecutableSettings executableSettings = uninstallerLauncherConfig.getSettings().getExecutableSettings();
        executableSettings.setWorkingDirectory("../..");
        executableSettings.setExecutableName("uninstall");
        executableSettings.setDataDirectory(".install4j");
        executableSettings.setExecutableType(ExecutableType.CONSOLE);
        uninstallerLauncherConfig.setUnixMode("755");
    }

    @Override
    protected void onLaunchersReady(List<LauncherConfig> launcherConfigs) throws IOException, BuildException {
        segmenter = new ComponentSegmenter(this, launcherConfigs);
    }

    @NotNull
    @Override
    public String getPlatformSuffix() {
        return getArchitecture().getPlatformFolder();
    }

    @Override
    public String getOutputId() {
        // The bundle identifier of the last built installer, or null before buildInstallerFile has
        // completed.
        return outputId;
    }

    @Override
    public boolean isSigned() {
        // Signed only when notarization is enabled and the DMG configuration reports support in
        // this compiler context.
        return signingEnabled && getDmgConfig().isSupportedBy(getCompilerContext());
    }

    @NotNull
    @Override
    public Architecture getArchitecture() {
        return MacBundleBuilder.getMacArch(this);
    }

    @NotNull
    @Override
    public MediaSetCompiler getMediaSetCompiler() {
        return this;
    }

    @Override
    public MediaFileSettings getBaseConfig() {
        return getDmgConfig();
    }

    @Override
    public MediaInstallerConfig getConfigView() {
        return getDmgConfig();
    }

    @Override
    public MacOsDmgFile getMediaFile() {
        return getDmgConfig();
    }

    @Override
    public String getArchitectureId() {
        // Uses the architecture's XML value as its identifier.
        return getArchitecture().getXMLValue();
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
    public MacosMediaCommon getMacConfig() {
        return getDmgConfig();
    }


    private String resolvePath(String path) {
        // Resolves the path through the project's path resolver.
        return getProjectConfig().getPathResolver().resolve(path);
    }
}
