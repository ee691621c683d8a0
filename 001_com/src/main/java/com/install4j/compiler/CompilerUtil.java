package com.install4j.compiler;

/**
 * Names the media compilers derive from configured names.
 */
public class CompilerUtil {
    private CompilerUtil() {
    }

    /**
     * The name of a macOS application bundle for an executable: its file name without folders and
     * without the ".app" extension, e.g. "bin/My App.app" gives "My App".
     */
    public static String toBundleName(String executableName) {
        String name = executableName.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        return name.endsWith(".app") ? name.substring(0, name.length() - ".app".length()) : name;
    }
}
