package com.welneria.internal.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * Where a class was loaded from: a jar of an installation (lib/x.jar) or, in development, a
 * directory of compiled classes.
 */
public class ClassLocation {
    private final File location;

    private ClassLocation(File location) {
        this.location = location;
    }

    public static ClassLocation forClass(Class<?> clazz) {
        CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
        try {
            File file = codeSource == null ? new File(".") : new File(codeSource.getLocation().toURI());
            return new ClassLocation(file.getAbsoluteFile());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ClassLocation of(Class<?> clazz) {
        return forClass(clazz);
    }

    /**
     * The jar file or the classes directory.
     */
    public File getLocation() {
        return location;
    }

    /**
     * True when the classes come from a directory, as in a development tree.
     */
    public boolean isDevMode() {
        return location.isDirectory();
    }

    public boolean isInDevelopmentTree() {
        return isDevMode();
    }

    /**
     * The classes directory in a development tree, else the directory of the jar.
     */
    public File getOutputDir() {
        return isDevMode() ? location : location.getParentFile();
    }

    /**
     * The bin directory of the installation (next to the lib directory that holds the jar); in a
     * development tree the directory above the classes directory.
     */
    public File getInstallDir() {
        if (isDevMode()) {
            return location.getParentFile();
        }
        File libDir = location.getParentFile();
        return new File(libDir.getParentFile(), "bin");
    }
}
