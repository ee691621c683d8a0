/*
 * Builds an installer media file as one archive. createInstaller prepares the JRE, compiles the
 * launchers and then calls createMediaFile. That method opens the output file behind digest
 * streams and gets the archive writer from the subclass. It then adds the base directories, the
 * launcher resources and runtime jar, the external files and the JRE, and returns an unfinished
 * MediaTask. The task's call() can write downloadable component sets and a properties file, then
 * runs prepareContent() and finishes the archive. The archive and fileModeProvider fields are null
 * until createMediaFile sets them, so every method that uses them must run after it.
 */
package com.install4j.compiler;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.melmedor.AnsiFormatter;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.JreBundle;
import com.install4j.archive.ArchiveEntryHooks;
import com.install4j.archive.ByteEncoder;
import com.install4j.archive.IconFile;
import com.install4j.archive.JreArchiver;
import com.install4j.compiler.files.ArchiveEntryWriter;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.FileModeProvider;
import com.install4j.compiler.files.FileModeResolver;
import com.install4j.compiler.files.InstallerResourceBuilder;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.tree.Component2;
import com.install4j.config.tree.TreeItem;
import com.install4j.stream.ArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses choose the path separator and archive format through createArchiveWriter, and add
 * their own files through addLauncherFiles.
 */
public abstract class AbstractMediaCompiler extends CompilerTask {

    /**
     * Relative directory below the base path that holds launcher resources, the runtime jar,
     * build.uuid and stats.properties. It ends in '/' so that names can be appended directly,
     * whatever pathSeparator is.
     */
    protected static final String INSTALL_DIR_NAME = ".install4j/";

    private char pathSeparator;
    /**
     * String form of pathSeparator, used by endsWith and concatenation in getBasePath.
     */
    private String pathSeparatorString;

    private ByteEncoder archive;

    /**
     * Also returned by getContentIndex(), so that method gives null before createMediaFile.
     */
    private FileModeProvider fileModeProvider = null;

    protected AbstractMediaCompiler(MediaInstallerConfig project, CompilerContext parent, char pathSeparator) {
        super(project, parent);
        this.pathSeparator = pathSeparator;
        this.pathSeparatorString = Character.toString(pathSeparator);
    }

    /**
     * Returns a new {@link ByteEncoder} operating the given output stream.
     */
    protected abstract ByteEncoder createArchiveWriter(OutputStream outputStream, ProgressRange jreProgress) throws IOException, BuildException;

    /**
     * Called from createMediaFile only when there are launcher configs, after the launcher
     * resources are written and before shrinkRuntime().
     */
    protected abstract void addLauncherFiles() throws BuildException, IOException, InterruptedException;

    /**
     * Returns null until createMediaFile has created the writer.
     */
    protected ByteEncoder getArchiveWriter() {
        return archive;
    }

    /**
     * What the files of the media file are passed through when they are written to the archive
     * (signing), null for nothing; subclasses set it on the writer they create.
     */
    protected ArchiveEntryHooks.EntryProcessor getArchiveOptions() throws BuildException {
        return null;
    }

    /**
     * Hook that MediaTask.call() runs just before archive.finish(), after any downloadable
     * component files are written.
     */
    protected void prepareContent() throws IOException, BuildException, InterruptedException {
    }

    protected String getBasePath() {
        // Appends the separator only when it is missing. With '/', "/opt/app" becomes "/opt/app/"
        // and "/opt/app/" stays as it is.
        return getMediaInstallerConfig().getInstallDir(true) + (getMediaInstallerConfig().getInstallDir(true).endsWith(pathSeparatorString) ? "" : pathSeparatorString);
    }

    @Override
    public BuildResult createInstaller(File destinationDir, Set<String> componentIds, ProgressRange progress) throws BuildException, InterruptedException, IOException {
        Map<String, String> externalLauncherPaths = new HashMap<>();

        List<String> vmOptionsFileNames = new ArrayList<>();
        prepareJre(false);
        compileLaunchers(new ProgressRange(0, 0.05f, progress), vmOptionsFileNames, externalLauncherPaths);

        return createMediaFile(new ProgressRange(0.05f, 1, progress), vmOptionsFileNames, componentIds, externalLauncherPaths);
    }

    @Override
    protected boolean usesInstallerApplication() {
        return true;
    }

    /**
     * When true, the parent-directory loop in createMediaFile starts searching at index 1 and uses
     * a fixed mode for those entries.
     */
    protected boolean validateMediaFileName() {
        return false;
    }

