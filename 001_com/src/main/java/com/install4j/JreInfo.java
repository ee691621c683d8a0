package com.install4j;

import java.io.File;

/**
 * A JRE bundle archive (.tar.gz) that media files include, with the Java versions it serves.
 * Bundle files are named in canonical form: platform-version[_suffix].tar.gz, for example
 * windows-amd64-17.0.2.tar.gz.
 */
public class JreInfo {
    private static final String SUFFIX = ".tar.gz";

    private final File file;
    private final String minVersion;
    private final String maxVersion;

    public JreInfo(File file, String minVersion, String maxVersion) {
        this.file = file;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    public static boolean hasJre(JreInfo jreInfo) {
        return jreInfo != null && jreInfo.getFile() != null && jreInfo.getFile().isFile();
    }

    public File getFile() {
        return file;
    }

    public File getArchiveFile() {
        return file;
    }

    /**
     * The file name without the .tar.gz suffix.
     */
    public String getId() {
        String name = file.getName();
        return name.endsWith(SUFFIX) ? name.substring(0, name.length() - SUFFIX.length()) : name;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }
}
