package com.install4j.compiler.unix;

import com.install4j.Install4JApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The macOS helper files that a regular Unix installer carries, so that it also runs on macOS:
 * the files in the installation's resource/macos folder.
 */
public class MacosUtils {

    public record Resource(File file) {
        public File getFile() {
            return file;
        }
    }

    public static List<Resource> getResources() {
        File[] files = new File(Install4JApplication.getInstance().getResourceDir(), "macos").listFiles(File::isFile);
        return files == null ? List.of() : Arrays.stream(files).sorted().map(Resource::new).toList();
    }
}
