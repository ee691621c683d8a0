/*
 * Lists the class files under a directory, at any depth, as archive elements named by their path
 * relative to it; each element opens its file only when it is read.
 */
package com.welneria.internal.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A directory of class files.
 */
public class ArchiveFolder implements ArchiveEntry {
    private final File file;

    public ArchiveFolder(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public Iterator<ArchiveElement> iterator() {
        // The elements are collected into a list so the walk stream can be closed before
        // returning; each call walks the directory again, and a failed walk becomes an
        // UncheckedIOException.
        try (Stream<Path> paths = Files.walk(file.toPath())) {
            List<ArchiveElement> elements = paths.filter(p -> p.toString().endsWith(".class"))
                    .map(p -> new ArchiveElement(file.toPath().relativize(p).toString(), () -> new FileInputStream(p.toFile())))
                    .toList();
            return elements.iterator();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
