/*
 * Builds an archive-style media file by first compiling launchers and then streaming the install
 * directory, runtime files, bundled JRE and distribution tree through an archive writer that a
 * subclass creates, with the output digested as it is written. compile gives launcher compilation
 * the first 5% of progress and createMediaFile the rest. createMediaFile returns an
 * ArchiveFinisher whose call must run afterwards to append optional downloadable-component stats
 * and finish the archive. The archiveWriter and contentSetInfo fields are set in createMediaFile
 * and read by writeExternalResources, writeJre, writeResource, writeFile and the finisher, so
 * those depend on it having run. Archive paths are built on getBaseDirPath using the separator
 * passed to the constructor.
 */
package com.install4j.compiler;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.melmedor.PathUtil;
import com.melmedor.core.NameCheckException;
import com.install4j.BundledJre;
import com.install4j.compiler.build.CompilerConstants;
import com.install4j.compiler.build.ContentWriter;
import com.install4j.compiler.build.EntrySelector;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.compiler.build.FileTreeUtil;
import com.install4j.compiler.build.ResourceWriter;
import com.install4j.config.components.ComponentConfig;
import com.install4j.config.components.ConfigNode;
import com.install4j.config.files.FileEntry;
import com.install4j.config.launchers.ConfigEntryChecker;
import com.install4j.config.platform.ConfigBase;
import com.install4j.config.platform.MediaConfig;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.TarReader;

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

import org.jetbrains.annotations.NotNull;

public abstract class AbstractMediaCompiler extends CompilerTask {

    /**
     * Directory under the base path that holds the runtime jar, build.uuid and stats.properties;
     * resolvePath puts the base dir in front of it.
     */
    private static final String INSTALL_DIR_PREFIX = ".install4j/";
    /**
     * Null until createMediaFile asks the subclass to create it; the ArchiveFinisher later appends
     * to the same writer and finishes it.
     */
    private AbstractArchiveStream archiveWriter;
    private char separator;
    private String separatorString;
    /**
     * Built in createMediaFile from the distribution tree, the content set index and the embedded
     * set ids; its getOrder result is passed as the second FileArchiveEntry argument for directory
     * entries.
     */
    private EntrySelector contentSetInfo = null;

    protected AbstractMediaCompiler(ConfigBase config, CompilerContext context, char separator) {
        super(config, context);
        this.separator = separator;
        this.separatorString = Character.toString(separator);
    }

    /**
     * Receives the output stream already wrapped for digesting, and the progress range chosen by
     * getJreProgressRange.
     */
    protected abstract AbstractArchiveStream createArchiveWriter(OutputStream out, ProgressCalculator progressHelper) throws IOException, NameCheckException;

    /**
     * Called from createMediaFile only when there are launchers, after ContentWriter has written
     * the launcher content and before the runtime files are written.
     */
    protected abstract void writeBundledFiles() throws NameCheckException, IOException, InterruptedException;

    protected AbstractArchiveStream getArchiveWriter() {
        return archiveWriter;
    }

    /**
     * Hook that ArchiveFinisher.call runs just before archiveWriter.finish; by default it does
     * nothing.
     */
    protected void prepareContent() throws IOException, NameCheckException, InterruptedException {}

    /**
     * Appends the separator unless the install dir name already ends with it, so "myapp" with '/'
     * becomes "myapp/" and "myapp/" stays as is; callers concatenate relative paths directly onto
     * this result.
     */
    protected String getBaseDirPath() {
        return getMediaConfig().getInstallDirName(true) + (getMediaConfig().getInstallDirName(true).endsWith(separatorString) ? "" : separatorString);
    }

    @Override
    public FileTask compile(File tmpdir, Set<String> variationsSet, ProgressCalculator progressHelper) throws NameCheckException, InterruptedException, IOException {
        // Filled by compileLaunchers and handed on to createMediaFile, which passes both to
        // prepareLaunchers.
        final Map<String, String> additionalArguments = new HashMap<>();
        final List<String> additionalEnvironmentVariables = new ArrayList<>();

        compileLaunchers(new ProgressCalculator(0f, 0.05f, progressHelper), additionalEnvironmentVariables, additionalArguments);

        return createMediaFile(new ProgressCalculator(0.05f, 1f, progressHelper), additionalEnvironmentVariables, variationsSet, additionalArguments);
    }

