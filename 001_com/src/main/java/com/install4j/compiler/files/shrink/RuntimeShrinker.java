package com.install4j.compiler.files.shrink;

import com.welneria.internal.archive.Archive;
import com.welneria.internal.classpath.ClassPath;
import com.welneria.internal.classpath.ClassPathEntry;
import com.install4j.compiler.modules.JarReducer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Shrinks the installer runtime jar of a media file: classes under the removable prefixes are left
 * out unless a root class, a kept package or the application on the class path reaches them.
 */
public class RuntimeShrinker extends JarReducer {

    public RuntimeShrinker(File runtimeJar, File outputFile, Set<String> rootClasses, List<String> removablePrefixes, List<String> keepPrefixes, ClassPath classPath) throws IOException {
        super(runtimeJar, outputFile, rootClasses, removablePrefixes, keepPrefixes, new Archive(toFiles(classPath)));
    }

    /**
     * Writes the shrunk jar and returns the classes that were left out.
     */
    public Set<String> shrink() throws IOException {
        return computeUsedClasses();
    }

    private static List<File> toFiles(ClassPath classPath) {
        List<File> files = new ArrayList<>();
        for (ClassPathEntry entry : classPath.getEntries()) {
            files.add(new File(entry.getPath()));
        }
        return files;
    }
}
