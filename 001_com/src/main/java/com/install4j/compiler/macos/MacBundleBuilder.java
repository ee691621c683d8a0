/*
 * Builds the macOS parts of a media set and sets up their code signing. Launchers become either
 * signed app bundles (GUI) or shell scripts or launcher config files (other types), and each is
 * registered in the media's BundleEntry tree together with its vmoptions file. Top-level DMG
 * files, symlinks and extracted tar archives are fed to an ArchiveWriter, with a .DS_Store added
 * when DMG styling applies. Signing objects, timestamp clients, file filters and the per-entry
 * signing processor are all configured from MediaCompiler properties; createSigningConfig is the
 * common point that createDmgSigner and createCodeSigner build on. All members are static, so the
 * only shared state is the random generator and the date format.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.io.DigestingOutputStream;
import com.welneria.internal.io.FileUtil;
import com.welneria.internal.io.LineWriter;
import com.melmedor.AnsiFormatter;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.melmedor.core.NameCheckException;
import com.melmedor.launcher.PathUtils;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.install4j.config.entries.ConfigEntry;
import com.google.common.primitives.UnsignedLongs;
import com.install4j.Install4JApplication;
import com.install4j.JreInfo;
import com.install4j.stream.ArchiveEntry;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ArchiveWriter;
import com.install4j.archive.IconFile;
import com.install4j.archive.dmg.DmgSignatureHandler;
import com.install4j.stream.dmg.hfs.CatalogWriter;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.TarReader;
import com.install4j.stream.SymlinkArchiveEntry;
import com.install4j.dmg.dsstore.DsStoreGenerator;
import com.install4j.api.context.DefaultUnattendedProgressInterface;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.compiler.files.FileModes;
import com.install4j.compiler.files.SignFileUtils;
import com.install4j.compiler.files.VmOptionsWriter;
import com.install4j.compiler.macos.icon.IconSetUtils;
import com.install4j.compiler.shell.ShellLauncherWriter;
import com.install4j.config.InstallerType;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.files.FileEntry;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.entries.FileSource;
import com.install4j.config.entries.DmgStyling;
import com.install4j.config.entries.Architecture;
import com.install4j.config.entries.ArchiveType;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.config.entries.SymlinkEntry;
import com.install4j.config.entries.ExtractedArchiveEntry;
import com.install4j.config.entries.TopLevelFileList;
import com.install4j.runtime.beans.actions.files.ExtractTarFileAction;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.installer.platform.macos.MachoHelper;
import com.install4j.runtime.installer.platform.win32.Common;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.TimestampClient;
import com.install4j.codesign.apple.EntitlementSigner;
import com.install4j.codesign.apple.CodeSigner;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.codesign.apple.blob.CodeDirectory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stateless collection of static helpers; callers pass the build context, configs and writers into
 * each method.
 */
public class MacBundleBuilder {
    public static final String ASSETS_CAR_FILE_NAME = "Assets.car";

    /**
     * Shared formatter used by formatBuildDate to render the compiler's build time.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("");
    private static final String CERTS_DIR_NAME = "certs";

    /**
     * Resource folder and JRE id prefix used when locating macOS resources, certificates and
     * bundled JREs.
     */
    public static final String PLATFORM_MACOSX = "macosx";

    public static final String PLATFORM_MACOS = "macos" ;
    public static final String PLATFORM_MACOS_ALT = "macos";

    public static final String EMPTY_STRING = "";
    public static final String EMPTY_STRING_ALT = "";
    public static final String ISO_EXTENSION = "iso";

