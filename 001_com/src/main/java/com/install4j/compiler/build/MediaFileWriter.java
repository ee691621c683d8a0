/*
 * Builds media files for compiler tasks and records the data an update descriptor needs.
 * createMediaFile registers a task's temporary media file, resets the media directory as the build
 * mode requires, and records update entries, file entries and optional file data. writeMediaFile
 * then copies that temp file to its target along with the task's content files. Content files
 * whose key and content match a file written by an earlier call are moved into a shared
 * common_files.dat directory instead of being copied again. Both public methods are synchronized
 * because contentsByKey, entryMap and the entry lists persist across calls.
 */
package com.install4j.compiler.build;

import com.welneria.internal.util.ProgressCalculator;
import com.install4j.Install4JApplication;
import com.install4j.ProductInfo;
import com.install4j.api.Util;
import com.install4j.compiler.AbstractMediaCompiler;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.BuildSettings;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerFile;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.UpdateDescriptorWriter;
import com.install4j.compiler.macos.MacosArchiveCompiler;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.welneria.internal.io.Checksums;
import com.welneria.internal.io.Checksums.FileData;
import com.welneria.internal.io.StreamUtil;
import com.melmedor.core.NameCheckException;
import com.melmedor.ProgressListener;
import com.melmedor.PathUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class MediaFileWriter {
    private static final DecimalFormat formatSize = new DecimalFormat("#0.0");

    /**
     * Content files left in place by earlier writeMediaFile calls, grouped by key; once a key
     * finds a match, its list is replaced by an immutable singleton holding only the matched file.
     */
    private Map<String, List<CompilerFile>> contentsByKey = new HashMap<>();

    /**
     * Canonical paths already passed to createMediaFile, so the same temp file cannot be
     * registered twice.
     */
    private Set<String> createdPaths = new HashSet<>();
    /**
     * Collected file data keyed by file name and kept sorted by name; a key is renamed when its
     * file moves into the common directory.
     */
    private SortedMap<String, FileData> entryMap = new TreeMap<>();
    private List<UpdateDescriptorWriter.CompilerUpdateEntry> mediaEntries = new ArrayList<>();
    private List<CompilerContext.MediaFileEntry> fileEntries = new ArrayList<>();
    /**
     * Stays true until this writer first clears the common directory, so files moved there by
     * earlier media files are not wiped by later calls.
     */
    private boolean commonDirPending = true;

    public synchronized void createMediaFile(CompilerTask compilerTask, File mediaFileTempFile) throws IOException, InterruptedException, NameCheckException {
        // Set.add returns false for a repeat, so a second call with the same canonical path fails
        // before any state or file is touched.
        if (!createdPaths.add(mediaFileTempFile.getCanonicalPath()))
            throw new NameCheckException("Media file " + mediaFileTempFile.getCanonicalPath() + " has already been created.");

        ((ProgressTracker.SubProgress)compilerTask.getProgressListener()).setBuffering(false);
        CompilerContext context = compilerTask.getContext();
        BuildSettings settings = context.getBuildSettings();
        ProjectConfig config = context.getProjectConfig();
        MediaInstallerConfig platform = compilerTask.getPlatformConfig();
        File mediaDir = compilerTask.getMediaDir();

        boolean testInstaller = settings.getBuildMode() == BuildMode.TEST_INSTALLER;

        // Test installers clean the temp file's output and get no update-descriptor or file
        // entries below.
        if (testInstaller) {
            MediaCleaner.clean(mediaFileTempFile, compilerTask);
            compilerTask.prepareTestInstaller();
        }

        // Non-incremental builds start from an empty media directory; incremental builds keep
        // earlier output.
        if (!settings.isIncremental()) {
            StreamUtil.deleteRecursively(mediaDir);
        }

        File activeFile = mediaFileTempFile;
        if (!testInstaller) {
            FileData entryData = null;
            if (config.getGeneralSettings().isCollectFileData()) {
                entryData = compilerTask.createMediaFileData();
                entryMap.put(activeFile.getName(), entryData);
            }

            // Create MediaEntry for UpdateDescriptor
            ProductInfo info = compilerTask.getProductInfo();
            String version = info != null ? info.getFile().getName() : "";
            // Checksum and signature are passed only when the context asks for them and file data
            // was collected; otherwise both are null.
            UpdateDescriptorWriter.CompilerUpdateEntry entry = createMediaEntry(platform, compilerTask, activeFile, version, platform.getDisplayedId(),
                    context.isCreateChecksums() && entryData != null ? entryData.getChecksum() : null, context.isCreateSignatures() && entryData != null ? entryData.getSignature() : null);
            mediaEntries.add(entry);

            // Add MediaInfo
            fileEntries.add(new CompilerContext.MediaFileEntry(platform, activeFile));

            // Each extra id gets a copy of the main entry, e.g. "a, b" adds entries for "a" and
            // "b" after trimming.
            if (platform.hasAdditionalIds()) {
                String[] targetPlatforms = platform.getAdditionalIds().split(",");
                for (String targetPlatform : targetPlatforms) {
                    targetPlatform = targetPlatform.trim();
                    mediaEntries.add(entry.withTargetMediaFileId(targetPlatform));
                }
            }
        }
    }

    /**
     * Moves each matched file from the directory where an earlier media file wrote it into
     * common_files.dat/common_files.<key>.dat. It logs a label for every file, including files
     * already moved.
     */
    private void copyCommonFiles(File mediaDir, List<CompilerFile> commonFiles, CompilerTask compilerTask) throws IOException, InterruptedException {
        ProgressListener progressListener = compilerTask.getProgressListener();
        File commonDir = new File(mediaDir, "common_files.dat");

        if (!commonFiles.isEmpty()) {
            commonDir.mkdir();
            if (commonDirPending) {
                StreamUtil.clearDirectory(commonDir);
                commonDirPending = false;
            }
            progressListener.info("Using common content files from " + PathUtil.fileLabel(commonDir.getName()) + ':');
        }
        progressListener.indent("  ");
        for (CompilerFile commonFile : commonFiles) {
            File compilerDir = new File(mediaDir, commonFile.getDirectoryName());
            File source = new File(compilerDir, commonFile.getFile().getName());
            File target = new File(commonDir, "common_files." + commonFile.getKey() + ".dat");
            // The source is missing when an earlier call has already moved it for the same key;
            // then only the label is logged.
            if (source.exists()) {
                if (compilerTask.getContext().getProjectConfig().getGeneralSettings().isCollectFileData())
                    entryMap.put(target.getName(), entryMap.remove(source.getName()));
                StreamUtil.move(source, target);
            }
            progressListener.info(PathUtil.fileLabel(target.getName()));
            // File.delete removes the directory only if it is empty, so an old content directory
            // with other files stays.
            if (compilerDir.isDirectory())
                compilerDir.delete();
        }
        if (!commonFiles.isEmpty())
            progressListener.info("");
        progressListener.outdent();
    }

    /**
     * Copies the unmatched content files into this task's content directory, clearing the
     * directory first. Copies go through the shared write options so the progress listener covers
     * them.
     */
    private void copyContentFiles(File mediaDir, CompilerTask compilerTask, List<CompilerFile> contentFiles, List<CompilerFile> commonFiles, CompilerContext.WriteOptions options) throws IOException, InterruptedException {
        ProgressListener progressListener = compilerTask.getProgressListener();
        File contentDir = new File(mediaDir, compilerTask.getContentDirName());

        if (!contentFiles.isEmpty()) {
            contentDir.mkdir();
            // Clearing removes files left by an earlier incremental build that are no longer part
            // of this task.
            StreamUtil.clearDirectory(contentDir);

            progressListener.info("Copying content files to " + PathUtil.fileLabel(contentDir.getName()) + ':');
            if (compilerTask.requiresDownload()) {
                progressListener.info("");
                progressListener.info(PathUtil.emphasize("Important:") + " Please make sure that the following files can be downloaded from ");
                progressListener.info("");
                String baseUrl = compilerTask.getPlatformConfig().getDownloadUrl(true);
                progressListener.info("    " + PathUtil.link(baseUrl));
                progressListener.info("");
            }
        } else if (!commonFiles.isEmpty())
            StreamUtil.deleteRecursively(contentDir);

        progressListener.indent("  ");
        for (CompilerFile contentFile : contentFiles) {
            File source = contentFile.getFile();
            CompilerContext context = compilerTask.getContext();
            // File data is computed from the source before copying, keyed by the plain file name.
            if (context.getProjectConfig().getGeneralSettings().isCollectFileData())
                entryMap.put(source.getName(), Checksums.createFileData(source, context.isCreateChecksums(), context.isCreateSignatures()));
            StreamUtil.copy(source, new File(contentDir, source.getName()), options);
            progressListener.info(PathUtil.fileLabel(source.getName()));
        }
        if (!contentFiles.isEmpty())
            progressListener.info("");
        progressListener.outdent();
    }

    /**
     * Writes one media file: its matched contents go to the common directory and everything else
     * is copied. Afterwards its unmatched contents are registered so later media files can reuse
     * them.
     */
    public synchronized void writeMediaFile(CompilerTask compilerTask, File mediaFileTempFile, File targetFile, ProgressCalculator averageSpeedCalculator, File mediaDir) throws IOException, InterruptedException {
        List<CompilerFile> myContents = new ArrayList<>(compilerTask.getContentFiles());
        ArrayList<CompilerFile> commonFiles = new ArrayList<>();
        // Progress covers only bytes actually copied, e.g. a 10 MB temp file plus 4 MB of
        // unmatched content gives 14 MB; matched files are moved, not copied, so they are
        // excluded.
        long sizeToWrite = mediaFileTempFile.length() + countUnmatchedSize(myContents, commonFiles);

        // The progress calculator maps this copy onto the 0.9 to 1.0 span of the overall progress.
        CompilerContext.WriteOptions options = compilerTask.getContext().createWriteOptions(sizeToWrite, compilerTask.getProgressListener(), new ProgressCalculator(.9f, 1.0f, averageSpeedCalculator));
        StreamUtil.copy(mediaFileTempFile, targetFile, options);
        // Content files are copied before the common files are moved.
        copyContentFiles(mediaDir, compilerTask, myContents, commonFiles, options);
        copyCommonFiles(mediaDir, commonFiles, compilerTask);

        // A clickable link is offered only in GUI mode, for .exe targets on Windows or .sh targets
        // on platforms that are neither Windows nor macOS.
        if (Install4JApplication.getInstance().isGuiMode() && ((Util.isWindows() && targetFile.getName().endsWith(".exe")) || (!Util.isWindows() && !Util.isMacOS() && targetFile.getName().endsWith(".sh")))) {
            compilerTask.getProgressListener().info("The name of the media file is " + PathUtil.executableLink(targetFile.getCanonicalPath(), targetFile.getName().trim()) + " (click to execute)");
        } else {
            compilerTask.getProgressListener().info("The name of the media file is " + PathUtil.fileLabel(targetFile.getName()) + '.');
        }
        compilerTask.getProgressListener().info("The size of the media file is " + formatByteSize(targetFile.length()));

        // Only unmatched files remain in myContents here; matched files were removed by
        // countUnmatchedSize.
        for (CompilerFile compilerFile : myContents) {
            List<CompilerFile> list = contentsByKey.computeIfAbsent(compilerFile.getKey(), k -> new ArrayList<>());
            // Adding to a key already reduced to a singleton throws, so no further files are
            // recorded under a key after its first match.
            try {
                list.add(compilerFile);
            } catch (UnsupportedOperationException ex) {
                // the list was reduced to an immutable singleton
            }
        }
    }

    /**
     * Removes each content file that has a reusable match and appends the match to commonFiles. It
     * returns the summed length of the files that still need copying.
     */
    private long countUnmatchedSize(List<CompilerFile> myContents, List<CompilerFile> commonFiles) {
        long sizeToWrite = 0;
        Iterator<CompilerFile> it = myContents.iterator();
        while (it.hasNext()) {
            CompilerFile compilerFile = it.next();
            CompilerFile matchingCommonFile = findReusableFile(compilerFile);
            if (matchingCommonFile != null) {
                commonFiles.add(matchingCommonFile);
                it.remove();
            } else {
                sizeToWrite += compilerFile.getFile().length();
            }
        }
        return sizeToWrite;
    }

    /**
     * Returns the first earlier file with the same key whose content equals otherFile, or null. A
     * hit narrows the key's list to that single file, so later lookups compare against it alone.
     */
    private CompilerFile findReusableFile(CompilerFile otherFile) {
        List<CompilerFile> files = contentsByKey.get(otherFile.getKey());
        if (files != null) {
            for (CompilerFile compilerFile : files) {
                if (compilerFile.isSameContent(otherFile)) {
                    // keep only the matched file for this key
                    contentsByKey.put(otherFile.getKey(), Collections.singletonList(compilerFile));
                    return compilerFile;
                }
            }
        }
        return null;
    }

    public List<UpdateDescriptorWriter.CompilerUpdateEntry> getMediaEntries() {
        return mediaEntries;
    }

    public List<CompilerContext.MediaFileEntry> getFileEntries() {
        return fileEntries;
    }

    public SortedMap<String, FileData> getEntryMap() {
        return entryMap;
    }

    /**
     * Whole megabytes decide the unit: 1,500,000 bytes gives 1 MB by integer division and prints
     * "1.4 MB", while 500,000 bytes prints "488 KB" and anything under 1024 bytes prints "0 KB".
     */
    public static String formatByteSize(long byteSize) {
        if ((byteSize / 1024 / 1024) > 0)
            return formatSize.format(1.0 * byteSize / 1024 / 1024) + " MB";
        else
            return byteSize / 1024 + " KB";
    }

    /**
     * The two instanceof tests set the entry's flags from the task's concrete type; the size is
     * the file's current length.
     */
    private static UpdateDescriptorWriter.CompilerUpdateEntry createMediaEntry(MediaInstallerConfig platform, CompilerTask compilerTask, File targetFile, String version, String id, String checksum, String signature) throws IOException {
        ProjectConfig config = compilerTask.getContext().getProjectConfig();
        return new UpdateDescriptorWriter.CompilerUpdateEntry(
                id,
                targetFile.getName(),
                config.getGeneralSettings().getBaseUrl(true),
                targetFile.length(),
                checksum,
                signature,
                version,
                config.getGeneralSettings().getMinUpdatableVersion(),
                config.getGeneralSettings().getMaxUpdatableVersion(),
                compilerTask instanceof AbstractMediaCompiler,
                compilerTask instanceof MacosArchiveCompiler,
                platform.getTargetOs(),
                config.getFileSettings().getUpdateComment(),
                config
        );
    }

    /**
     * Replaces the stored data for key and applies the checksums and delta size to each media
     * entry whose file name equals key.
     */
    public void updateEntry(@NotNull String key, @NotNull FileData fileData, long deltaSize) {
        entryMap.put(key, fileData);
        mediaEntries.stream()
                .filter(e -> Objects.equals(e.getFileName(), key))
                .forEach(e -> e.applyChecksums(fileData, deltaSize));
    }
}
