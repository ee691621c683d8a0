package com.install4j.jdk.spi;

import java.util.List;

/**
 * One JDK release with a download for each of its platforms.
 */
public interface JdkReleaseNode extends JdkNode {
    /**
     * The key stored in projects to select this release.
     */
    String getConfigKey();

    String getJavaVersion();

    List<String> getPlatforms();

    String getDownloadUrl(String platform);

    String getFileName(String platform);

    /**
     * Where the jmods of this release can be had separately, or null if the JDK archive has them.
     */
    String getJmodsUrl(String platform);
}
