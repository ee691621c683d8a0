package com.install4j.jdk;

import java.awt.Window;
import java.io.File;

/**
 * Downloads a JDK through the project's JDK provider, with a progress dialog in the IDE.
 * Downloads come from the provider's server (a host).
 */
public class JdkDownloader extends DialogJdkProgress implements JdkDownloadProgress {

    public JdkDownloader(Window parentWindow) {
        super(parentWindow);
    }

    /**
     * The JDK home for the given release, or when no release is set for the newest release of
     * the major Java version; null if none could be had.
     */
    public static File download(String providerId, String release, int majorJavaVersion, JdkProgress progress) {
        String key = release == null || release.isBlank() ? majorJavaVersion + "/latest" : release;
        return JdkDownloadCache.INSTANCE.resolveJdkFile(new SimpleJdkSourceConfig(providerId, key), null, progress, false);
    }
}
