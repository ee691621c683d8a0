package com.install4j.compiler.unix;

import com.install4j.Install4JApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * The static files that every Unix installer carries: the files under the installation's
 * resource/unix folder, by their path below that folder.
 */
public class StaticResources {

    public record Entry(File source, String target) {
        public File getSource() {
            return source;
        }

        public String getTarget() {
            return target;
        }
    }

    public static List<Entry> list() throws IOException {
        Path dir = new File(Install4JApplication.getInstance().getResourceDir(), "unix").toPath();
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(Files::isRegularFile).sorted()
                    .map(file -> new Entry(file.toFile(), dir.relativize(file).toString().replace(File.separatorChar, '/'))).toList();
        }
    }
}
