package com.welneria.internal.archive;

import java.io.IOException;
import java.io.InputStream;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

/**
 * One class file of an archive entry.
 */
public class ArchiveElement {
    /**
     * Opens the bytes of a class file.
     */
    public interface Source {
        InputStream open() throws IOException;
    }

    private final String name;
    private final Source source;

    public ArchiveElement(String name, Source source) {
        this.name = name;
        this.source = source;
    }

    /**
     * The parsed class file.
     */
    public ClassFile getClassFile() throws IOException, InvalidByteCodeException {
        try (InputStream in = source.open()) {
            return ClassFileReader.readFromInputStream(in);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
