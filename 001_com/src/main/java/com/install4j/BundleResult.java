package com.install4j;

import java.io.File;

/**
 * A JRE bundle generated for a build: its archive, the platform it was made for and the Java
 * version of the JDK it was linked from. While the JDK is only checked, the archive is NO_FILE.
 */
public class BundleResult extends JreBundle {
    public static final File NO_FILE = new File("");

    private final String platform;
    private final String version;

    public BundleResult(File file, String platform, String version) {
        super(file, version, version);
        this.platform = platform;
        this.version = version;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public String getVersion() {
        return version;
    }
}
