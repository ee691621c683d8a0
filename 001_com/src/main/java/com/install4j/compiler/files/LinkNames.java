package com.install4j.compiler.files;

/**
 * Names of link files: an entry stored as "name.i4jlnk" is installed as "name".
 */
public class LinkNames {

    public static String linkName(String path, String suffix) {
        return path.endsWith(suffix) ? path.substring(0, path.length() - suffix.length()) : path;
    }
}
