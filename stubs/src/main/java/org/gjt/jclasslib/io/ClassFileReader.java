// Stands in for org.gjt.jclasslib.io.ClassFileReader of the jclasslib class-file reader (not used).
// Hands on to the JDK's java.lang.classfile parser.
package org.gjt.jclasslib.io;

import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class ClassFileReader {
    public static ClassFile readFromFile(File file) throws InvalidByteCodeException, IOException {
        return read(Files.readAllBytes(file.toPath()));
    }

    public static ClassFile readFromInputStream(InputStream stream) throws InvalidByteCodeException, IOException {
        return read(stream.readAllBytes());
    }

    private static ClassFile read(byte[] bytes) throws InvalidByteCodeException {
        try {
            // The JDK parser reads lazily, unlike jclasslib's own reader; touching thisClass and
            // each pool entry makes bad bytes fail here.
            java.lang.classfile.ClassModel model = java.lang.classfile.ClassFile.of().parse(bytes);
            model.thisClass();
            model.constantPool().forEach(entry -> { });
            return new ClassFile(model);
        } catch (IllegalArgumentException e) {
            throw new InvalidByteCodeException(e.getMessage(), e);
        }
    }
}
