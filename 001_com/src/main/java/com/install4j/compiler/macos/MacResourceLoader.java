package com.install4j.compiler.macos;

import com.install4j.compiler.CompilerContext;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Resources of the macOS media (DMG backgrounds) from the resource folder of the installation,
 * and the archive format of macOS folder media.
 */
public class MacResourceLoader {

    /**
     * The resource file with this name; the installation folder must hold it.
     */
    public static File load(String name) throws FileNotFoundException {
        File file = CompilerContext.getResourceFile(name);
        if (!file.isFile()) {
            throw new FileNotFoundException("missing resource " + file);
        }
        return file;
    }

    /**
     * "dmg" unless the compiler variable macArchiveFormat names another format.
     */
    public static String getArchiveFormat(CompilerContext compilerContext) {
        return compilerContext.getStringProperty("macArchiveFormat", "dmg");
    }
}
