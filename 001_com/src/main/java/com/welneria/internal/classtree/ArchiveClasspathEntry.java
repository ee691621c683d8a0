/*
 * Reads class path resources out of a zip or jar file, opening the file anew on each call.
 */
package com.welneria.internal.classtree;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

/**
 * A JAR or ZIP archive.
 */
public class ArchiveClasspathEntry extends ClasspathEntry {

    @Override
    protected InputStream openResource(String resourcePath) throws IOException {
        // The entry is copied into memory so the returned stream still works after this block
        // closes the zip; an absent entry gives null.
        try (ZipFile zip = new ZipFile(getPath())) {
            ZipEntry entry = zip.getEntry(resourcePath);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                return new ByteArrayInputStream(in.readAllBytes());
            }
        }
    }

    @NotNull
    @Override
    public Iterator<ClassItem> classIterator(boolean stripClassSuffix) {
        List<ClassItem> items = new ArrayList<>();
        // Lists every non-directory entry, class file or not; ClassItem strips the class suffix
        // only from names that carry it. A file that can't be read gives an empty iterator.
        try (ZipFile zip = new ZipFile(getPath())) {
            zip.stream().filter(e -> !e.isDirectory())
                    .forEach(e -> items.add(new ClassItem(this, e.getName(), stripClassSuffix)));
        } catch (IOException e) {
            return Collections.emptyIterator();
        }
        return items.iterator();
    }
}