    public MediaInstallerConfig getMediaInstallerConfig() {
        return super.getProject();
    }

    /**
     * Maps string component ids to ints. Ids that do not parse are skipped. With onlyDownloadable,
     * an id is kept only if findComponent returns a Component2 that is downloadable, so a null
     * lookup result is also skipped.
     */
    private Set<Integer> selectComponentIds(Collection<String> componentIds, boolean onlyDownloadable) {
        Set<Integer> intComponentIds = new HashSet<>();
        for (String componentId : componentIds) {
            TreeItem item = getProjectConfig().getFileSettings().findComponent(componentId);
            if (onlyDownloadable && (!(item instanceof Component2) || !((Component2) item).isDownloadable())) {
                continue;
            }
            try {
                intComponentIds.add(Integer.parseInt(componentId));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return intComponentIds;
    }

    private MediaTask createMediaFile(ProgressRange progress, List<String> vmOptionsFileNames, Set<String> componentIds, Map<String, String> externalLauncherPaths) throws BuildException, IOException, InterruptedException {
        BuildLogger logger = getLogger();

        logger.info("Creating media file: ");
        logger.indent("  ");
        try {
            File mediaFile = new File(getOutputDir(), getBaseName());

            // Example: excluded {3} and non-included downloadable {3,5} give componentsToStore {5}
            // and unavailableComponents {3,5}.
            Set<Integer> unavailableComponents = selectComponentIds(getMediaInstallerConfig().getExcludedComponents(), false);
            Set<Integer> componentsToStore = selectComponentIds(getComponentIdsExceptIncludedDownloadable(), true);
            componentsToStore.removeAll(unavailableComponents);
            unavailableComponents.addAll(componentsToStore);

            // The content index is built only when some component will be missing from the media
            // file. Both FileModeResolver and writeDownloadableComponents read it.
            if (!unavailableComponents.isEmpty()) {
                buildContentIndex(vmOptionsFileNames, externalLauncherPaths);
            }

            this.fileModeProvider = new FileModeResolver(getRootEntry(), contentIndex, unavailableComponents);

            logger.verbose("Creating archive " + AnsiFormatter.formatHeading(mediaFile.getPath()));
            // The SHA-256 digest updates only while on(true) is set. The optional MD5 stream wraps
            // it, so both digests see the same bytes written to the file.
            DigestOutputStream digestOutputStream = new DigestOutputStream(new BufferedOutputStream(new FileOutputStream(mediaFile)), sha256Digest);
            digestOutputStream.on(getCompilerContext().isDigestEnabled());
            DigestOutputStream os = getCompilerContext().isMd5Enabled() ? new DigestOutputStream(digestOutputStream, md5Digest) : digestOutputStream;
            ProgressRange jreProgress = getJreProgress(progress);
            // Every later add, including getArchiveWriter(), addFile(), copyResources() and
            // MediaTask.call(), writes to this field, so none of them may run before
            // createMediaFile().
            archive = createArchiveWriter(os, jreProgress);
            archive.setOptions(getCompilerContext().getArchiveOptions());

            logger.indent("  ");
            try {
                String basePath = getBasePath();

                // add an entry for every parent directory of the base path
                int start = validateMediaFileName() ? 0 : -1;
                // Trace with '/' and base "/opt/app/". When start is -1, the first match is at
                // index 0, which fails nextPos > 0, so no parent entry is added. When start is 0,
                // the search from index 1 finds 4 and adds "/opt", and the next match is 8, the
                // last index, which ends the loop.
                for (int nextPos = basePath.indexOf(pathSeparator, start + 1); nextPos > 0 && nextPos < basePath.length() - 1; nextPos = basePath.indexOf(pathSeparator, nextPos + 1)) {
                    archive.add(new IconFile(basePath.substring(0, nextPos), validateMediaFileName() ? 493 : fileModeProvider.getMode(getRootEntry()), getOutputDir()));
                }
                archive.add(new IconFile(basePath, fileModeProvider.getMode(getRootEntry()), getOutputDir()));
                // The flag is treated as true when the context does not set it.
                boolean firstRun = getCompilerContext().getBooleanValue("firstRun", true);
                boolean addFilesForLaunchers = !getLauncherConfigs().isEmpty();
                // The INSTALL_DIR_NAME directory entry is needed whenever launcher files or
                // build.uuid will be placed inside it.
                if (addFilesForLaunchers || firstRun) {
                    archive.add(new IconFile(resolvePath(INSTALL_DIR_NAME), fileModeProvider.getMode(getRootEntry()), getOutputDir()));
                }
                if (addFilesForLaunchers) {
                    InstallerResourceBuilder mediaFilesBase = new InstallerResourceBuilder(true, false, getBitness(), this, createInstallerBuilder());
                    mediaFilesBase.writeContents(getMediaEntry(), getFileMap(), getLauncherConfigs(), getCompiledApplications(), createWriterOptions());
                    // The runtime jar is fetched only after addLauncherFiles() and
                    // shrinkRuntime() have run.
                    addLauncherFiles();
                    shrinkRuntime();
                    File runtimeJarFile = getRuntimeJarFile();
                    // The jar is stored under the fixed name i4jruntime.jar inside
                    // INSTALL_DIR_NAME, whatever the source file is called.
                    archive.add(new IconFile(resolvePath(INSTALL_DIR_NAME + "i4jruntime.jar"), FileModeResolver.FILE_MODE, runtimeJarFile));
                }
                if (firstRun) {
                    archive.add(new IconFile(resolvePath(INSTALL_DIR_NAME + "build.uuid"), FileModeResolver.FILE_MODE, getCompilerContext().getBuildUuidFile()));
                }

                writeExternalFiles();

                // Progress is reported at 10% before the JRE, which then gets the 0.1 to 0.2 part
                // of the range.
                float progressBeforeJre = 0.1f;
                logger.progress(null, progress.scale(progressBeforeJre));

                addJre(new ProgressRange(progressBeforeJre, 0.2f, progress));
                // Separate component files are written only when components are left out of the
                // media file and a download URL is set.
                boolean separateStatsFiles = !componentsToStore.isEmpty() && !getMediaInstallerConfig().getDownloadURL(true).isEmpty();
                selectComponentIds(componentIds, separateStatsFiles);

                // The task receives componentsToStore as the set whose content sets it writes
                // separately. It also receives jreProgress, which is the whole range when a JRE
                // bundle exists and 0.2 to 1 otherwise.
                return new MediaTask(separateStatsFiles, jreProgress, componentsToStore, mediaFile);
            } catch (Throwable t) {
                // The output stream is closed on any failure. A close error is attached to the
                // original throwable as suppressed, and the original is rethrown.
                try {
                    os.close();
                } catch (IOException e) {
                    t.addSuppressed(e);
                }
                throw t;
            } finally {
                // The two indents added above are undone in reverse order by this finally block
                // and the outer one.
                logger.unindent();
            }
        } finally {
            logger.unindent();
        }
    }

    /**
     * Default hook whose null result is passed to writeContents as the startup entry.
     */
    protected InstallerResourceBuilder.StartupEntry createWriterOptions() throws IOException, BuildException {
        return null;
    }

    private List<String> getComponentIdsExceptIncludedDownloadable() {
        // All tree ids minus the effectively included downloadable ones.
        List<String> componentIds = getProjectConfig().getFileSettings().getAllComponents().stream().map(TreeItem::getId).collect(Collectors.toList());
        // Removes every occurrence of each effectively included downloadable id.
        componentIds.removeAll(getMediaInstallerConfig().getEffectiveIncludedDownloadableComponents());
        return componentIds;
    }

    /**
     * Writes one content file per content set whose components are all in ignoreComponents, then a
     * properties file with the directory name and set count. It returns the part of progress left
     * for the rest of the media file.
     */
    private ProgressRange writeDownloadableComponents(ProgressRange progress, long mediaFileBytes, Set<Integer> ignoreComponents, File propertiesFile) throws IOException, InterruptedException, BuildException {
        getLogger().info("Creating downloadable components");

        long totalUncompressedSize = 0;
        for (Set<Integer> contentSet : contentIndex.getComponentSets()) {
            if (ignoreComponents.containsAll(contentSet)) {
                totalUncompressedSize += contentIndex.getComponentSize(contentSet);
            }
        }

        ProgressRange relativeProgress = progress;
        ProgressRange progressForMediaFile = progress;
        if (totalUncompressedSize + mediaFileBytes > 0) {
            // Compressed size is estimated as twice the uncompressed size. Example: 100
            // uncompressed bytes with compression on gives 200; with 300 media bytes, the files
            // get 200/500 = 0.4 of the range and the media file gets 0.4 to 1.
            long totalCompressedSize = isCompressionEnabled() ? totalUncompressedSize * 2 : totalUncompressedSize;
            float progressForFiles = totalCompressedSize / (float) (totalCompressedSize + mediaFileBytes);
            progressForMediaFile = new ProgressRange(progressForFiles, 1, progress);
            relativeProgress = new ProgressRange(0, progressForFiles, progress);
        }

        Properties properties = new Properties();
        String baseName = getMediaFileName();
        int contentSetCount = 0;
        float progressValue = 0;
        for (Set<Integer> contentSet : contentIndex.getComponentSets()) {
            if (ignoreComponents.containsAll(contentSet)) {
                // compileContentFile returns the updated progress value, which is threaded into
                // the next call. contentSetCount gives each selected set its index.
                progressValue = compileContentFile(relativeProgress, null, new HashSet<>(), properties, baseName, contentSetCount, totalUncompressedSize, progressValue, contentSet);
                contentSetCount++;
            }
        }
        properties.setProperty("dirName", getDataFileName());
        // setCount equals the number of sets written, so a reader can iterate indexes from 0 up to
        // setCount minus 1.
        properties.setProperty("setCount", String.valueOf(contentSetCount));

        // The stream is closed in the finally block even if store() throws.
        FileOutputStream os = new FileOutputStream(propertiesFile);
        try {
            properties.store(os, "install4j content files");
        } finally {
            os.close();
        }

        return progressForMediaFile;
    }

    private void writeExternalFiles() throws IOException, InterruptedException, BuildException {
        // Direct children of the root whose path starts with ".i4j_external_" are written only to
        // the path from getMediaBasePath(), the others below the base path.
        for (BundleEntry entry : getRootEntry().getChildren()) {
            if (entry.isExternal()) {
                String relativePath = entry.getPath();
                // External entries without this prefix are not written at all. Only non-external
                // children are placed below the base path by their name.
                if (relativePath.startsWith(".i4j_external_")) {
                    String target = getMediaBasePath(getFileCollector().findExternalRoot(relativePath, getProjectConfig()));
                    ArchiveEntryWriter.writeEntry(archive, entry, target, true, fileModeProvider, getCompilerContext(), pathSeparator, getOutputDir(), isSkipExistingFiles());
                }
            } else {
                ArchiveEntryWriter.writeEntry(archive, entry, resolvePath(entry.getName()), true, fileModeProvider, getCompilerContext(), pathSeparator, getOutputDir(), isSkipExistingFiles());
            }
        }
    }

    /**
     * Default ignores the file set and places external roots at the base path. Subclasses may map
     * each file set elsewhere.
     */
    protected String getMediaBasePath(FileSetRef fileSetRef) {
        return getBasePath();
    }

    private ProgressRange getJreProgress(ProgressRange overallProgress) {
        // Without a JRE bundle, later progress is mapped into 0.2 to 1, the range the JRE would
        // otherwise share.
        return getJreBundle() != null ? overallProgress : new ProgressRange(0.2f, 1f, overallProgress);
    }

    protected void addJre(ProgressRange progress) throws IOException, InterruptedException, BuildException {
        // Does nothing when no JRE bundle is configured.
        JreBundle jreBundle = getJreBundle();
        if (jreBundle != null) {
            logAddedJre(jreBundle);
            File tmpDir = new File(getOutputDir(), "jre_temp");
            // The mkdir result is ignored, so an existing jre_temp directory is reused. The
            // directory also provides the source for the JRE directory entry.
            tmpDir.mkdir();
            archive.add(new IconFile(getJrePath(), FileModeResolver.DIRECTORY_MODE, tmpDir));
            mapFileName(jreBundle.getName());
            JreArchiver.writeJre(archive, jreBundle.getFile(), getJrePath(), tmpDir, pathSeparator, progress, getLogger(), getCompilerContext(), createJreFileFilter(jreBundle), getLauncherFilter(), getJreBufferSize());
        }
    }

    protected int getJreBufferSize() {
        return 384;
    }

    protected String getJrePath() {
        // Appends "jre/" with a literal '/', after a base path that ends with pathSeparator.
        return getBasePath() + "jre/";
    }

    @Override
    public BundleEntry getMediaEntry() {
        return getRootEntry().getDirectory(INSTALL_DIR_NAME);
    }

    protected final String resolvePath(String relativePath) {
        // No separator is inserted, so relativePath must not start with one. For example,
        // "/opt/app/" plus ".install4j/build.uuid" gives "/opt/app/.install4j/build.uuid".
        return getBasePath() + relativePath;
    }

    private void appendJvmSystemProperties(LauncherConfig launcherConfig) throws IOException, InterruptedException {
        try {
            // The callback cannot throw checked exceptions, so it wraps them in RuntimeException.
            // The catch below rethrows an IOException or InterruptedException cause directly, and
            // any other runtime exception unchanged.
            ConfigPathResolver.resolveLauncherPaths(launcherConfig,
                    getInstallerType().equals("macos"),
                    (relativePath, file) -> {
                        try {
                            archive.add(new IconFile(resolvePath(INSTALL_DIR_NAME) + relativePath, FileModeResolver.FILE_MODE, file));
                        } catch (IOException | InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    });
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            if (e.getCause() instanceof InterruptedException) {
                throw (InterruptedException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * Adds the resources of each launcher config in list order, through appendJvmSystemProperties.
     */
    protected final void copyResources() throws IOException, InterruptedException {
        for (LauncherConfig launcherConfig : getLauncherConfigs()) {
            appendJvmSystemProperties(launcherConfig);
        }
    }

    protected void addFile(File file, int mode) throws IOException, InterruptedException {
        // Goes through getArchiveWriter(), which returns archive unless overridden. Only the file
        // name is kept, so equal names map to the same entry.
        getArchiveWriter().add(new IconFile(resolvePath(INSTALL_DIR_NAME + file.getName()), mode, file));
    }

    protected FileModeProvider getContentIndex() {
        return fileModeProvider;
    }

    protected final boolean isFailLargeTarEnabled() {
        // Reads the "failLargeTar" context flag, which is false when unset.
        return getCompilerContext().getBooleanValue("failLargeTar", false);
    }

    /**
     * Whether the media format holds symbolic links.
     */
    public boolean supportsSymlinks() {
        return true;
    }

    /**
     * Whether the media format keeps the executable bit of the file modes.
     */
    public boolean supportsExecutableBit() {
        return true;
    }

    /**
     * The entries the archive writer keeps (null for all): symbolic links are left out where the
     * format cannot hold them.
     */
    protected Predicate<ArchiveEntry> getEntryFilter() {
        // With symlink support the result is null, meaning keep every entry. Otherwise every
        // SymlinkArchiveEntry is dropped.
        return supportsSymlinks() ? null : entry -> !(entry instanceof SymlinkArchiveEntry);
    }

    @Override
    public boolean hasPlatformOverride() {
        // Also requires at least one component that is not an included downloadable one.
        return super.hasPlatformOverride() && !getComponentIdsExceptIncludedDownloadable().isEmpty();
    }

    @Override
    public boolean isApplicableTo(Component2 component) {
        // A component applies only if it is among the components that are not included
        // downloadable ones, which covers ordinary components and left-out downloadable ones.
        return super.isApplicableTo(component) && getComponentIdsExceptIncludedDownloadable().contains(component.getId());
    }

    @Override
    public MediaInstallerConfig getProject() {
        return getMediaInstallerConfig();
    }

    /**
     * Inner class, so call() writes through the enclosing compiler's archive field and uses its
     * output directory.
     */
    public class MediaTask implements BuildResult {
        private final boolean statsEnabled;
        private final ProgressRange progress;
        /**
         * Holds the componentsToStore set from createMediaFile. Content sets made up only of these
         * components are written as separate files.
         */
        private final Set<Integer> unavailableComponents;
        private final File mediaFile;

        public MediaTask(boolean statsEnabled, ProgressRange progress, Set<Integer> unavailableComponents, File mediaFile) {
            this.statsEnabled = statsEnabled;
            this.progress = progress;
            this.unavailableComponents = unavailableComponents;
            this.mediaFile = mediaFile;
        }

        public boolean isStatsEnabled() {
            return statsEnabled;
        }

        @NotNull
        @Override
        public File call() throws Exception {
            if (statsEnabled) {
                File statsFile = new File(getOutputDir(), "stats.properties");
                ProgressRange componentsProgress = writeDownloadableComponents(progress, archive.getBytesWritten(), unavailableComponents, statsFile);
                archive.setProgressHelper(new ProgressCalculator(0, 1, componentsProgress));
                // The properties file is added to the archive only if it exists on disk.
                if (statsFile.isFile()) {
                    archive.add(new IconFile(resolvePath(INSTALL_DIR_NAME + "stats.properties"), FileModeResolver.FILE_MODE, statsFile));
                }
            }
            prepareContent();
            archive.finish();

            // The media file is complete only once archive.finish() has returned.
            return mediaFile;
        }
    }
}
