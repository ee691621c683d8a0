package com.install4j.jdk.spi;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * A source of JDK downloads, found through java.util.ServiceLoader.
 */
public interface JdkProvider {
    String getId();

    default String getDisplayName() {
        return getId();
    }

    Collection<JdkNode> getReleases();

    JdkReleaseNode getByConfigKey(String configKey);

    JdkReleaseNode getLatestByCategoryKey(String categoryKey, Collection<String> requiredPlatforms);

    List<String> getPlatformsByCategoryKey(String categoryKey);

    /**
     * Maps a path inside the downloaded archive to the path inside the JDK home.
     */
    File removeArchivePrefix(File relativeFile, String release, String platform);
}
