package com.install4j.jdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the JDK download cache recorded about a downloaded JDK: the files install4j_platform_info
 * and install4j_version_info beside the JDK folder (or in it).
 */
public class JdkMetadata {

    public static String platformOf(File javaHome) {
        return read(javaHome, "install4j_platform_info");
    }

    public static String versionOf(File javaHome) {
        return read(javaHome, "install4j_version_info");
    }

    private static String read(File javaHome, String name) {
        for (File dir : new File[] {javaHome, javaHome.getParentFile()}) {
            File file = new File(dir, name);
            if (dir != null && file.isFile()) {
                try {
                    String value = Files.readString(file.toPath(), StandardCharsets.UTF_8).trim();
                    return value.isEmpty() ? null : value;
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
