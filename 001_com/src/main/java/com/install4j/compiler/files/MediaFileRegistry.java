package com.install4j.compiler.files;

import com.welneria.internal.io.Checksums;
import com.welneria.internal.util.ProgressRange;
import com.install4j.JreBundle;
import com.install4j.compiler.AbstractMediaCompiler;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.ContentFileResult;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.UpdateDescriptorWriter.CompilerUpdateEntry;
import com.install4j.compiler.macos.MacBuildContext;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectSettings;
import com.install4j.config.installer.MediaInstallerConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media files a build produced: their output entries (output.txt), checksums (md5sums,
 * sha256sums) and update descriptor entries (updates.xml).
 */
public class MediaFileRegistry {
    private final List<MediaCompiler.OutputEntry> outputEntries = new ArrayList<>();
    private final Map<String, Checksums.FileData> checksums = new LinkedHashMap<>();
    private final List<CompilerUpdateEntry> updateDescriptorEntries = new ArrayList<>();

    /**
     * Records a media file of the build; its checksums are computed when the project writes
     * checksum files and the file was written (not in a dry run), which also gives it an update
     * descriptor entry unless it is a test installer.
     */
    public synchronized void register(MediaSetCompiler buildFile, File outputFile) throws IOException {
        outputEntries.add(new MediaCompiler.OutputEntry(buildFile.getProject(), outputFile));
        MediaCompiler mediaCompiler = buildFile.getCompilerContext();
        boolean md5 = mediaCompiler.shouldWriteMd5Sums();
        boolean sha256 = mediaCompiler.shouldWriteSha256Sums();
        if (outputFile.isFile() && mediaCompiler.getOptions().getMode() != BuildMode.TEST_INSTALLER) {
            MediaInstallerConfig mediaFile = buildFile.getProject();
            ProjectConfig project = buildFile.getProjectConfig();
            ProjectSettings settings = project.getApplicationSettings();
            JreBundle jreBundle = buildFile.getJreBundle();
            updateDescriptorEntries.add(new CompilerUpdateEntry(mediaFile.getId(), settings.getJavaMaxVersion(true), null, outputFile.length(), outputFile.getName(),
                    settings.getVersion(true), mediaFile.getId(), jreBundle == null ? "" : jreBundle.getName(), settings.getJavaMinVersion(true),
                    buildFile instanceof AbstractMediaCompiler, buildFile instanceof MacBuildContext && ((MacBuildContext) buildFile).isSingleBundle(),
                    mediaFile.getAutoUpdateOptions(), project.getInstallerGuiConfig().getAutoUpdateOptions(), project));
        }
        if ((md5 || sha256) && outputFile.isFile()) {
            updateChecksum(outputFile.getName(), Checksums.compute(outputFile, md5, sha256), outputFile.length());
        }
    }

    public synchronized void updateChecksum(String fileName, Checksums.FileData fileData, long length) {
        checksums.put(fileName, fileData);
        updateDescriptorEntries.stream().filter(e -> e.getFileName().equals(fileName)).forEach(e -> e.applyChecksums(fileData, length));
    }

    public synchronized Map<String, Checksums.FileData> getChecksums() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(checksums));
    }

    public synchronized List<MediaCompiler.OutputEntry> getOutputEntries() {
        return List.copyOf(outputEntries);
    }

    public synchronized List<CompilerUpdateEntry> getUpdateDescriptorEntries() {
        return List.copyOf(updateDescriptorEntries);
    }

    /**
     * Moves the compiled media file to its output file, replacing an older one; across file
     * systems it is copied and the original deleted. The data files the media file keeps outside
     * itself are copied into the folder named after its data files beside it.
     */
    public void moveMediaFile(MediaSetCompiler buildFile, File compiledFile, File outputFile, ProgressRange progress, File outputDir) throws IOException {
        outputDir.mkdirs();
        try {
            Files.move(compiledFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.copy(compiledFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.delete(compiledFile.toPath());
        }
        for (ContentFileResult contentFile : buildFile.getLauncherResults()) {
            File contentDir = new File(outputDir, contentFile.dataFileName());
            contentDir.mkdirs();
            Files.copy(contentFile.file().toPath(), new File(contentDir, contentFile.file().getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            buildFile.getLogger().info("Copied data file " + contentFile.file().getName() + " to " + contentDir.getName());
        }
        if (progress != null) {
            buildFile.getLogger().progress(null, progress.scale(1f));
        }
    }

    /**
     * A byte count for messages: 1536 gives "1.5 MB" for 1572864, "800 kB", "12 bytes".
     */
    public static String formatSize(long bytes) {
        if (bytes >= 1024L * 1024 * 1024) {
            return String.format("%.1f GB", bytes / (1024.0 * 1024 * 1024));
        } else if (bytes >= 1024L * 1024) {
            return String.format("%.1f MB", bytes / (1024.0 * 1024));
        } else if (bytes >= 1024) {
            return (bytes / 1024) + " kB";
        }
        return bytes + " bytes";
    }
}
