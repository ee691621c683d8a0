/*
 * Stores one release whose downloads are added per platform through addDownload, which returns the
 * release so calls can be chained. The platform list and the file names are derived from the
 * stored download URLs.
 */
package com.install4j.jdk.spi.impl;

import com.install4j.jdk.spi.JdkReleaseNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A release with its Java version and a download URL per platform.
 */
public class JdkRelease implements JdkReleaseNode {
    private final String displayName;
    private final String configKey;
    private final String javaVersion;
    /**
     * Insertion-ordered, so getPlatforms lists platforms in the order addDownload first added
     * them; adding a platform again replaces its URL but keeps its place.
     */
    private final Map<String, String> downloadUrls = new LinkedHashMap<>();
    private final Map<String, String> jmodsUrls = new LinkedHashMap<>();

    public JdkRelease(String displayName, String configKey, String javaVersion) {
        this.displayName = displayName;
        this.configKey = configKey;
        this.javaVersion = javaVersion;
    }

    public JdkRelease addDownload(String platform, String url, String jmodsUrl) {
        downloadUrls.put(platform, url);
        // A null jmods URL adds no entry, so getJmodsUrl returns null for that platform unless an
        // earlier call stored one, which then stays.
        if (jmodsUrl != null) {
            jmodsUrls.put(platform, jmodsUrl);
        }
        return this;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getConfigKey() {
        return configKey;
    }

    @Override
    public List<String> getPlatforms() {
        return new ArrayList<>(downloadUrls.keySet());
    }

    @Override
    public String getDownloadUrl(String platform) {
        return downloadUrls.get(platform);
    }

    /**
     * The last path element of the download URL.
     */
    @Override
    public String getFileName(String platform) {
        String url = downloadUrls.get(platform);
        if (url == null) {
            return null;
        }
        // Query and fragment are cut first, then everything up to the last slash, e.g.
        // "a/b/jdk.zip?x=1" gives "a/b/jdk.zip" and then "jdk.zip"; a URL without a slash comes
        // back whole.
        String path = url.replaceFirst("[?#].*", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getJmodsUrl(String platform) {
        return jmodsUrls.get(platform);
    }
}
