/*
 * Builds a self-extracting Unix shell installer as one file. Launchers become shell scripts, with
 * optional icons and vmoptions files, in the bundle tree. buildInstallerFile splits the bundle's
 * top-level children into isolated folders, named in the folders set, and the rest. The rest is
 * written into a gzip tar with the runtime jar added last. The output joins four parts in this
 * order: a shell script generated from a synthetic installer launcher config, a binary header
 * listing the isolated folders' names and sizes, the isolated folders' files, and the tarball. The
 * whole output is digested with SHA-256, and also MD5 when enabled.
 */
package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressRange;
import com.welneria.internal.io.StreamUtil;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.JreSettings;
import com.melmedor.launcher.BuildException;
import com.install4j.JreBundle;
import com.install4j.api.context.OverwriteMode;
import com.install4j.api.context.UninstallMode;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.BuildOptions;
import com.install4j.compiler.InstallerCompiler;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.compiler.files.VmOptionsWriter;
import com.install4j.compiler.macos.MacBundleBuilder;
import com.install4j.compiler.platform.PlatformSupport;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.platform.UnixLauncherFileConfigurer;
import com.install4j.compiler.shell.ShellLauncherWriter;
import com.install4j.config.InstallerType;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.files.FileEntry;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.UnixInstallerFile;
import com.install4j.stream.TarReader;
import com.install4j.stream.tar.TarWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.jetbrains.annotations.NotNull;

public class UnixInstallerCompiler extends InstallerCompiler {

    private static final String PLATFORM = "unix";
    /**
     * Main class given to the synthetic launcher config that starts the installer itself.
     */
    private static final String INSTALLER_CLASS_NAME = "com.install4j.runtime.installer.Installer";

    public UnixInstallerCompiler(UnixInstallerFile config, CompilerContext context) {
        super(config, context);
    }

    @Override
    protected ConfigXmlWriter createInstallerBuilder() throws BuildException {
        return new UnixLauncherFileConfigurer(this);
    }

    @Override
    protected String getBaseName() {
        // The extension comes from the context property "unixInstallerExtension" and defaults to
        // ".sh", so media name "app" gives "app.sh".
        return this.getMediaFileName() + getContext().getStringProperty("unixInstallerExtension", ".sh");
    }

