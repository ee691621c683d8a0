/*
 * Serves a single class file as a class path entry, taking its resource path from the class name
 * stored in the file rather than from the file's location.
 */
package com.welneria.internal.classtree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.ClassReader;

/**
 * A single class file; its class name is read from the file.
 */
public class FileClasspathEntry extends ClasspathEntry {

    private String readResourcePath() throws IOException {
        try (InputStream in = new FileInputStream(getPath())) {
            // E.g. a file holding class com/acme/Main gives "com/acme/Main.class".
            return new ClassReader(in).getClassName() + CLASS_SUFFIX;
        }
    }

    @Override
    protected InputStream openResource(String resourcePath) throws IOException {
        File file = new File(getPath());
        // The file is parsed again on every call and opened only when the requested path matches.
        return file.isFile() && resourcePath.equals(readResourcePath()) ? new FileInputStream(file) : null;
    }

    @NotNull
    @Override
    public Iterator<ClassItem> classIterator(boolean stripClassSuffix) {
        try {
            // Any failure to read or parse the file gives no items.
            return Collections.singletonList(new ClassItem(this, readResourcePath(), stripClassSuffix)).iterator();
        } catch (IOException | RuntimeException e) {
            return Collections.emptyIterator();
        }
    }
}
