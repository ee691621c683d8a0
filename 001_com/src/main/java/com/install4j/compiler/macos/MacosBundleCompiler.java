/*
 * Builds a macOS archive media file on top of the generic media compiler: a gzip tar, a disk
 * image, or a signed installer package. It supplies the archive writer and the entry processors
 * that sign or filter entries as they are written. The writer's options are swapped during the
 * build: a Mach-O-only signer for the launcher root and library files, the bundle support options
 * while the JRE is added, and the default code signer otherwise. createInstaller sets
 * signingEnabled from the notarization setting before the build runs, and isSigned reads it.
 * createArchiveWriter sets the signature.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.io.FileUtil;
import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.launcher.BuildException;
import com.melmedor.config.ExecutableType;
import com.install4j.JreBundle;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ArchiveWriterEncoder;
import com.install4j.archive.ByteEncoder;
import com.install4j.archive.dmg.DmgSignatureHandler;
import com.install4j.archive.image.compression.CompressionType;
import com.install4j.stream.dmg.hfs.CatalogWriter;
import com.install4j.pkg.PkgBuilder;
import com.install4j.stream.TarReader;
import com.install4j.stream.tar.TarArchiveWriter;
import com.install4j.compiler.AbstractMediaCompiler;
import com.install4j.compiler.BuildResult;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.ComponentSegmenter;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.entries.ArchiveType;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.config.installer.macos.MacOsArchive;
import com.install4j.config.entries.Architecture;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.codesign.apple.AppleCertKind;
import com.install4j.codesign.apple.AppleCodeSigner;
import com.install4j.codesign.apple.KeyHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MacosBundleCompiler extends AbstractMediaCompiler implements MacBuildContext {

    protected static final String JRE_BUNDLE_PREFIX = "jre.bundle/";

    /**
     * Makes sure the message bundles are copied only once, for the first GUI launcher.
     */
    private boolean guiIconWritten = false;
    /**
     * Files registered through addCreatedFile, already normalized. getArchiveOptions passes this
     * set to the excluding filter each time it builds the default options, so files must be
     * registered before then to be covered.
     */
    private final Set<File> createdFiles = new HashSet<>();
    /**
     * Stays true until createInstaller replaces it with the notarization setting.
     */
    private boolean signingEnabled = true;

    /**
     * Receives this compiler as its build context and the JRE bundle prefix. It supplies the JRE
     * name mapper, the launcher tar handler, the JRE-phase options and the JRE entries.
     */
    protected final MacBundleSupport bundleSupport = new MacBundleSupport(this, JRE_BUNDLE_PREFIX);
    /**
     * Set by createArchiveWriter: the DMG signer's name or the package signer's organizational
     * unit. It stays null when no signer exists.
     */
    protected String signature;
    /**
     * Built from the launcher configurations once all launchers are ready.
     */
    private ComponentSegmenter segmenter;

    public MacosBundleCompiler(MacOsArchive mediaSettings, CompilerContext mediaCompiler) {
        super(mediaSettings, mediaCompiler, '/');
    }

    public MacOsArchive getMacOsArchive() {
        // Calls the superclass method explicitly, because the override of getMediaInstallerConfig
        // below delegates here and would otherwise recurse.
        return (MacOsArchive) super.getMediaInstallerConfig();
    }

    @Override
    protected ByteEncoder createArchiveWriter(OutputStream stream, ProgressRange progressMonitor) throws IOException, BuildException {
        MacOsArchive mediaSettings = getMacOsArchive();
        ByteEncoder archiveWriter;
        // Chooses the format. TGZ gives a gzip tar. A non-App Store build, or the forceDmg
        // variable, gives a disk image. Only an App Store submission without forceDmg becomes an
        // installer package.
        if (mediaSettings.getArchiveType() == ArchiveType.TGZ) {
            // The gzip stream sits over a buffer, so the tar writer's small writes are batched
            // before compression.
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(stream));
            archiveWriter = new TarArchiveWriter(gzipOutputStream, new ProgressCalculator(0, 1, progressMonitor), getCompilerContext(), getProgressListener(), isFailLargeTarEnabled());
        } else if (!mediaSettings.isAppStoreSubmission() || getCompilerContext().getBooleanVariable("forceDmg", false)) {
            // The DMG signer comes from the notarizer key and may be null, in which case the image
            // is unsigned and signature becomes null.
            DmgSignatureHandler signingInfo = MacBundleBuilder.createDmgSigner(getCompilerContext().getNotarizer(mediaSettings, getLogger()), getMediaFileName(), this);
            archiveWriter = new CatalogWriter(
                    new BufferedOutputStream(stream),
                    mediaSettings.getVolumeName(true),
                    MacBundleBuilder.getVolumeId(this),
                    MacBundleBuilder.usesApplePartitionMap(getCompilerContext()),
                    // a compression level of zero writes an uncompressed image
                    getCompressionLevel() == 0 ? CompressionType.NONE : CompressionType.ZLIB,
                    new ProgressCalculator(0, 1, progressMonitor),
                    getCompilerContext(),
                    getProgressListener(),
                    signingInfo
            );
            signature = signingInfo == null ? null : signingInfo.getName();
        } else {
            // Uses the third-party Mac developer installer certificate. A null holder produces an
            // unsigned package with no signature.
            KeyHolder keyHolder = getCompilerContext().getMacSigner(AppleCertKind.THIRD_PARTY_MAC_DEVELOPER_INSTALLER, getLogger());
            try {
                // The digest is read from the macPkgDigest variable by display name, defaulting to
                // SHA2. The same algorithm goes to both the signer and the package builder.
                DigestAlgorithm digestAlgorithm = DigestAlgorithm.fromDisplayName(getCompilerContext().getStringVariable("macPkgDigest", DigestAlgorithm.SHA2.getDisplayName()));
                AppleCodeSigner appleCodeSigner = null;
                if (keyHolder != null) {
                    appleCodeSigner = new AppleCodeSigner(keyHolder, digestAlgorithm, MacBundleBuilder.createTimestampConfig(getCompilerContext()), MacBundleBuilder.getTeamId(getCompilerContext()), getLogger());
                    signature = appleCodeSigner.getOrganizationalUnit();
                }
                archiveWriter = new ArchiveWriterEncoder(new PkgBuilder(
                        new BufferedOutputStream(stream),
                        getOutputDir(),
                        getOutputId(),
                        getCompilerContext().getProject().getApplicationSettings().getVersion(true),
                        mediaSettings.getArchitecture(),
                        MacAppBundleBuilder.getMinimumSystemVersion(getCompilerContext()),
                        appleCodeSigner,
                        digestAlgorithm,
                        progressMonitor,
                        this,
                        getLogger()
                ));
            } catch (CertificateAccessException e) {
                // A certificate that cannot be read stops the build as a BuildException.
                throw new BuildException(e);
            }
        }
        // All three branches leave with the default code-signing options installed.
        archiveWriter.setOptions(getArchiveOptions());
        return archiveWriter;
    }

    @Override
    public BuildResult createInstaller(File destinationDir, Set<String> componentIds, ProgressRange progressMonitor) throws BuildException, InterruptedException, IOException {
        // Assigned before the superclass build starts, so every isSigned call during the build
        // sees the notarization setting.
        signingEnabled = MacBundleBuilder.isNotarizationEnabled(getCompilerContext());
        return super.createInstaller(destinationDir, componentIds, progressMonitor);
    }

    @Override
    protected ArchiveEntryHooks.EntryProcessor getArchiveOptions() throws BuildException {
        // Rebuilt on each call, so the excluding filter reflects the files registered in
        // createdFiles up to that moment.
        return MacBundleBuilder.createCodeSigner(this,
                MacBundleBuilder.createFilter(getCompilerContext(), getBasePath()),
                MacBundleBuilder.createExcludingFilter(getCompilerContext(), getBasePath(), createdFiles));
    }

    /**
     * These options apply only while addJre adds the JRE.
     */
    protected ArchiveEntryHooks.EntryProcessor writeExternalFiles() throws BuildException, IOException {
        return bundleSupport.getOptions();
    }

    /**
     * The first predicate matches nothing, and the second accepts Mach-O binaries. Used only for
     * the launcher root directory and library files.
     */
    private ArchiveEntryHooks.EntryProcessor createFileFilter() throws BuildException {
        return MacBundleBuilder.createCodeSigner(this,
                e -> false,
                MacBundleBuilder.isMachoBinaryFilter());
    }

    protected void addCreatedFile(@NotNull File file) {
        createdFiles.add(FileUtil.normalize(file));
    }

    @Override
    protected void onLauncherCompiling(LauncherConfig launcherConfig) throws IOException {
        // Only GUI launchers trigger the copy, into the .install4j child of the archive root.
        // Console-only builds get no message bundles from here.
        if (launcherConfig.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI) {
            if (!guiIconWritten) {
                guiIconWritten = true;
                MacAppBundleBuilder.copyMessageBundles(getRootEntry().getOrCreateChild(".install4j"), getCompilerContext().getProject().getApplicationSettings().getLanguageSettings(),
                        getCompilerContext().hasCustomUiBundle(), getOutputDir());
            }
        }
    }

    @Override
    protected void addLauncherFiles() throws BuildException, IOException, InterruptedException {
        // Bundle files are written under the default options, before the swap below.
        MacBundleBuilder.addBundleFiles(getMacOsArchive().getDmgFiles(), this, getArchiveWriter(), getMacOsArchive().getArchiveType(), false);
        // The Mach-O-only signer covers just the root directory and library files. The default
        // options are restored afterwards, so later entries are signed normally.
        getArchiveWriter().setOptions(createFileFilter());
        // The root directory gets mode 0755 and each library file gets 0644.
        addFile(MacBundleBuilder.getMacRootDirectory(), 0755);
        for (File libraryFile : MacBundleBuilder.getMacLibraryFiles()) {
            addFile(libraryFile, 0644);
        }
        getArchiveWriter().setOptions(getArchiveOptions());
    }

    @Override
    protected TarReader.TarEntryHandler getLauncherFilter() {
        return bundleSupport.getBuilder();
    }

    @Override
    protected void addJre(ProgressRange progressMonitor) throws IOException, InterruptedException, BuildException {
        // JRE entries are mapped by the bundle support options. The default options are restored
        // before postProcessBundle, so entries added there use the normal signer.
        getArchiveWriter().setOptions(writeExternalFiles());
        super.addJre(progressMonitor);
        getArchiveWriter().setOptions(getArchiveOptions());
        postProcessBundle();
    }

    /**
     * Post processing after the JRE has been added
     */
    protected void postProcessBundle() throws BuildException, InterruptedException, IOException {
        // Adds the bundle support's JRE entries under the compiler's JRE path.
        bundleSupport.addJreEntries(getArchiveWriter(), getJrePath());
    }

    @Override
    protected String getBaseName() {
        // The extension comes from the archive type, so a media file named app with a TGZ archive
        // type gets that type's extension appended after a dot.
        return getMediaFileName() + "." + getMacOsArchive().getArchiveType().getExtension();
    }

    @Override
    public String getInstallerType() {
        return "macos";
    }

    @Override
    protected TarReader.NameMapper createJreFileFilter(JreBundle jreBundle) throws BuildException {
        return bundleSupport.wrapOptions(super.createJreFileFilter(jreBundle));
    }

    @Override
    protected void prepareOutputDir(File outputDir) throws IOException, BuildException {
        bundleSupport.record(outputDir);
    }

    @Override
    protected int getJreBufferSize() {
        return 416;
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
    public boolean isSigned() {
        // Signed only when notarization is enabled and the archive configuration reports support
        // in this compiler context.
        return signingEnabled && getMacOsArchive().isSupportedBy(getCompilerContext());
    }

    @Nullable
    @Override
    public String getSignature() {
        return signature;
    }

    @NotNull
    @Override
    public Architecture getArchitecture() {
        // Derived from this build context rather than stored, so it follows the current
        // configuration.
        return MacBundleBuilder.getMacArch(this);
    }

    @NotNull
    @Override
    public MediaSetCompiler getMediaSetCompiler() {
        // This compiler serves as its own media set compiler.
        return this;
    }

    @Override
    public MediaInstallerConfig getMediaInstallerConfig() {
        // getMediaInstallerConfig, getConfig and getMacConfig all return the same configuration object.
        return getMacOsArchive();
    }

    /**
     * Like the other configuration accessors, this returns the archive settings.
     */
    @Override
    public MediaInstallerConfig getProject() {
        return getMacOsArchive();
    }

    @Override
    public MacosMediaCommon getMacConfig() {
        return getMacOsArchive();
    }
}
