/*
 * Serves class path resources from the files below a directory, using their paths relative to that
 * directory as resource paths.
 */
package com.welneria.internal.classtree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * A directory that holds classes in package folders.
 */
public class DirectoryClasspathEntry extends ClasspathEntry {

    @Override
    protected InputStream openResource(String resourcePath) throws IOException {
        File file = new File(getPath(), resourcePath);
        // Anything that isn't a regular file, including a missing one, gives null.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    @NotNull
    @Override
    public Iterator<ClassItem> classIterator(boolean stripClassSuffix) {
        Path root = new File(getPath()).toPath();
        if (!Files.isDirectory(root)) {
            return Collections.emptyIterator();
        }
        try (Stream<Path> files = Files.walk(root)) {
            // With the suffix stripped, only class files are listed; otherwise every regular file
            // is. Separators become '/', so "com\acme\Main.class" on Windows becomes
            // "com/acme/Main.class".
            List<ClassItem> items = files.filter(p -> Files.isRegularFile(p) && (!stripClassSuffix || p.toString().endsWith(CLASS_SUFFIX)))
                    .map(p -> new ClassItem(this, root.relativize(p).toString().replace(File.separatorChar, '/'), stripClassSuffix))
                    .toList();
            // Items are collected eagerly so the walk can be closed; a missing directory or a
            // failed walk gives an empty iterator.
            return items.iterator();
        } catch (IOException e) {
            return Collections.emptyIterator();
        }
    }
}