    /**
     * Reference array that createBundleFileEntry compares a file's first 16 bytes against to
     * decide the header flag.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Source for volume ids when no fixed id is configured or the configured one cannot be parsed.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Creates the launcher for one LauncherConfig and returns the file that carries it. GUI
     * launchers become signed app bundles; any other type becomes either a shell script or a
     * compiled config file added as an executable at the launcher path. externalLauncherPaths
     * receives a mapping for external GUI launchers, and vmOptionsFileNames receives the vmoptions
     * name only in the non-GUI branch, and only when a file was actually written. Any IOException
     * is rethrown as BuildException.
     */
    @NotNull
    public static File createInstallerBundle(LauncherConfig config, MacBuildContext context, KeyHolder keyHolder,
                                             List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException {
        ExecutableSettings exe = config.getSettings().getExecutableSettings();

        MediaSetCompiler mediaSetCompiler = context.getMediaSetCompiler();
        MediaCompiler mediaCompiler = mediaSetCompiler.getCompilerContext();
        // Read once up front because both the GUI bundle signing and the config-file compiler need
        // the same adhoc decision.
        boolean adhocSign = isAdhocSigning(mediaCompiler);

        try {
            BundleEntry outputRoot = mediaSetCompiler.getRootEntry();
            String installerPathName = ConfigPathResolver.getExecutablePath(config, mediaSetCompiler);
            String vmOptionsFilename = installerPathName + ".vmoptions";
            // GUI launchers take the app bundle path; every other executable type is handled in
            // the else branch.
            if (exe.getType() == ExecutableType.GUI) {
                String macLauncherPath;
                String macLauncherLogPath;
                // External launchers take their bundle path from the external file setting and
                // record a mapping between two forms of their executable path for the caller.
                if (config.isExternal()) {
                    macLauncherPath = config.getExternalFile(true);
                    macLauncherLogPath = exe.getLogFilePath(true, false);
                    externalLauncherPaths.put(config.getExecutablePath(true, mediaSetCompiler, false, true),
                            config.getExecutablePath(true, mediaSetCompiler, false, false));
                } else {
                    macLauncherPath = exe.getExecutablePath(true);
                    macLauncherLogPath = exe.getLogFilePath(true, false);
                }

                // Builds the bundle as a launcher rather than an uninstaller, then signs it before
                // the vmoptions file is written next to it.
                MacAppBundleBuilder appBundleBuilder = MacBundleBuilder.createLauncher(macLauncherPath, macLauncherLogPath, config, context, outputRoot,
                        false, MacBundleKind.LAUNCHER);
                signLauncher(appBundleBuilder, keyHolder, adhocSign);

                VmOptionsWriter vmOptionsWriter = new VmOptionsWriter(mediaSetCompiler);
                vmOptionsWriter.write(mediaSetCompiler.getRootEntry(), config, installerPathName + ".vmoptions", false);

                return appBundleBuilder.getExecutableFile();
            } else {
                File executableFile;
                // With macLauncherScripts set, a shell launcher script replaces the compiled
                // config file.
                if (mediaCompiler.getBooleanProperty("macLauncherScripts", false)) {
                    executableFile =
                            new ShellLauncherWriter(config, mediaSetCompiler).generate(mediaSetCompiler.getOutputDir());
                    // Only console launchers get an extra .command file, and only when
                    // macGenerateCommandFiles is on.
                    if (exe.getType() == ExecutableType.CONSOLE && mediaCompiler.getBooleanProperty("macGenerateCommandFiles", false)) {
                        String commandFileName = installerPathName + ".command";
                        // The temp file gets a random name in the output directory; it is stored
                        // in the archive under installerPathName plus ".command".
                        File commandFile = File.createTempFile("mac", ".command", mediaSetCompiler.getOutputDir());
                        try (LineWriter printWriter = new LineWriter(new FileWriter(commandFile))) {
                            // The script changes into its own directory so that the relative ./
                            // call below finds the launcher sitting next to it.
                            printWriter.println("cd \"`dirname \"$0\"`\"");
                            printWriter.println("./" + new File(installerPathName).getName());
                        }
                        outputRoot.addExecutableFile(commandFileName, commandFile, null, true)
                                .setFileEntry(new FileEntry(mediaCompiler.getProject()));
                    }
                } else {
                    // Without scripts, the launcher is a config file compiled and signed with the
                    // same key holder and adhoc flag.
                    executableFile = new MacLauncherConfigCompiler(config, context).createConfigFile(keyHolder, adhocSign);
                }
                outputRoot.addExecutableFile(installerPathName, executableFile, null, true)
                        .setFileEntry(new FileEntry(mediaCompiler.getProject()));

                // write reports whether a vmoptions file was produced, which decides whether its
                // name is passed back to the caller.
                boolean vmoptionsFileExists =
                        new VmOptionsWriter(mediaSetCompiler).write(mediaSetCompiler.getRootEntry(), config, installerPathName + ".vmoptions", false);
                if (vmoptionsFileExists) {
                    vmOptionsFileNames.add(vmOptionsFilename);
                }
                return executableFile;
            }
        } catch (IOException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Signs the bundle when a real key holder is present or adhoc signing is enabled; with a null
     * key holder the signing is adhoc and the log line says so. The sealed-resource description
     * comes from createBundleContent.
     */
    private static void signLauncher(MacAppBundleBuilder appBundleBuilder, KeyHolder keyHolder, boolean adhocSign) throws BuildException, IOException {
        if (keyHolder != null || adhocSign) {
            BuildLogger logger = appBundleBuilder.getBuildContext().getLogger();
            logger.info("Signing launcher" + (keyHolder == null ? " (adhoc)" : ""));

            EntitlementSigner bundleSigner = createBundleContent(appBundleBuilder);
            appBundleBuilder.sign(keyHolder, bundleSigner, false);
        }
    }

    /**
     * Builds an app bundle and then registers the launcher's extra files relative to the bundle.
     * Uninstaller bundles are built directly under baseArchiveEntry, and the files are registered
     * inside the directory named after the bundle. Launcher bundles are built under the base entry
     * that ConfigPathResolver derives from the config.
     */
    public static MacAppBundleBuilder createLauncher(String bundleFile, String logFilePath, LauncherConfig config,
                                                     MacBuildContext context, BundleEntry baseArchiveEntry, boolean uninstaller, MacBundleKind bundleKind) throws IOException, BuildException {

        MacAppBundleBuilder appBundleBuilder = new MacAppBundleBuilder(
                bundleFile,
                logFilePath,
                MacAppBundleBuilder.toBundleType(uninstaller),
                config, context, bundleKind);

        MediaSetCompiler mediaSetCompiler = context.getMediaSetCompiler();
        if (uninstaller) {
            appBundleBuilder.build(baseArchiveEntry, mediaSetCompiler.getRootEntry());
            // Switches to the bundle's own directory so that resolveLauncherPaths below adds files
            // inside the uninstaller bundle.
            baseArchiveEntry = baseArchiveEntry.getDirectory(appBundleBuilder.getAppBundleName() + "");
        } else {
            final BundleEntry finalBaseArchiveEntry = ConfigPathResolver.getBaseEntry(config, mediaSetCompiler, baseArchiveEntry);
            appBundleBuilder.build(finalBaseArchiveEntry, mediaSetCompiler.getRootEntry());
            baseArchiveEntry = baseArchiveEntry.getDirectory("");
        }
        // Each resolved launcher path is added as a file to the entry picked above.
        ConfigPathResolver.resolveLauncherPaths(config, true, baseArchiveEntry::addFile);
        return appBundleBuilder;
    }

    /**
     * Places the application's icon into the bundle's resources directory and returns the icon
     * entry. A custom ICNS path is used when it is set and not blank; otherwise an ICNS is
     * generated from the configured image files. With neither, the default icon is added as
     * app.icns. A matching Assets.car is copied next to a custom or generated icon when
     * findAssetsCar locates one.
     */
    static BundleEntry addIconEntries(ApplicationConfig config, BundleEntry baseArchiveEntry, MacBuildContext context)
            throws IOException {
        CustomApplication customApplication = (CustomApplication) config.getOrInstantiateBean();
        File icnsFile = null;
        if (customApplication.isUseCustomIcon()) {
            // A blank custom ICNS path counts as unset, so the image list is tried instead.
            if (!config.getCustomIcnsFile(true).trim().isEmpty()) {
                icnsFile = PathUtils.resolveFile(config.getCustomIcnsFile(true), config);
            } else {
                List<File> images = FileListUtils.resolveFileList(customApplication.getCustomIconImageFiles(), config);
                // An empty image list leaves icnsFile null, which selects the default icon below.
                if (!images.isEmpty()) {
                    icnsFile = File.createTempFile("gen", ".icns", context.getTempDir());
                    addIcons(icnsFile, images, context);
                }
            }
        }

        final BundleEntry resources = baseArchiveEntry.getDirectory(EMPTY_STRING);
        BundleEntry iconEntry;
        if (icnsFile != null) {
            ProjectConfig2 project = context.getMediaCompiler().getProject().getVariableResolver();
            // The icon file is named after the resolved executable name, so for an executable
            // named "MyApp" the entry is "MyApp.icns" in the executable directory.
            String executableName = project.toFileName(project.resolve(customApplication.getExecutableName()));
            iconEntry = resources.getDirectory(customApplication.getUsedExecutableDirectory())
                    .addFile(executableName + ".icns", icnsFile);

            // Looked up next to the icns file, which for a generated icon is the temp directory.
            File assetsCarFile = findAssetsCar(icnsFile);
            if (assetsCarFile != null) {
                resources.addFile(ASSETS_CAR_FILE_NAME, assetsCarFile);
            }
        } else {
            iconEntry = resources.addFile("app.icns", MacAppBundleBuilder.getDefaultIcon());
        }
        return iconEntry;
    }

    /**
     * Looks for an Assets.car that belongs with the given icon file and returns null when none
     * exists. The first candidate is built from the icon path with its last extension cut off and
     * EMPTY_STRING appended; the second is a file named Assets.car in the icon's directory.
     */
    @Nullable
    public static File findAssetsCar(File icnsFile) {
        String iconFilePath = icnsFile.getPath();
        int i = iconFilePath.lastIndexOf(".");
        // Paths without a dot skip the first candidate and go straight to the directory lookup.
        if (i > -1) {
            File candidate = new File(iconFilePath.substring(0, i) + EMPTY_STRING);
            if (candidate.exists()) {
                return candidate;
            }
        }
        File candidate = new File(icnsFile.getParentFile(), ASSETS_CAR_FILE_NAME);
        if (candidate.exists()) {
            return candidate;
        }
        return null;
    }

    /**
     * The certs folder inside the macOS resource directory.
     */
    public static File getCertsDirectory() {
        return new File(CompilerContext.getResourceFile(PLATFORM_MACOS), CERTS_DIR_NAME);
    }

    /**
     * Describes what the launcher bundle's signature seals. The Resources directory is sealed in
     * both modes, and vmoptions.txt in the Contents directory is sealed in V2 mode only when that
     * entry exists. Digest algorithms use the Mach-O preference from getDigestAlgorithms.
     */
    static EntitlementSigner createBundleContent(MacAppBundleBuilder appBundleBuilder) throws IOException {
        EntitlementSigner bundleSigner = new EntitlementSigner(appBundleBuilder.getContentsDirectory(), appBundleBuilder.getBuildContext().getTempDir(),
                getDigestAlgorithms(appBundleBuilder.getBuildContext(), true));
        bundleSigner.addSealedResource(appBundleBuilder.getResourcesDirectory(), "Resources",
                EntitlementSigner.Mode.BOTH);

        BundleEntry vmoptionsEntry = appBundleBuilder.getContentsDirectory().findEntry("vmoptions.txt");
        if (vmoptionsEntry != null) {
            bundleSigner.addSealedResource(vmoptionsEntry.getFile(), "vmoptions.txt", EntitlementSigner.Mode.V2);
        }
        return bundleSigner;
    }

    /**
     * Adds every top-level entry of the DMG file list to the archive writer in list order, then
     * adds a .DS_Store for styled DMGs. Regular files keep their configured mode and symlinks get
     * mode 0777. Extracted archives are unpacked and merged entry by entry. Directories and
     * missing files produce only warnings, and entries of any other type are skipped.
     */
    static void addBundleFiles(TopLevelFileList topLevelEntries, MacBuildContext context,
                                                ArchiveWriter archiveWriter, ArchiveType macInstallerType, boolean uninstaller)
            throws IOException, InterruptedException {
        BuildLogger logger = context.getLogger();

        for (ConfigEntry n : topLevelEntries.getEntries()) {
            if (n instanceof com.install4j.config.entries.FileEntry) {
                com.install4j.config.entries.FileEntry file = (com.install4j.config.entries.FileEntry) n;
                File javaFile = resolveArchiveFile(file);
                // Only regular files are added; a directory given as a top-level file is reported
                // and left out.
                if (javaFile.isFile()) {
                    archiveWriter.addEntry(createBundleFileEntry(file.getDmgName(true),
                            FileModes.toMode(file.getEffectiveMode()), javaFile));
                } else if (javaFile.isDirectory()) {
                    logger.warning("Top level file " + javaFile + " is a directory.", "macosTopLevelFileIsDirectory");
                } else {
                    logger.warning("Top level file " + javaFile + " does not exist.", "macosMissingTopLevelFile");
                }
            } else if (n instanceof SymlinkEntry) {
                archiveWriter.addEntry(new SymlinkArchiveEntry(n.getDmgName(true), 0777,
                        ((SymlinkEntry) n).getTarget(true)));
            } else if (n instanceof ExtractedArchiveEntry) {
                // Archive entries are expanded into many entries by addDmgArchiveEntries rather
                // than added as one file.
                addDmgArchiveEntries((ExtractedArchiveEntry) n, context, archiveWriter);
            }
        }

        // Styling needs the HFS catalog writer, so other writer types or installer types never get
        // a .DS_Store.
        if (macInstallerType == ArchiveType.DMG && archiveWriter instanceof CatalogWriter) {
            CatalogWriter dmgArchiveWriter = (CatalogWriter) archiveWriter;
            // writeDsStore runs only when styling is not NONE; the log line appears only when it
            // reports that a file was written.
            if (context.getMediaCommon().getDmgStylingMode() != DmgStyling.NONE &&
                    DsStoreGenerator.writeDsStore(dmgArchiveWriter, uninstaller, context)) {
                logger.verbose("Adding .DS_Store for DMG styling");
            }
        }
    }

    /**
     * Wraps a file as an IconFile archive entry. Only regular files longer than 16 bytes are
     * probed: their first 16 bytes are read and compared with EMPTY_BYTES, and
     * setHeaderMatched(true) is set when they are equal.
     */
    @NotNull
    private static IconFile createBundleFileEntry(String targetPath, int fileModeFlags, File javaFile) throws IOException {
        IconFile bundleFileEntry = new IconFile(targetPath, fileModeFlags, javaFile);
        if (javaFile.isFile() && javaFile.length() > 16) {
            try (InputStream fileInputStream = Files.newInputStream(javaFile.toPath())) {
                byte[] readBytes = fileInputStream.readNBytes(16);
                if (Arrays.equals(readBytes, EMPTY_BYTES)) {
                    bundleFileEntry.setHeaderMatched(true);
                }
            }
        }
        return bundleFileEntry;
    }

    /**
     * Unpacks a top-level tar archive into a fresh temp directory and adds its entries to the
     * writer. A missing archive is only logged as a warning. Entries are collected during
     * extraction and added afterwards, so each file entry points at an already extracted file
     * under extractDir.
     */
    private static void addDmgArchiveEntries(ExtractedArchiveEntry topLevelArchiveEntry, MacBuildContext context,
                                             ArchiveWriter archiveWriter) throws IOException, InterruptedException {
        BuildLogger logger = context.getLogger();

        File archiveFile = resolveArchiveFile(topLevelArchiveEntry);
        if (!archiveFile.exists()) {
            logger.warning("Top level archive " + archiveFile + " does not exist.", "macosMissingTopLevelArchive");
        } else {
            logger.info("Extracting archive " + AnsiFormatter.formatHighlight(archiveFile.getPath()) + " with DMG top-level files");
            // createTempFile reserves a unique name; deleting it and creating a directory in its
            // place gives an empty extraction folder.
            File extractDir = File.createTempFile("extractedArchive", EMPTY_STRING, context.getTempDir());
            extractDir.delete();
            extractDir.mkdir();
            // Filled by the extraction callback in archive order and drained into the writer after
            // extraction completes.
            List<ArchiveEntry> bundleEntries = new ArrayList<>();

            ExtractTarFileAction.extractTarFile(archiveFile, extractDir,
                    new DefaultUnattendedProgressInterface(), false, false,
                    entry -> {
                        String fileName = entry.getName();
                        // skip AppleDouble metadata files
                        if (fileName.contains("/._")) {
                            return null;
                        }
                        // Symlinks keep their tar mode and link target; other entries are looked
                        // up at their extracted location.
                        if (entry.isSymbolicLink()) {
                            bundleEntries.add(new SymlinkArchiveEntry(fileName, entry.getMode(), entry.getLinkName()));
                        } else {
                            bundleEntries.add(createBundleFileEntry(fileName, entry.getMode(), new File(extractDir, fileName)));
                        }
                        // Returning the unchanged name keeps the entry at the same relative path
                        // under extractDir.
                        return fileName;
                    },
                    (s, file) -> {
                    }, false);

            // Entries reach the writer in the order the callback collected them.
            for (ArchiveEntry bundleEntry : bundleEntries) {
                logger.verbose("Adding top-level file " + AnsiFormatter.formatHighlight(bundleEntry.getName()));
                archiveWriter.addEntry(bundleEntry);
            }
        }
    }

    /**
     * Resolves the entry's configured source path against the entry itself.
     */
    @NotNull
    private static File resolveArchiveFile(FileSource source) {
        return PathUtils.resolveFile(source.getSource(true), source);
    }

    /**
     * Checks for the two gzip magic bytes 0x1f 0x8b at the start of the file. Unreadable or
     * shorter files give false, so the caller reads them as plain tar.
     */
    private static boolean isGzipFile(File file) {
        try (InputStream fileInputStream = Files.newInputStream(file.toPath())) {
            int firstByte = fileInputStream.read();
            int secondByte = fileInputStream.read();
            return firstByte == 31 && secondByte == 139;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the DMG volume id. When the top-level files include a .DS_Store, the configured id
     * is parsed as unsigned hexadecimal, so "1A" gives 26 and "FFFFFFFFFFFFFFFF" gives -1 as a
     * signed long. Otherwise, or when parsing fails after the warning, a random long is used.
     */
    static long getVolumeId(MacBuildContext context) {
        // The configured id is only used together with a supplied .DS_Store.
        if (hasDsStoreFile(context)) {
            String ioHarwareUuid = context.getMediaCompiler().getProject().getApplicationSettings().getMacVolumeId(true);
            try {
                return UnsignedLongs.parseUnsignedLong(ioHarwareUuid, 16);
            } catch (NumberFormatException e) {
                context.getLogger().warning("Volume id " + ioHarwareUuid + " cannot be parsed.", "volumeIdNotParsable");
            }
        }
        return RANDOM.nextLong();
    }

    /**
     * True when any top-level DMG entry is, or contains, a .DS_Store. Plain entries are matched on
     * their DMG name. Extracted archives are scanned as tar, gunzipped when isGzipFile says so,
     * for an entry named exactly ".DS_Store" at the archive root. A read error in one archive
     * counts as no match for that archive.
     */
    private static boolean hasDsStoreFile(MacBuildContext context) {
        return context.getMediaCommon().getDmgFiles().getEntries().stream().anyMatch(n -> {
            if (n instanceof ExtractedArchiveEntry) {
                ExtractedArchiveEntry archiveEntry = (ExtractedArchiveEntry) n;
                File file = resolveArchiveFile(archiveEntry);
                if (file.isFile()) {
                    try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
                        // Gzip detection reopens the file separately, so the buffered stream here
                        // still starts at byte zero.
                        TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(isGzipFile(file) ? new GZIPInputStream(inputStream) : inputStream);
                        for (org.apache.commons.compress.archivers.tar.TarArchiveEntry entry = tarArchiveInputStream.getNextEntry(); entry != null; entry = tarArchiveInputStream.getNextEntry()) {
                            // Exact name match, so an entry stored under a subdirectory or with a
                            // leading "./" is not counted.
                            if (entry.getName().equals(".DS_Store")) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                return false;
            } else {
                return n.getDmgName(true).equals(".DS_Store");
            }
        });
    }

    /**
     * Returns null when there is no key holder, so unsigned DMG builds skip signing. Otherwise it
     * returns a handler that hashes the DMG while it is written and produces a detached signature
     * at the end. The signer is configured once with the installer name as identifier. Signing
     * failures surface as BuildException during setup, or as IOException from the handler.
     */
    @Nullable
    public static DmgSignatureHandler createDmgSigner(KeyHolder keyHolder, String installerName, MacBuildContext context) throws BuildException {
        if (keyHolder == null) {
            return null;
        }

        try {
            CodeSigner signingConfig = createSigningConfig(keyHolder, context, false, null, true);
            signingConfig.setIdentifier(installerName);

            return new DmgSignatureHandler() {
                // Set by wrap and read by sign, so wrap must run before sign, or sign has no
                // digest to finish.
                private MessageDigest digest = null;

                @Override
                public byte[] sign(long length) throws IOException {
                    try {
                        context.getLogger().info("Signing DMG");
                        return signingConfig.buildDetachedSignature(length, digest.digest());
                    } catch (CertificateAccessException e) {
                        throw new IOException(e);
                    }
                }

                @Override
                public OutputStream wrap(OutputStream wrappedStream) throws IOException {
                    try {
                        digest = MessageDigest.getInstance(signingConfig.getPrimaryAlgorithm().getAlgorithmName());
                        return new DigestingOutputStream(wrappedStream, digest);
                    } catch (NoSuchAlgorithmException e) {
                        throw new IOException(e);
                    }
                }

                @Override
                public String getName() {
                    return signingConfig.getCertificateName();
                }
            };
        } catch (CertificateAccessException e) {
            throw new BuildException(e);
        }
    }

    /**
     * Builds a CodeSigner from the media's signing properties. The primary digest defaults to
     * SHA2, the digest list comes from getDigestAlgorithms with allowResourcesSealed as the Mach-O
     * preference, and the timestamp client comes from createTimestampConfig. Enhanced requirements
     * and forced agile hashes default to off. keyHolder may be null and is passed through
     * unchanged.
     */
    public static CodeSigner createSigningConfig(@Nullable KeyHolder keyHolder,
                                                 MacBuildContext context,
                                                 boolean allowResourcesSealed,
                                                 @Nullable String externalEntitlementsFile, boolean forDmg)
            throws CertificateAccessException, BuildException {
        MediaCompiler mediaCompiler = context.getMediaCompiler();
        // macSignatureDigest is matched by display name, so the default is SHA2's display name
        // rather than an enum constant.
        final DigestAlgorithm digestAlgorithm =
                DigestAlgorithm.fromDisplayName(mediaCompiler.getStringProperty("macSignatureDigest", DigestAlgorithm.SHA2.getDisplayName()));

        boolean enhancedRequirements = mediaCompiler.getBooleanProperty("macEnhancedRequirements", false);
        boolean forceAgileHash = mediaCompiler.getBooleanProperty("macForceAgileHashes", false);

        TimestampClient timestampClient = MacBundleBuilder.createTimestampConfig(mediaCompiler);
        // The media's App Store submission flag; it is passed to the signer and also sets the
        // default for embedding Info.plist below.
        boolean notarize = context.getMediaCommon().isAppStoreSubmission();
        MediaSetCompiler mediaSetCompiler = context.getMediaSetCompiler();

        // A null property value is handed to fromName as it is.
        CodeDirectory.CodeDirectoryVersion codeDirectoryVersion = CodeDirectory.CodeDirectoryVersion.fromName(mediaCompiler.getStringProperty("macCodeDirectoryVersion", null));

        // The last argument lets the signer read further boolean properties straight from the
        // media compiler.
        CodeSigner codeSigner = new CodeSigner(keyHolder, getDigestAlgorithms(context, allowResourcesSealed),
                digestAlgorithm, timestampClient,
                isNotarizationEnabled(mediaCompiler), notarize, getTeamId(mediaCompiler), externalEntitlementsFile,
                codeDirectoryVersion, forDmg, mediaSetCompiler.getLogger(),
                mediaCompiler::getBooleanProperty);

        codeSigner.setCustomRequirements(enhancedRequirements);
        codeSigner.setForceBundleSlots(forceAgileHash);
        // Unless set explicitly, libraries get entitlements exactly when the signer has
        // entitlements.
        codeSigner.setEntitlementsForced(mediaCompiler.getBooleanProperty("macEntitlementsForLibraries", codeSigner.hasEntitlements()));
        // Embedding the Info.plist defaults to the App Store submission flag.
        codeSigner.setPlistEmbedded(mediaCompiler.getBooleanProperty("macSignEmbeddedInfoPlist", notarize));

        return codeSigner;
    }

    /**
     * Null when macTeamId is not set.
     */
    static String getTeamId(MediaCompiler mediaCompiler) {
        return mediaCompiler.getStringProperty("macTeamId", null);
    }

    /**
     * On by default; createCodeSigner returns no processor when it is switched off.
     */
    public static boolean isNotarizationEnabled(MediaCompiler mediaCompiler) {
        return mediaCompiler.getBooleanProperty("prepareNotarization", true);
    }

    /**
     * On by default, so launchers are signed adhoc even without a key holder unless macSignAdhoc
     * is false.
     */
    static boolean isAdhocSigning(MediaCompiler mediaCompiler) {
        return mediaCompiler.getBooleanProperty("macSignAdhoc", true);
    }

    /**
     * Timestamping is on by default and the service address can be overridden with
     * macTimestampUrl. Builds outside GUI mode retry up to 3 times and GUI builds try once.
     */
    static TimestampClient createTimestampConfig(MediaCompiler compiler) {
        boolean timestamp = compiler.getBooleanProperty("macTimestamp", true);
        if (timestamp) {
            int maxRetries = !Install4JApplication.getInstance().isGuiMode() ? 3 : 1;
            String tsaUrl = compiler.getStringProperty("macTimestampUrl", "http://timestamp.apple.com/ts01");

            return new TimestampClient(tsaUrl, compiler, maxRetries);
        } else {
            return new TimestampClient(null, 1, 3);
        }
    }

    /**
     * Reads the comma-style digest list from macDigest, defaulting to SHA2. With preferMachOAlgo,
     * macDigestMacho overrides it and falls back to macDigest, so setting only macDigest affects
     * both cases.
     */
    public static List<DigestAlgorithm> getDigestAlgorithms(MacBuildContext build,
                                                      boolean preferMachOAlgo) {
        String digest = build.getMediaCompiler().getStringProperty("macDigest", DigestAlgorithm.SHA2.getDisplayName());
        if (preferMachOAlgo) {
            digest = build.getMediaCompiler().getStringProperty("macDigestMacho", digest);
        }
        return DigestAlgorithm.parseList(digest);
    }

    /**
     * Resolves a path below the macOS resource folder, joined with a forward slash.
     */
    public static File resolveMacPath(@NotNull String relativePath) {
        return CompilerContext.getResourceFile(PLATFORM_MACOS + "/" + relativePath);
    }

    /**
     * The macOS resource folder itself.
     */
    public static File getMacRootDirectory() {
        return resolveMacPath("");
    }

    /**
     * Resolves the two library file names that Common provides for indices 0 and 1, in that order.
     */
    public static List<File> getMacLibraryFiles() {
        List<File> libraryFiles = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            libraryFiles.add(resolveMacPath(Common.getMacLibraryFilename(i)));
        }
        return libraryFiles;
    }

    /**
     * Adjusts a tar name mapper for macOS JRE archives, whose ids start with "macos-". Other JREs
     * get the mapper back unchanged. The archive is read as gzipped tar to see whether it has
     * Contents/Home/bin/java; if it does, "Contents/Home/" is stripped from mapped names,
     * otherwise the legacy "Contents/Home/jre/" is stripped. A read failure becomes a
     * NameCheckException.
     */
    public static TarReader.NameMapper withJreHomePrefix(TarReader.NameMapper encoder, JreInfo jreInfo) throws NameCheckException {
        if (jreInfo.getId().startsWith(MacBundleBuilder.PLATFORM_MACOS + "-")) {
            boolean legacyPrefix = true;
            // Only the archive's layout is probed here; the scan stops at the first java binary
            // found.
            try (TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(jreInfo.getArchiveFile()))))) {
                for (org.apache.commons.compress.archivers.tar.TarArchiveEntry nextTarEntry = tarArchiveInputStream.getNextEntry(); nextTarEntry != null; nextTarEntry = tarArchiveInputStream.getNextEntry()) {
                    if (nextTarEntry.getName().equals("Contents/Home/bin/java")) {
                        legacyPrefix = false;
                        break;
                    }
                }
            } catch (IOException e) {
                throw new NameCheckException("macOS JRE bundle could not be read: " + e, e);
            }
            final String fixedCall = legacyPrefix ? "Contents/Home/jre/" : "Contents/Home/";
            final TarReader.NameMapper finalEncoder = encoder;
            final int fixLength = fixedCall.length();
            // The original mapper runs first. Its result is kept only when it lies strictly below
            // the prefix: "Contents/Home/lib/modules" becomes "lib/modules", while the prefix
            // itself or anything outside it maps to null.
            encoder = path -> {
                String retValue = finalEncoder.check(path);
                if (retValue != null) {
                    if (retValue.length() > fixLength && retValue.startsWith(fixedCall)) {
                        return retValue.substring(fixLength);
                    } else {
                        return null;
                    }
                }
                return null;
            };
        }
        return encoder;
    }

    /**
     * Recognises native binaries by name, with ".dylib" and ".jnilib" suffixes and versioned
     * ".dylib." names, or by any executable bit in the Unix mode (0x49 is octal 111: user, group
     * and other execute).
     */
    static Predicate<IconFile> isMachoBinaryFilter() {
        return f -> f.getName().endsWith(".dylib") || f.getName().contains(".dylib.") || f.getName().endsWith(".jnilib") ||
                f.getName().endsWith("") || (f.getMode() & 0x49) != 0;
    }

    /**
     * Like createFilter but uses the configured additional binaries list and rejects any file
     * whose normalized path is in excludedFiles.
     */
    static Predicate<IconFile> createExcludingFilter(MediaCompiler mediaCompiler, @Nullable String fixedFilesPath, Set<File> excludedFiles) {
        List<String> bundleClasspath = mediaCompiler.getProject().getApplicationSettings().getCodeSigning().getMacAdditionalBinaries(true);

        // Paths are normalized before the lookup, so excludedFiles must hold normalized files to
        // match.
        return f -> !excludedFiles.contains(FileUtil.normalize(f.getFile())) && matchesFilter(mediaCompiler, fixedFilesPath, bundleClasspath, f);
    }

    /**
     * Matches files against the configured list of searched JARs, minus the excluded directories.
     */
    static Predicate<IconFile> createFilter(MediaCompiler mediaCompiler, @Nullable String fixedFilesPath) {
        List<String> bundleClasspath = mediaCompiler.getProject().getApplicationSettings().getCodeSigning().getMacSearchedJars();

        return f -> matchesFilter(mediaCompiler, fixedFilesPath, bundleClasspath, f);
    }

    /**
     * A file passes when it is not under an excluded directory and matches one of the given
     * patterns.
     */
    static boolean matchesFilter(MediaCompiler mc, @Nullable String fixedFilesPath, List<String> bundleClasspath, IconFile f) {
        return !isExcludedByPrefix(mc, fixedFilesPath, f) && SignFileUtils.containsMatch(bundleClasspath, f);
    }

    /**
     * True when the entry name lies under inputPrefix and the rest of its path starts with one of
     * the configured excluded directories. A null prefix or an empty exclusion list excludes
     * nothing. For example, prefix "app" with name "app/lib/x.dylib" and excluded dir "lib" gives
     * "lib/x.dylib", which matches.
     */
    private static boolean isExcludedByPrefix(MediaCompiler mediaCompiler, @Nullable String inputPrefix, IconFile f) {
        List<String> bundleClasspath = mediaCompiler.getProject().getApplicationSettings().getCodeSigning().getMacExcludedDirs();

        if (inputPrefix == null || bundleClasspath.isEmpty()) {
            return false;
        }

        // A trailing slash is added unless the prefix is empty or already ends with one, so "app"
        // cannot match "application/...".
        String prefix = inputPrefix.isEmpty() || inputPrefix.endsWith("/") ? inputPrefix : inputPrefix + "/";

        String resolvedArchiveName = f.getName();
        if (!resolvedArchiveName.startsWith(prefix)) {
            return false;
        }
        // Names starting with these internal markers lose their first path segment before the
        // prefix length is cut off.
        if (resolvedArchiveName.startsWith(".i4j_external_") || resolvedArchiveName.startsWith(".i4j_fileset_")) {
            int i = resolvedArchiveName.indexOf('/');
            if (i > -1) {
                resolvedArchiveName = resolvedArchiveName.substring(i + 1);
            }
        }
        String relativeSignAddOnPath = resolvedArchiveName.substring(prefix.length());

        for (String candidate : bundleClasspath) {
            // Excluded dirs may be written with backslashes; they are compared with forward
            // slashes.
            if (relativeSignAddOnPath.startsWith(candidate.replace('\\', '/'))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an entry processor that signs Mach-O files while entries are written, or null when
     * notarization is off or the compiler supplies no key holder. Plain files matching
     * classesFilterForJar are signed directly. Archives matching nativeLibraryFilter are searched
     * for binaries by MachoJarSigner and replaced by the signed copy. A fresh CodeSigner is
     * created for each file signed.
     */
    @Nullable
    static ArchiveEntryHooks.EntryProcessor createCodeSigner(MacBuildContext context, Predicate<IconFile> nativeLibraryFilter, Predicate<IconFile> classesFilterForJar) throws BuildException {
        ArchiveEntryHooks.EntryProcessor encoder = null;

        MediaCompiler mediaCompiler = context.getMediaCompiler();
        if (isNotarizationEnabled(mediaCompiler)) {
            MediaSetCompiler mediaSetCompiler = context.getMediaSetCompiler();
            final BuildLogger logger = mediaSetCompiler.getLogger();

            // Null here means no signing identity is available, which leaves the processor null.
            KeyHolder keyHolder = mediaCompiler.getNotarizer(context.getMediaCommon(), logger);

            if (keyHolder != null) {
                encoder = (f, entryPrefix) -> {
                    String fileName = f.getName();
                    try {
                        // Entries without a backing regular file are passed through untouched.
                        if (f.getFile() != null && f.getFile().isFile()) {
                            if (!fileName.endsWith(".class") && classesFilterForJar.test(f)) {
                                // Only real Mach-O content is signed; the name filters alone are
                                // not enough.
                                if (MachoHelper.isAnyMacho(f.getFile().toPath())) {
                                    // The file is copied first when it lives outside the build's
                                    // own area, so that signing does not change the source.
                                    File fileToSign = SignFileUtils.copyIfOutside(mediaSetCompiler, f);
                                    logger.info("Signing " + fileName);

                                    CodeSigner codeSigner = createSigningConfig(keyHolder, context, true, null, false);
                                    // The identifier combines the entry's file name with the
                                    // build's identifier prefix.
                                    codeSigner.setIdentifierWithPrefix(f.getFileName(), MacAppBundleBuilder.getIdentifierPrefix(context));
                                    codeSigner.sign(fileToSign);
                                }
                            } else if (nativeLibraryFilter.test(f)) {
                                IconFile sourceEntry = f;
                                File localSourceDirectory = null;
                                // With a preprocessor, the entry prefix may map to a local
                                // unpacked source, which is then examined instead of the packed
                                // file.
                                if (entryPrefix != null && mediaSetCompiler.getPreprocessor() != null) {
                                    localSourceDirectory = mediaSetCompiler.getPreprocessor().get(entryPrefix);
                                    if (localSourceDirectory != null) {
                                        sourceEntry = new IconFile(f.getName(), f.getMode(), localSourceDirectory);
                                    }
                                }
                                // Only zip-format files are searched for embedded binaries; other
                                // matches are left alone.
                                if (MachoJarSigner.Companion.isZipFile(sourceEntry.getFile())) {
                                    logger.info("Searching " + fileName + " for binaries");

                                    CodeSigner codeSigner = createSigningConfig(keyHolder, context, true, null, false);
                                    File fixedFile = new MachoJarSigner(sourceEntry.getFile(), mediaSetCompiler, classesFilterForJar, nativeLibraryFilter,
                                            codeSigner).signArchive();
                                    // A null result from signArchive leaves the entry unchanged.
                                    if (fixedFile != null) {
                                        sourceEntry.setFile(fixedFile);
                                        // When a preprocessed source was used, the signed file is
                                        // packed again relative to that source; if that fails the
                                        // unwrapped signed file is used.
                                        if (localSourceDirectory != null) {
                                            File fixedFileWrapped = mediaSetCompiler.getCompilerContext().getPacker().wrap(sourceEntry.getFile(), localSourceDirectory,
                                                    mediaSetCompiler.getOutputDir(), logger);
                                            if (fixedFileWrapped != null) {
                                                f.setFile(fixedFileWrapped);
                                            } else {
                                                // wrapped file could not be created, use unwrapped file instead
                                                f.setFile(sourceEntry.getFile());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (IOException | RuntimeException e) {
                        // IOException and runtime exceptions are logged and rethrown unchanged.
                        logger.info(AnsiFormatter.formatError("Error signing " + fileName));
                        throw e;
                    } catch (CertificateAccessException | BuildException e) {
                        logger.info(AnsiFormatter.formatError("Error signing " + fileName));
                        throw new RuntimeException(e);
                    }
                };
            }
        }

        return encoder;
    }


    public static String getInstallerType(MediaCompiler mediaCompiler) {
        return mediaCompiler.getStringProperty("macInstallerType", "");
    }

    /**
     * macArch overrides the media's own architecture when set, parsed through findByFolderName.
     */
    @NotNull
    public static Architecture getMacArch(MacBuildContext context) {
        Architecture defaultMacArch = context.getMediaCommon().getArchitecture();
        return context.getMediaCompiler().getEnumProperty("macArch", defaultMacArch, Architecture::findByFolderName);
    }

    /**
     * Warns only for add-on installer projects, which single-bundle media cannot serve.
     */
    public static void warnSingleBundleAddOn(MediaSetCompiler mediaSetCompiler) {
        if (mediaSetCompiler.getCompilerContext().getProject().getInstallerGuiConfig().getInstallerType() == InstallerType.ADD_ON) {
            mediaSetCompiler.getLogger().warning("macOS single bundle media files cannot be used for add-on installers.\nPlease use a macOS folder installer for creating add-on "
                    + "installers for both single bundle and folder targets.", "macosSingleBundleNoAddOnInstaller");
        }
    }

    /**
     * Writes the images into one ICNS file and warns when its tallest icon is under 128 pixels;
     * images of 32 and 64 pixels would give a warning for 64.
     */
    public static void addIcons(File icnsFile, List<File> images, MacBuildContext context) throws IOException {
        IconSetUtils.writeIcns(icnsFile, images);
        int biggestIcon = IconSetUtils.getMaxIconHeight(icnsFile);
        if (biggestIcon < 128) {
            context.getLogger().warning("The biggest icon for installer is " + biggestIcon + " pixels high under macOS.\n"
                    + "Please add at least a 128x128 format in the icon configuration.", "macosAddLargerIcon");
        }
    }

    public static void warnNoIconImages(MacBuildContext context) {
        context.getLogger().warning("Icon images list is empty for installer. Using standard icon.\n" +
                "Please add at least one icons image or use an ICNS file.", "macosNoIconImages");
    }

    /**
     * On by default.
     */
    public static boolean usesApplePartitionMap(MediaCompiler mediaCompiler) {
        return mediaCompiler.getBooleanProperty("applePartitionMap", true);
    }

    /**
     * Renders the compiler's build time through DATE_FORMAT.
     */
    public static String formatBuildDate(MacBuildContext context) {
        Date date = new Date(context.getMediaCompiler().getBuildTime());
        return DATE_FORMAT.format(date);
    }

    /**
     * Returns true only when the splash screen is shown and the splash does not force a Java
     * bundle launcher. That blocking case applies only to MacosMediaCommon projects, either with a
     * shown splash and macSwtSplash off, or with macPreventSplash on. For example, a
     * MacosMediaCommon project with a shown splash and default properties returns false, while any
     * other project returns the splash setting as it is.
     */
    public static boolean isSingleBundleAllowed(MediaSetCompiler mediaSetCompiler, LauncherConfig config) {
        boolean bundleLauncherForJava = mediaSetCompiler.getProject() instanceof MacosMediaCommon ?
                (config.getSettings().getSplashScreen().isShow() && !mediaSetCompiler.getCompilerContext().getBooleanProperty("macSwtSplash", false)) || mediaSetCompiler.getCompilerContext().getBooleanProperty("macPreventSplash", false)
                                                                                 : false;
        return config.getSettings().getSplashScreen().isShow() && !bundleLauncherForJava;
    }
}
