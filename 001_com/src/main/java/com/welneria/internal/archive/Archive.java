/*
 * Opens the files of a class path for reading class files: directories become folder entries, and
 * every other file is opened as a jar whose class entries are listed. Class bytes are read only
 * when an element's class file is asked for, so the jars must stay open until then, and close
 * comes last.
 */
package com.welneria.internal.archive;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;

/**
 * The jar files and class directories of a class path, opened for reading their class files.
 * close closes the jar files.
 */
public class Archive implements Closeable {
    private final List<ArchiveEntry> entries = new ArrayList<>();
    private final List<JarFile> jarFiles = new ArrayList<>();

    /**
     * Entries keep the order of the given files.
     */
    public Archive(List<File> files) throws IOException {
        for (File file : files) {
            if (file.isDirectory()) {
                entries.add(new ArchiveFolder(file));
            } else {
                JarFile jarFile = new JarFile(file);
                jarFiles.add(jarFile);
                entries.add(new JarEntries(jarFile));
            }
        }
    }

    /**
     * Names each class entry as the jar's path, "!/" and the entry name, e.g.
     * "lib/a.jar!/com/acme/Main.class"; entries that aren't class files are skipped.
     */
    private record JarEntries(JarFile jarFile) implements ArchiveEntry {
        @Override
        public Iterator<ArchiveElement> iterator() {
            return jarFile.stream()
                    .filter(entry -> entry.getName().endsWith(".class"))
                    .map(entry -> new ArchiveElement(jarFile.getName() + "!/" + entry.getName(), () -> jarFile.getInputStream(entry)))
                    .iterator();
        }
    }

    public List<ArchiveEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    @Override
    public void close() {
        for (JarFile jarFile : jarFiles) {
            try {
                jarFile.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
