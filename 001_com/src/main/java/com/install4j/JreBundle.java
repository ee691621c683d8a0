package com.install4j;

import java.io.File;

/**
 * The JRE bundle a media file ships, resolved for one build.
 */
public class JreBundle extends JreInfo {

    public JreBundle(File file, String minVersion, String maxVersion) {
        super(file, minVersion, maxVersion);
    }

    public String getName() {
        return getFile().getName();
    }

    /**
     * The Java version from the canonical file name: the part after the last "-" up to the first
     * "_", for example 17.0.2 from windows-amd64-17.0.2_custom.tar.gz. Throws
     * NumberFormatException if that is not a version.
     */
    public String getVersion() {
        String id = getId();
        String version = id.substring(id.lastIndexOf('-') + 1);
        int underscore = version.indexOf('_');
        if (underscore >= 0) {
            version = version.substring(0, underscore);
        }
        if (!version.matches("\\d+(\\.\\d+)*")) {
            throw new NumberFormatException("not a version: " + version);
        }
        return version;
    }

    public boolean isModular() {
        String[] parts = getVersion().split("\\.");
        int major = Integer.parseInt(parts[0]);
        if (major == 1 && parts.length > 1) {
            major = Integer.parseInt(parts[1]);
        }
        return major >= 9;
    }

    /**
     * The path of the bundle file.
     */
    public String getBundlePath() {
        return getFile().getPath();
    }
}