    @Override
    protected void compileLauncher(LauncherConfig launcherConfig, ProgressRange progress, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException {
        try {
            getLogger().info("Generating launcher script file");
            String scriptFileName = ConfigPathResolver.getLauncherPath(launcherConfig, this);
            // The script is generated into the temp dir and then added to the bundle under
            // scriptFileName.
            File launcherScriptFile = new ShellLauncherWriter(launcherConfig, this).generate(getTempDir());
            BundleEntry rootEntry = getRootEntry();
            ExecutableSettings executableSettings = launcherConfig.getSettings().getExecutableSettings();
            final File iconFile = FileListUtils.getLastFile(launcherConfig);
            // The icon is added under ".install4j/<executable name>.png" only when a file was
            // found and icons are enabled for this executable.
            if (iconFile != null && executableSettings.isIconEnabled()) {
                BundleEntry iconEntry = rootEntry.addFile(".install4j/" + executableSettings.getExecutableName(true) + ".png", iconFile);
                iconEntry.setFileEntry(createAlwaysFileEntry());
            }

            getRootEntry().addFile(scriptFileName, launcherScriptFile, null, true);

            String vmoptionsName = scriptFileName + ".vmoptions";
            VmOptionsWriter vmOptionsWriter = new VmOptionsWriter(this);
            // The vmoptions name is recorded for the caller only when write returns true.
            if (vmOptionsWriter.write(getRootEntry(), launcherConfig, vmoptionsName, false)) {
                vmOptionsFileNames.add(vmoptionsName);
            }
        } catch (IOException e) {
            // The IOException is wrapped so callers see one BuildException that keeps the original
            // message and cause.
            throw new BuildException("Error creating script: " + e.getMessage(), e);
        }
    }

    /**
     * Entry settings used for the launcher icon: it is always overwritten on install and always
     * removed on uninstall.
     */
    private FileEntry createAlwaysFileEntry() {
        FileEntry fileEntry = new FileEntry(getProjectConfig(), FileEntry.FILE);
        fileEntry.setOverwriteMode(OverwriteMode.ALWAYS);
        fileEntry.setUninstallMode(UninstallMode.ALWAYS);
        return fileEntry;
    }

    @Override
    public String getPlatformSuffix() {
        return PLATFORM;
    }

    @Override
    public String getInstallerType() {
        return PLATFORM;
    }

    @Override
    protected File buildInstallerFile(ProgressRange progressCalculator, BundleEntry bundleDir, Set<String> folders) throws InterruptedException, IOException, BuildException {

        // Progress split: the first 30% covers writing the tarball and the remaining 70% covers
        // joining the payload.
        ProgressRange launcherProgress = new ProgressRange(0, 0.3f, progressCalculator);
        ProgressRange buildArchiveProgress = new ProgressRange(0.3f, 1, progressCalculator);

        final List<BundleEntry> isolatedFolders = new ArrayList<>();
        long isolatedSize = 0;
        // Only direct children whose names are in folders are isolated, and their sizes are summed
        // for the data length.
        for (BundleEntry child : bundleDir.getChildren()) {
            if (folders.contains(child.getName())) {
                isolatedSize += child.getSize();
                isolatedFolders.add(child);
            }
        }
        // Header layout from buildHeader; its length counts toward the data length set on the
        // script.
        final byte[] header = buildHeader(isolatedFolders);

        final LauncherConfig configEntryChecker = createInstallerEntryChecker();

        // Fresh temp file for the compressed tar; writeTarball opens it in append mode, and since
        // the file is empty this is the same as a plain write.
        final File archiveFile = File.createTempFile("installer", ".tar.gz", getTempDir());
        writeTarball(archiveFile, bundleDir, folders, launcherProgress, configEntryChecker);
        // Example: isolated folders totalling 1000 bytes and a 500-byte tarball give size 1500;
        // with a 21-byte header the data length becomes 1521.
        long size = isolatedSize + archiveFile.length();

        // Payload order is the isolated folders in bundle order, then the tarball last, which is
        // the order writePayload copies them.
        List<File> files = new ArrayList<>(collectFiles(isolatedFolders));
        files.add(archiveFile);

        final ShellLauncherWriter headerBuilder = new ShellLauncherWriter(configEntryChecker, this);
        // The archive offset is the tarball's compressed length, and the tarball is the last part
        // written.
        headerBuilder.setArchiveOffset(archiveFile.length());
        headerBuilder.setDataLength(size + header.length);
        final File scriptFile = headerBuilder.generate(getTempDir());
        final File unixInstallerExe = new File(getTempDir(), getBaseName());
        // The progress total is size, so the script and header bytes are copied without reporting
        // progress.
        writePayload(unixInstallerExe, scriptFile, header, files, getCompilerContext().newProgressListener(size, getLogger(), buildArchiveProgress));
        // The temp script and tarball are no longer needed once the payload is written; the
        // installer itself stays in the temp dir for the caller.
        scriptFile.delete();
        archiveFile.delete();
        return unixInstallerExe;
    }

    /**
     * Hook for rewriting JRE entry names; getTransformedJre checks whether the returned mapper is
     * the same object it passed in to decide whether to rewrite the JRE at all.
     */
    protected TarReader.NameMapper wrapMacosArchive(TarReader.NameMapper nameMapper, final JreBundle jreBundle) throws BuildException {
        return MacBundleBuilder.withJreHomePrefix(nameMapper, jreBundle);
    }

    private static List<File> collectFiles(List<BundleEntry> isolatedFolders) {
        List<File> isolatedFiles = new ArrayList<>();
        for (BundleEntry isolatedFolder : isolatedFolders) {
            isolatedFiles.add(isolatedFolder.getFile());
        }
        return isolatedFiles;
    }

    /**
     * Layout: an int marker constant, an int count, then for each folder a modified-UTF name and
     * an 8-byte size. Example: one folder "jre" gives 4 + 4 + (2 + 3) + 8 = 21 bytes.
     */
    private byte[] buildHeader(List<BundleEntry> isolatedFolders) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bos);
        dos.writeInt(-387705899);
        dos.writeInt(isolatedFolders.size());
        for (BundleEntry isolatedFolder : isolatedFolders) {
            dos.writeUTF(isolatedFolder.getName());
            dos.writeLong(isolatedFolder.getSize());
        }
        return bos.toByteArray();
    }

    private void writePayload(File targetFile, File headerFile, byte[] headerBytes, List<File> files, MediaCompiler.CompressionProgress progress) throws IOException, InterruptedException {
        // The SHA-256 stream sits directly on the file and only digests when digesting is enabled.
        // When MD5 is on, its stream wraps this one, so every byte passes through both digests.
        try (final DigestOutputStream dos = new DigestOutputStream(new BufferedOutputStream(new FileOutputStream(targetFile)), sha256Digest)) {
            dos.on(getCompilerContext().isDigestEnabled());
            OutputStream cos = dos;
            if (getCompilerContext().isMd5Enabled()) {
                cos = new DigestOutputStream(cos, md5Digest);
            }
            try (InputStream in = new FileInputStream(headerFile)) {
                StreamUtil.copy(in, cos);
            }
            // The header bytes are written right after the script text, before any folder or
            // tarball data.
            cos.write(headerBytes);

            for (File file : files) {
                try (final InputStream in = new FileInputStream(file)) {
                    StreamUtil.copy(in, cos, progress);
                }
            }
        }
    }

    private void writeTarball(File archiveFile, BundleEntry bundleDir, Set<String> folders, ProgressRange progress,
                              LauncherConfig configEntryChecker) throws IOException, InterruptedException, BuildException {

        // Closing the tar stream also finishes the gzip trailer and closes the file.
        try (final TarArchiveOutputStream tarOut = new TarArchiveOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile, true))))) {
            // POSIX modes let entry names exceed 100 characters and sizes exceed the classic octal
            // header limits.
            tarOut.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            tarOut.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
            // The size total uses the same top-level filter as addTarEntries, so the progress
            // total matches the bytes actually copied.
            long totalSize = computeTotalSize(folders, bundleDir);
            addTarEntries(folders, tarOut, getCompilerContext().newProgressListener(totalSize, getLogger(), progress), bundleDir, "");
            File installerFile = getRuntimeJarFile();
            // When packing is used and pack returns null, the plain runtime jar is added instead.
            if (shouldUseArchiveCopy(false)) {
                File packedInstallerFile = getCompilerContext().getPacker().pack(getRuntimeJarFile(),
                        new File(installerFile.getAbsolutePath() + ".pack"), getLogger());
                if (packedInstallerFile != null) {
                    installerFile = packedInstallerFile;
                }
            }
            addFileEntry(tarOut, installerFile);
        }
    }

    /**
     * The entry is named by the file's base name alone, so it lands at the tar root with the
     * defaults from TarWriter applied.
     */
    private void addFileEntry(TarArchiveOutputStream tarOut, File file) throws IOException {
        try (final FileInputStream in = new FileInputStream(file)) {
            final TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(file);
            tarArchiveEntry.setName(file.getName());
            TarWriter.applyDefaults(tarArchiveEntry);
            tarOut.putArchiveEntry(tarArchiveEntry);
            StreamUtil.copy(in, tarOut);
            tarOut.closeArchiveEntry();
        }
    }

    /**
     * Walks the bundle tree depth-first and writes a directory entry before its contents. Paths
     * build up with "/"; for example, dir "lib" holding "a.jar" gives the entries "lib" and
     * "lib/a.jar".
     */
    private void addTarEntries(Set<String> folders, TarArchiveOutputStream tarOut, MediaCompiler.CompressionProgress progress, BundleEntry dir, String path) throws IOException, InterruptedException {
        for (BundleEntry file : dir.getChildren()) {
            if (folders.contains(file.getName())) {
                continue;
            }

            if (file.isDirectory()) {
                // A directory entry is built from the temp dir's File only to get a directory-type
                // header; its name is then replaced.
                final TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(getTempDir());
                tarArchiveEntry.setName(path + file.getName());
                TarWriter.applyDefaults(tarArchiveEntry);
                tarOut.putArchiveEntry(tarArchiveEntry);
                tarOut.closeArchiveEntry();
                // Nested levels get an empty set, so the isolation filter applies only to
                // top-level names.
                addTarEntries(Collections.<String>emptySet(), tarOut, progress, file, path + file.getName() + "/");
            } else {
                final TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(file.getFile());
                tarArchiveEntry.setName(path + file.getName());
                TarWriter.applyDefaults(tarArchiveEntry);
                tarOut.putArchiveEntry(tarArchiveEntry);
                // The stream is closed by hand after copying; it is not in a try-with-resources
                // block.
                FileInputStream inFile = new FileInputStream(file.getFile());
                StreamUtil.copy(inFile, tarOut, progress);
                inFile.close();
                tarOut.closeArchiveEntry();
            }
        }
    }

    /**
     * Returns true only when separateFiles is set, the mode is not TEST_INSTALLER, the media is
     * segmentable, fast and debug are both off, and the system property "install4j.copy" is unset.
     */
    protected boolean shouldUseArchiveCopy(boolean separateFiles) {
        BuildOptions options = getCompilerContext().getOptions();
        return separateFiles && options.getMode() != BuildMode.TEST_INSTALLER && isSegmentable() && !options.isFast() && !options.isDebug() && System.getProperty("install4j.copy") == null;
    }

    private long computeTotalSize(Set<String> folders, BundleEntry bundleDir) {
        long totalSize = 0L;
        for (BundleEntry file : bundleDir.getChildren()) {
            if (folders.contains(file.getName())) {
                continue;
            }

            if (file.isDirectory()) {
                // Recursing with an empty set counts every file below a non-isolated directory.
                totalSize += computeTotalSize(Collections.<String>emptySet(), file);
            } else {
                totalSize += file.getSize();
            }
        }
        return totalSize;
    }

    @NotNull
    private LauncherConfig createInstallerEntryChecker() throws IOException, BuildException {
        LauncherConfig launcherConfig = new LauncherConfig(getProjectConfig());
        ExecutableSettings executableSettings = launcherConfig.getSettings().getExecutableSettings();
        executableSettings.setExecutableType(ExecutableType.INSTALLER);
        executableSettings.setExecutableName(getMediaFileName());
        executableSettings.setSingleInstance(getCompilerContext().getBooleanVariable(INSTALLER_SINGLE_INSTANCE_PROPERTY, true));
        JreSettings jreSettings = launcherConfig.getSettings().getJreSettings();
        jreSettings.setMainClass(INSTALLER_CLASS_NAME);
        jreSettings.setMinVersion(getProjectConfig().getApplicationSettings().getEffectiveJavaMinVersion());
        jreSettings.setMaxVersion(getProjectConfig().getApplicationSettings().getEffectiveJavaMaxVersion());
        setLauncherArguments(jreSettings);

        String arguments = getInstallerApplication().getArguments();
        jreSettings.setArguments(arguments);

        launcherConfig.setName("installer");
        return launcherConfig;
    }

    /**
     * VM options come first. A default-language property is added only when the project has no
     * additional languages and the language id is not "en"; for example, "de" adds
     * "-Dinstall4j.defaultLanguage=de" once trim drops the leading space.
     */
    private void setLauncherArguments(JreSettings jreSettings) {
        StringBuilder buf = new StringBuilder();
        appendVmOptions(getInstallerApplication(), getBaseConfig(), buf, jreSettings.getVersionSpecificOptions());
        String languageId = getLanguageSettings().getId();
        if (getProjectConfig().getApplicationSettings().getLanguageSettings().getAdditionalLanguages().isEmpty() && !languageId.equals("en")) {
            buf.append(" -Dinstall4j.defaultLanguage=").append(languageId);
        }
        jreSettings.setVmParameters(buf.toString().trim());
    }

    @Override
    protected void addInstallerFiles(BundleEntry bundleDir) throws IOException {
        if (getProjectConfig().getInstallerGuiConfig().getInstallerType() == InstallerType.REGULAR) {
            for (MacosUtils.Resource resource : MacosUtils.getResources()) {
                File file = resource.getFile();
                bundleDir.addFile(file.getName(), file);
            }
        }

        if (PlatformSupport.needsMacosLibraries(getCompilerContext())) {
            for (File file : MacBundleBuilder.getMacLibraryFiles()) {
                bundleDir.addFile(file.getName(), file);
            }
        }

        JreBundle jreBundle = getJreBundle();
        if (jreBundle != null && getCompilerContext().getOptions().getMode() != BuildMode.TEST_INSTALLER) {
            bundleDir.addFile("jre.tar.gz", getTransformedJre(jreBundle));
        }
    }

    /**
     * Returns the original JRE file when the mapper is the identity object itself. Otherwise it
     * copies the archive into the temp dir, renaming entries and dropping those the mapper maps to
     * null. BuildException is wrapped because this method may only throw IOException.
     */
    private File getTransformedJre(JreBundle jreBundle) throws IOException {
        TarReader.NameMapper identity = name -> name;
        TarReader.NameMapper nameMapper;
        try {
            nameMapper = wrapMacosArchive(identity, jreBundle);
        } catch (BuildException e) {
            throw new IOException(e.getMessage(), e);
        }
        File bundleFile = jreBundle.getFile();
        if (nameMapper == identity) {
            return bundleFile;
        }
        File transformedJre = new File(getTempDir(), bundleFile.getName());
        try (TarArchiveInputStream in = new TarArchiveInputStream(new GZIPInputStream(new BufferedInputStream(new FileInputStream(bundleFile))));
             TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(transformedJre))))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            out.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
            // Reusing the read entry keeps its header metadata; the copy reads only the current
            // entry's data from the tar stream.
            for (TarArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                String name = nameMapper.check(entry.getName());
                if (name != null) {
                    entry.setName(name);
                    out.putArchiveEntry(entry);
                    StreamUtil.copy(in, out);
                    out.closeArchiveEntry();
                }
            }
        } catch (BuildException e) {
            throw new IOException(e.getMessage(), e);
        }
        return transformedJre;
    }

    @NotNull
    public String getCompilerName() {
        // Name shown for this compiler: the configured name of the project's install-mode
        // application.
        return getProjectConfig().getInstallerGuiConfig().findApplicationByType(BeanMode.INSTALL).getConfiguredName(true);
    }

    @Override
    public String getArchitectureId() {
        return PLATFORM;
    }

    @Override
    public boolean isRelocatable() {
        // Unix installers from this compiler report themselves as neither relocatable nor
        // multi-user.
        return false;
    }

    @Override
    public boolean isMultiUser() {
        return false;
    }

    @Override
    public MediaInstallerConfig getConfigView() {
        return getInstallerConfig();
    }

    /**
     * The base config is the UnixInstallerFile passed to the constructor.
     */
    public UnixInstallerFile getInstallerConfig() {
        return (UnixInstallerFile) super.getBaseConfig();
    }
}
