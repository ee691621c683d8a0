package com.install4j.compiler.jre;

import com.install4j.jdk.JdkProgress;
import com.install4j.jdk.JdkSourceConfig;

import java.io.File;
import java.util.List;

/**
 * One JRE bundle to create: which JDK, for which platform, with which modules, where it goes,
 * and who hears about the result.
 */
public interface JreBundleSpec {
    JdkSourceConfig getJdkSourceConfig();

    /**
     * The JDK used when the first one can't be had for the platform; may be null.
     */
    JdkSourceConfig getFallbackJdkSourceConfig();

    List<?> getModules();

    String getPlatform();

    boolean isFallbackForJlink();

    /**
     * The base name of the archive instead of the JDK version; null for the version.
     */
    String getVersion();

    /**
     * A suffix of the archive name ("_" is put before it); may be null.
     */
    String getVendor();

    File getTargetDir();

    boolean isCustom();

    String getName();

    boolean isEnabled();

    /**
     * Asked before an existing archive is replaced.
     */
    boolean accept(File file);

    void onSuccess(File file);

    void onFileError(Throwable t, File file);

    void onErrorMessage(String message);

    void onError(Throwable t);

    JdkProgress getProgressInterface();
}
