package com.install4j.compiler.jlink;

import com.melmedor.config.RootedConfig;
import com.install4j.jdk.JdkSelector;
import com.install4j.jdk.ProgressCallback;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A JRE bundle the IDE's bundle wizard creates with jlink: the JDK and modules, target platform,
 * output, and the callbacks for the outcome. The short names (progress, modules, platform,
 * jdkConfig) are the ones the jlink runner reads.
 */
public interface JlinkConfig {
    ProgressCallback getProgressCallback();

    boolean confirmOverwrite(@NotNull File file);

    void bundleCreated(@NotNull File outputFile);

    void writeFailed(@NotNull Throwable e, @NotNull File outputFile);

    void reportError(@NotNull String message);

    void creationFailed(@NotNull Throwable e);

    List<RootedConfig> getModules();

    String getHostPlatform();

    String getJrePlatform();

    String getJavaVersion();

    String getBundleId();

    File getOutputDirectory();

    boolean isPackJars();

    boolean isProjectBuild();

    JdkSelector getJdkSelector();

    default ProgressCallback progress() {
        return getProgressCallback();
    }

    default List<RootedConfig> modules() {
        return getModules();
    }

    default String platform() {
        return getJrePlatform();
    }

    default JdkSelector jdkConfig() {
        return getJdkSelector();
    }

    /**
     * True if the JDK folder holds signed copies of its Windows binaries in i4j_signed_files.
     */
    default boolean hasSignedFiles() {
        return false;
    }

    /**
     * True if a failed jlink run may fall back to the JRE of the JDK's distribution archive.
     */
    default boolean isFallbackForJlink() {
        return false;
    }

    /**
     * The JDK used when the selected one can't be had; null to derive it from the selection.
     */
    default JdkSelector getFallbackJdkSourceConfig() {
        return null;
    }
}
