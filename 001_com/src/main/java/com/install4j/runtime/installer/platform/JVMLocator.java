/*
 * Checks a directory for a Java installation by reading its release file, and returns the home,
 * the version and whether it is a JDK, or null.
 */
package com.install4j.runtime.installer.platform;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Recognizes Java installations.
 */
public class JVMLocator {

    /**
     * Result of getJVMLocation, created only in this package.
     */
    public static class JVMLocation {
        private final File directory;
        private final String version;
        private final boolean jdk;

        JVMLocation(File directory, String version, boolean jdk) {
            this.directory = directory;
            this.version = version;
            this.jdk = jdk;
        }

        public File getDirectory() {
            return directory;
        }

        public String getVersion() {
            return version;
        }

        public boolean isJDK() {
            return jdk;
        }
    }

    /**
     * Reads the "release" file of a Java home (on macOS also below Contents/Home). Null if the
     * directory holds no Java installation with a known version.
     */
    public static JVMLocation getJVMLocation(File directory) {
        // A macOS bundle keeps the Java home in Contents/Home. In that case that directory, not
        // the one passed in, becomes the returned directory.
        File home = new File(directory, "Contents/Home").isDirectory() ? new File(directory, "Contents/Home") : directory;
        File releaseFile = new File(home, "release");
        if (!releaseFile.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(releaseFile.toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            // An unreadable release file counts as no installation.
            return null;
        }
        String version = properties.getProperty("JAVA_VERSION");
        if (version == null) {
            return null;
        }
        // A javac in bin, under its Unix or Windows name, marks a JDK.
        boolean jdk = new File(home, "bin/javac").exists() || new File(home, "bin/javac.exe").exists();
        // Values in release are quoted, so JAVA_VERSION="17.0.2" loads with its quotes, and
        // replace strips them to 17.0.2.
        return new JVMLocation(home, version.replace("\"", ""), jdk);
    }
}
