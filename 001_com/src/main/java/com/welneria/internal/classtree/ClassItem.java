package com.welneria.internal.classtree;

import java.io.IOException;
import java.io.InputStream;

import org.gjt.jclasslib.io.ClassFileReader;
import org.gjt.jclasslib.structures.ClassFile;
import org.gjt.jclasslib.structures.InvalidByteCodeException;

/**
 * An entry of a class provider: a class file or, for searches that are not limited to classes,
 * another resource. The name is the path inside the provider, e.g. "com/acme/Main" (class suffix
 * stripped) or "themes/dark.json".
 */
public class ClassItem {
    private final ClassProvider module;
    private final String name;
    private final String resourcePath;

    public ClassItem(ClassProvider module, String resourcePath, boolean stripClassSuffix) {
        this.module = module;
        this.resourcePath = resourcePath;
        this.name = stripClassSuffix && resourcePath.endsWith(AbstractClassProvider.CLASS_SUFFIX)
                ? resourcePath.substring(0, resourcePath.length() - AbstractClassProvider.CLASS_SUFFIX.length())
                : resourcePath;
    }

    public ClassProvider getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public boolean isClass() {
        return resourcePath.endsWith(AbstractClassProvider.CLASS_SUFFIX);
    }

    /** The dotted class name, e.g. "com.acme.Main". */
    public String getClassName() {
        String className = resourcePath.endsWith(AbstractClassProvider.CLASS_SUFFIX)
                ? resourcePath.substring(0, resourcePath.length() - AbstractClassProvider.CLASS_SUFFIX.length())
                : resourcePath;
        return className.replace('/', '.');
    }

    public InputStream openStream() throws IOException {
        return module.openStream(this);
    }

    /** The name without its package, e.g. "Main" for "com/acme/Main". */
    public String baseName() {
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public ClassFile readClassFile() throws IOException, InvalidByteCodeException {
        try (InputStream in = openStream()) {
            return ClassFileReader.readFromInputStream(in);
        }
    }

    @Override
    public String toString() {
        return getClassName();
    }
}
