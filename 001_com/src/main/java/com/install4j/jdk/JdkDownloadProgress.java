package com.install4j.jdk;

/**
 * The progress a build passes when the project's JDK may have to be downloaded.
 */
public interface JdkDownloadProgress extends JdkProgress {
}
