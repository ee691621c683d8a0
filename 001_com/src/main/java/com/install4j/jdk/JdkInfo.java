package com.install4j.jdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * A local JDK or JRE (its home folder) and what the JRE bundle builder reads from it.
 */
public class JdkInfo {
    /**
     * The modules the installer runtime needs in a bundled JRE.
     */
    public static final List<String> REQUIRED_MODULES = List.of("java.desktop", "java.logging", "java.naming", "java.prefs",
            "java.rmi", "java.scripting", "java.sql", "java.xml", "jdk.unsupported", "jdk.pack", "jdk.crypto.ec", "jdk.zipfs");
    private final File home;

    public JdkInfo(File home) {
        this.home = home;
    }

    public File getHome() {
        return home;
    }

    public String getVersion() {
        return getVersion(home);
    }

    public static String getVersion(File javaHome) {
        return JdkLayout.readVersion(javaHome);
    }

    public static String getPlatform(File javaHome) {
        return JdkLayout.readPlatformId(javaHome);
    }

    /**
     * The module names of the Java home (from its release file), null if it has none.
     */
    public static List<String> getModules(File javaHome) {
        return JdkLayoutKt.readModulesList(javaHome);
    }

    /**
     * True for an old JDK layout with the JRE in a "jre" folder of the home.
     */
    public static boolean hasJreDirectory(File javaHome) {
        return new File(javaHome, "jre").isDirectory();
    }

    public static File getJmodsDirectory(File javaHome) {
        return JdkLayout.jmodsDir(javaHome);
    }

    /**
     * The .jmod files of the JDK, empty for a JRE or a JDK without jmods.
     */
    public static List<File> getJmodFiles(File javaHome) {
        File[] files = getJmodsDirectory(javaHome).listFiles((dir, name) -> name.endsWith(".jmod"));
        return files == null ? List.of() : Arrays.asList(files);
    }

    /**
     * The jar files of a JRE home (below Contents/Home on macOS).
     */
    public static List<File> getJarFiles(File jreHome, boolean macOs) throws IOException {
        File home = macOs && new File(jreHome, "Contents/Home").isDirectory() ? new File(jreHome, "Contents/Home") : jreHome;
        if (!home.isDirectory()) {
            return List.of();
        }
        try (Stream<Path> paths = Files.walk(home.toPath())) {
            return paths.filter(path -> path.toString().endsWith(".jar") && Files.isRegularFile(path)).map(Path::toFile).toList();
        }
    }
}