    @Override
    protected boolean isArchiveMedia() {
        return true;
    }

    protected boolean isExecutable() {
        return false;
    }

    public MediaConfig getMediaConfig() {
        return (MediaConfig)super.getConfig();
    }

    private Set<Integer> collectComponentIds(Collection<String> componentIds, boolean downloadable) {
        Set<Integer> result = new HashSet<>();
        for (String id : componentIds) {
            ConfigNode n = getProject().getComponentTree().findNode(id);
            if (!downloadable || n instanceof ComponentConfig && ((ComponentConfig)n).isDownloadable()) {
                try {
                    result.add(Integer.parseInt(id));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private ArchiveFinisher createMediaFile(ProgressCalculator progressHelper, List<String> additionalEnvironmentVariables, Set<String> variationsSet, Map<String, String> additionalArguments) throws NameCheckException, IOException, InterruptedException {

        ProgressListener pl = getProgressListener();
        pl.info("Creating media file: ");
        pl.indent("  ");
        try {
            File file = new File(getTempDir(), getMediaFileName());

            // embeddedSets starts as the media config's embedded ids and downloadableSets as the
            // included downloadable ids.
            Set<Integer> embeddedSets = collectComponentIds(getMediaConfig().getEmbeddedComponentIds(), false);
            Set<Integer> downloadableSets = collectComponentIds(getIncludedComponentIds(), true);
            // Downloadable ids that are also embedded are dropped, and the union is kept in
            // embeddedSets; for example, embedded {1,2} and downloadable {2,3} give
            // downloadableSets {3} and embeddedSets {1,2,3}.
            downloadableSets.removeAll(embeddedSets);
            embeddedSets.addAll(downloadableSets);

            // Launchers are prepared here only when at least one component id ended up in the
            // union.
            if (!embeddedSets.isEmpty()) {
                prepareLaunchers(additionalEnvironmentVariables, additionalArguments);
            }

            contentSetInfo = new CompilerConstants(getDistributionTree(), contentSetIndex, embeddedSets);

            pl.verbose("Creating archive " + PathUtil.formatPath(file.getPath()));
            // Digesting on the primary stream is switched on only when the build enables it; the
            // optional secondary digest stream wraps the first, so both see the same bytes.
            DigestOutputStream dOut = new DigestOutputStream(new BufferedOutputStream(new FileOutputStream(file)), digest);
            try {
            dOut.on(getBuild().isDigestEnabled());
            OutputStream out = dOut;
            if (getBuild().isSecondaryDigestEnabled()) {
                out = new DigestOutputStream(out, secondaryDigest);
            }

            // This same range goes to the archive writer and, later, to the ArchiveFinisher.
            ProgressCalculator bundledJreProgress = getJreProgressRange(progressHelper);

            archiveWriter = createArchiveWriter(out, bundledJreProgress);
            archiveWriter.setProcessor(getBuild().getEntryProcessor());
            pl.indent("  ");

            try {
                String baseDirPath = getBaseDirPath();
                // dirPrefix makes the separator search start at index 0 for plain archives and at
                // index 1 for executable ones.
                int dirPrefix = isExecutable() ? 0 : -1;
                // Adds one directory entry for each parent prefix of baseDirPath, stopping before
                // the trailing separator; the full path is added just after. For example, "a/b/"
                // adds "a" and then "a/b/". With a leading separator, "/opt/app/" adds no parents
                // when not executable, because ix is 0, but adds "/opt" when executable.
                for (int ix = baseDirPath.indexOf(separator, dirPrefix + 1); ix > 0 && ix < baseDirPath.length() - 1; ix = baseDirPath.indexOf(separator, ix + 1)) {
                    archiveWriter.addSize(new FileArchiveEntry(baseDirPath.substring(0, ix), isExecutable() ? 0755 : contentSetInfo.getOrder(getDistributionTree()), getTempDir()));
                }

                archiveWriter.addSize(new FileArchiveEntry(baseDirPath, contentSetInfo.getOrder(getDistributionTree()), getTempDir()));

                // The firstRun option defaults to true; the .install4j/ directory entry is needed
                // if either launcher files or build.uuid will be placed under it.
                boolean createFirstRunFlag = getBuild().getBooleanOption("firstRun", true);
                boolean writeExtraEntries = !getLaunchers().isEmpty();
                if (writeExtraEntries || createFirstRunFlag) {
                    archiveWriter.addSize(new FileArchiveEntry(resolvePath(INSTALL_DIR_PREFIX), contentSetInfo.getOrder(getDistributionTree()), getTempDir()));
                }

                // Order here is launcher content, subclass bundled files, runtime files, then the
                // runtime jar, all under .install4j/.
                if (writeExtraEntries) {
                    new ContentWriter(true, false, getRuntimeOptions(), this, getVariables()).write(getRootEntry(), getFileSets(), getLaunchers(), getCustomResources(), createInstallerInfo());

                    writeBundledFiles();

                    writeRuntimeFiles();
                    File runtimeJar = getRuntimeJar();
                    archiveWriter.addSize(new FileArchiveEntry(resolvePath(INSTALL_DIR_PREFIX + "i4jruntime.jar"), CompilerConstants.FILE_MODE, runtimeJar));

                }

                if (createFirstRunFlag) {
                    archiveWriter.addSize(new FileArchiveEntry(resolvePath(INSTALL_DIR_PREFIX + "build.uuid"), CompilerConstants.FILE_MODE, getBuild().getBuildIdFile()));
                }

                writeExternalResources();
                // Progress reaches 10% after external resources, and the JRE is then given the 10%
                // to 20% slice.
                pl.progress(null, progressHelper.scale(0.1f));
                writeJre(new ProgressCalculator(0.1f, 0.2f, progressHelper));

                // Component properties are written only when some downloadable, non-embedded sets
                // remain and a download URL is configured.
                boolean writeComponentProperties = !downloadableSets.isEmpty() && !getMediaConfig().getDownloadUrl(true).isEmpty();

                processVariations(variationsSet, writeComponentProperties);

                // The archive is left open here; it is finished only when the returned task is
                // called.
                return new ArchiveFinisher(writeComponentProperties, bundledJreProgress, downloadableSets, file);
            } finally {
                pl.unindent();
            }
            } catch (Throwable t) {
                try {
                    dOut.close();
                } catch (IOException e) {
                    t.addSuppressed(e);
                }
                throw t;
            }
        } finally {
            // Balances the indent opened at the start; the inner finally balances the second
            // indent.
            pl.unindent();
        }
    }

    /**
     * Default returns null; the result is passed as the last argument of ContentWriter.write in
     * createMediaFile.
     */
    protected ContentWriter.InfoProvider createInstallerInfo() throws IOException, NameCheckException {
        return null;
    }

    /**
     * All component ids of the project minus those excluded by the media config; it is recomputed
     * on every hasDownloadableComponents and isComponentIncluded call.
     */
    private List<String> getIncludedComponentIds() {
        List<String> allComponentIds = getProject().getComponentTree().getComponentIds();
        allComponentIds.removeAll(getMediaConfig().getExcludedComponentIds());

        return allComponentIds;
    }

    /**
     * A first pass sums the sizes of content sets made up only of downloadable ids, and progress
     * is split between writing those sets and the rest of the archive. A second pass writes each
     * such set with no target directory, and the set count and directory name are then stored in
     * outputFile. Returns the range left for archive writing, which the finisher installs on the
     * writer.
     */
    private ProgressCalculator writeComponentProperties(ProgressCalculator p, long totalLauncherSize, Set<Integer> downloadableSets, File outputFile) throws IOException, InterruptedException, NameCheckException {
        getProgressListener().info("Creating downloadable components");
        long totalBytes = 0;
        for (Set<Integer> setIds : contentSetIndex.getSets()) {
            if (downloadableSets.containsAll(setIds)) {
                totalBytes += contentSetIndex.getSize(setIds);
            }
        }
        ProgressCalculator archiveProgress = p;
        ProgressCalculator setProgress = p;
        // For example, totalBytes 100 with LZMA gives 200; with a launcher size of 300,
        // maxProgress is 0.4, so sets get 0 to 0.4 and the archive gets 0.4 to 1. When both sizes
        // are zero, both keep p and the division is never reached.
        if (totalBytes + totalLauncherSize > 0) {
            long adjustedTotalBytes = isLzmaEnabled() ? totalBytes * 2 : totalBytes; // with LZMA compression, content sets count twice
            float maxProgress = ((float) adjustedTotalBytes) / (adjustedTotalBytes + totalLauncherSize);
            setProgress = new ProgressCalculator(0, maxProgress, p);
            archiveProgress = new ProgressCalculator(maxProgress, 1, p);
        }

        Properties stats = new Properties();

        String dir = getDataDirName();

        int setIx = 0;
        float read = 0;
        for (Set<Integer> setIds : contentSetIndex.getSets()) {
            if (downloadableSets.containsAll(setIds)) {
                // read carries cumulative progress from one set to the next, and setIx counts only
                // the sets actually written.
                read = writeContentSet(setProgress, null, new HashSet<>(), stats, dir, setIx, totalBytes, read, setIds);
                setIx++;
            }
        }

        stats.setProperty("dirName", getMediaDirName());
        stats.setProperty("setCount", String.valueOf(setIx));
        // The stream is closed in finally even if storing the properties fails.
        FileOutputStream statsOut = new FileOutputStream(outputFile);
        try {
            stats.store(statsOut, "install4j content files");
        } finally {
            statsOut.close();
        }
        return archiveProgress;
    }

    /**
     * Adds the whole distribution tree under the base dir, then adds each top-level directory
     * named with the .i4j_external_ prefix again under the path its resolved real name gives
     * relative to the base dir.
     */
    private void writeExternalResources() throws IOException, InterruptedException, NameCheckException {
        String baseDirPath = getBaseDirPath();
        FileTreeUtil.addEntries(archiveWriter, getDistributionTree(), baseDirPath, true, contentSetInfo, getBuild(), separator, getTempDir(), getFileFilter());

        for (FileTreeEntry etfe : getDistributionTree().getChildren()) {
            if (etfe.isDirectory()) {
                if (etfe.getName().startsWith(".i4j_external_")) {
                    String realName = getExternalRootResolver().resolveName(etfe.getName(), getProject());
                    String mediaPath = resolvePath(realName);
                    FileTreeUtil.addEntries(archiveWriter, etfe, mediaPath, true, contentSetInfo, getBuild(), separator, getTempDir(), getFileFilter());
                }
            }
        }
    }

    /**
     * Default ignores fileEntry and places every entry at the base dir.
     */
    protected String resolveMediaPath(FileEntry fileEntry) {
        return getBaseDirPath();
    }

    /**
     * With a bundled JRE the archive writer gets the whole range; without one it gets only the 20%
     * to 100% slice.
     */
    private ProgressCalculator getJreProgressRange(ProgressCalculator progressHelper) {
        ProgressCalculator bundledJreProgress;
        if (getBundledJre() != null) {
            bundledJreProgress = progressHelper;
        } else {
            bundledJreProgress = new ProgressCalculator(0.2f, 1f, progressHelper);
        }
        return bundledJreProgress;
    }

    /**
     * Creates a jre_temp working directory under the temp dir and adds the JRE directory entry. It
     * then checks the bundle and extracts the tar contents into the archive under getJreDirPath,
     * using getDefaultFilePermissions.
     */
    protected void writeJre(ProgressCalculator progressHelper) throws NameCheckException, IOException, InterruptedException {
        BundledJre bundledJre = getBundledJre();
        if (bundledJre != null) {
            checkBundledJre(bundledJre);
            File baseDir = new File(getTempDir(), "jre_temp");
            baseDir.mkdir();
            archiveWriter.addSize(new FileArchiveEntry(getJreDirPath(), CompilerConstants.DIRECTORY_MODE, baseDir));
            checkJreBundleFile(bundledJre.getBundleFile());
            TarReader.extractTo(archiveWriter, bundledJre.getBundleFile(), getJreDirPath(), baseDir, separator, progressHelper, getProgressListener(), getBuild(), getJreNameMapper(bundledJre), getJreFilter(), getDefaultFilePermissions());
        }
    }

    /**
     * Octal 0600, read and write for the owner only; it is passed to the tar extraction in
     * writeJre.
     */
    protected int getDefaultFilePermissions() {
        return 0600;
    }

    protected String getJreDirPath() {
        return getBaseDirPath() + "jre/";
    }

    @Override
    public FileTreeEntry getRootEntry() {
        // ContentWriter writes launcher content into the tree entry this returns for the
        // .install4j/ prefix.
        return getDistributionTree().addDirectory(INSTALL_DIR_PREFIX);
    }

    /**
     * relPath should not start with a separator, because the base dir already ends with one.
     */
    protected final String resolvePath(String relPath) {
        return getBaseDirPath() + relPath;
    }

    /**
     * The forEachResource callback cannot throw checked exceptions, so IOException and
     * InterruptedException are wrapped in RuntimeException and unwrapped again in the catch; other
     * runtime exceptions pass through unchanged. The boolean argument is true only for the "macos"
     * platform name.
     */
    private void writeResource(ConfigEntryChecker checker) throws IOException, InterruptedException {
        try {
            ResourceWriter.forEachResource(checker, getPlatformName().equals("macos"), (resName, file) -> {
                try {
                    archiveWriter.addSize(new FileArchiveEntry(resolvePath(INSTALL_DIR_PREFIX) + resName, CompilerConstants.FILE_MODE, file));
                } catch (IOException | InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (RuntimeException e) {
            if (e.getCause() instanceof IOException)
                throw (IOException)e.getCause();
            if (e.getCause() instanceof InterruptedException)
                throw (InterruptedException)e.getCause();
            throw e;
        }
    }

    protected final void writeResources() throws IOException, InterruptedException {
        for (ConfigEntryChecker checker : getLaunchers()) {
            writeResource(checker);
        }
    }

    /**
     * Places the file directly under .install4j/ with its own file name and the given mode.
     */
    protected void writeFile(File file, int unixPermissions) throws IOException, InterruptedException {
        getArchiveWriter().addSize(new FileArchiveEntry(resolvePath(INSTALL_DIR_PREFIX + file.getName()), unixPermissions, file));
    }

    protected EntrySelector getContentSetInfo() {
        return contentSetInfo;
    }

    protected final boolean shouldFailLargeTar() {
        // The failLargeTar option defaults to false.
        return getBuild().getBooleanOption("failLargeTar", false);
    }

    @Override
    public boolean hasDownloadableComponents() {
        // Also false when every project component is excluded from this media.
        return super.hasDownloadableComponents() && !getIncludedComponentIds().isEmpty();
    }

    @Override
    public boolean isComponentIncluded(ComponentConfig componentConfig) {
        // A component must pass the superclass check and also be among the ids not excluded by the
        // media config.
        return super.isComponentIncluded(componentConfig) && getIncludedComponentIds().contains(componentConfig.getId());
    }

    @Override
    public ConfigBase getConfig() {
        return getMediaConfig();
    }

    /**
     * The deferred last step of createMediaFile: it holds whether to write stats, the archive
     * progress range, the downloadable set ids and the archive file that is returned.
     */
    public class ArchiveFinisher implements FileTask {
        private final boolean writeStats;
        private final ProgressCalculator progress;
        private final Set<Integer> componentIds;
        private final File outputFile;

        public ArchiveFinisher(boolean writeStats, ProgressCalculator progress, Set<Integer> componentIds, File outputFile) {
            this.writeStats = writeStats;
            this.progress = progress;
            this.componentIds = componentIds;
            this.outputFile = outputFile;
        }

        public boolean isWriteStats() {
            return writeStats;
        }

        @Override
        @NotNull
        public File call() throws Exception {
            if (writeStats) {
                // The stats are written to a temp file; the returned progress range replaces the
                // writer's progress helper before the file is added as
                // .install4j/stats.properties.
                File statsFile = new File(getTempDir(), "stats.properties");
                archiveWriter.setProgressHelper(writeComponentProperties(progress, archiveWriter.getTotalSize(), componentIds, statsFile));
                if (statsFile.isFile())
                    archiveWriter.addSize(new FileArchiveEntry(resolvePath(INSTALL_DIR_PREFIX + "stats.properties"), CompilerConstants.FILE_MODE, statsFile));
            }

            // The subclass hook runs before finish, the last call made on the writer here.
            prepareContent();

            archiveWriter.finish();

            return outputFile;
        }
    }
}
