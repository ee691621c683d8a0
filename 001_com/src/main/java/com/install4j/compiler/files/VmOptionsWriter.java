package com.install4j.compiler.files;

import com.install4j.api.context.UninstallMode;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.associations.VmOptionsConfig;
import com.install4j.config.associations.VmOptionsMode;
import com.install4j.config.files.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes the .vmoptions file a launcher reads its additional VM options from, empty or with the
 * content configured for the launcher, into a folder of the tree of a media file.
 */
public class VmOptionsWriter {
    private final MediaSetCompiler compiler;

    public VmOptionsWriter(MediaSetCompiler compiler) {
        this.compiler = compiler;
    }

    /**
     * @param windowsLineEndings the file is written with CR LF line ends
     * @return false if the launcher has no .vmoptions file
     */
    public boolean write(BundleEntry dir, LauncherConfig launcher, String fileName, boolean windowsLineEndings) throws IOException {
        VmOptionsConfig vmOptions = launcher.getVmOptions();
        if (vmOptions.getMode() == VmOptionsMode.NONE) {
            return false;
        }
        String content = vmOptions.getMode() == VmOptionsMode.CONTENT ? vmOptions.getContent(true) : "";
        String lineSeparator = windowsLineEndings ? "\r\n" : "\n";
        File file = File.createTempFile("launcher", ".vmoptions", compiler.getOutputDir());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (String line : content.split("\r?\n", -1)) {
                if (!line.isEmpty()) {
                    writer.write(line);
                    writer.write(lineSeparator);
                }
            }
        }
        FileEntry fileOptions = new FileEntry(compiler.getProjectConfig(), FileEntry.FILE);
        fileOptions.setOverwriteMode(vmOptions.getOverwriteMode());
        fileOptions.setUninstallMode(UninstallMode.IF_CREATED);
        fileOptions.setFileMode(vmOptions.getUnixFileMode());
        dir.addFile(fileName, file, vmOptions.getUnixFileMode(), true).setFileOptions(fileOptions);
        return true;
    }
}
