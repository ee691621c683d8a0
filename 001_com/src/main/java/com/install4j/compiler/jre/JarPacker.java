package com.install4j.compiler.jre;

import com.install4j.stream.EntrySink;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Packs the jar files of an old (non-modular) JRE with the pack200 tool of that JDK, where it has
 * one; the packed files replace the jars in the bundle as "name.jar.pack". Modular JDKs and JDKs
 * without pack200 are bundled unpacked.
 */
public class JarPacker {
    private final EntrySink.Cancellation cancellation;
    private final Map<String, File> packedFiles = new HashMap<>();

    public JarPacker(EntrySink.Cancellation cancellation) {
        this.cancellation = cancellation;
    }

    public boolean isPackingEnabled(JdkVersion jdkVersion) {
        return !jdkVersion.isModular() && !Boolean.getBoolean("install4j.noPack200");
    }

    public void pack(File jdkHome, List<File> jarFiles, JdkVersion jdkVersion) throws IOException, InterruptedException {
        File pack200 = new File(jdkHome, System.getProperty("os.name", "").startsWith("Windows") ? "bin/pack200.exe" : "bin/pack200");
        if (!isPackingEnabled(jdkVersion) || !pack200.canExecute()) {
            return;
        }
        for (File jar : jarFiles) {
            if (cancellation.isCanceled()) {
                return;
            }
            File packed = File.createTempFile(jar.getName(), ".pack");
            Process process = new ProcessBuilder(pack200.getPath(), "--no-gzip", packed.getPath(), jar.getPath()).redirectErrorStream(true).start();
            process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            if (process.waitFor() == 0) {
                packedFiles.put(jar.getName(), packed);
            } else {
                packed.delete();
            }
        }
    }

    /**
     * The packed file for the jar at this archive path (below prefix), or null if it was not
     * packed. Jars are told apart by file name.
     */
    public File getPackedFile(String prefix, String path) {
        return packedFiles.get(path.substring(path.lastIndexOf('/') + 1));
    }
}
