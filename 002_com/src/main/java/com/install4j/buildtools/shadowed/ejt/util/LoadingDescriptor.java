package com.install4j.buildtools.shadowed.ejt.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * Where a class was loaded from: its base directory is the folder of the jar file (or the class
 * folder) that holds it.
 */
public class LoadingDescriptor {
    private final File baseDir;

    private LoadingDescriptor(File baseDir) {
        this.baseDir = baseDir;
    }

    public static LoadingDescriptor getInstance(Class<?> clazz) {
        CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
        File baseDir = null;
        if (codeSource != null && codeSource.getLocation() != null) {
            try {
                File location = new File(codeSource.getLocation().toURI());
                baseDir = location.isFile() ? location.getParentFile() : location;
            } catch (URISyntaxException | IllegalArgumentException ignored) {
            }
        }
        return new LoadingDescriptor(baseDir);
    }

    public File getBaseDir() {
        return baseDir;
    }
}
