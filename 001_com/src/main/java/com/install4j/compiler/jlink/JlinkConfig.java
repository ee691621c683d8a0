package com.install4j.compiler.jlink;

import com.melmedor.config.RootedConfig;
import com.install4j.compiler.jre.JreBundleSpec;
import com.install4j.jdk.JdkProgress;
import com.install4j.jdk.JdkSelector;
import com.install4j.jdk.ProgressCallback;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A JRE bundle the IDE's bundle wizard creates with jlink: the JDK and modules, target platform,
 * output, and the callbacks for the outcome. The short names (progress, modules, platform,
 * jdkConfig) are the ones the jlink runner reads; as a JreBundleSpec it is run by the JreBundler.
 */
public interface JlinkConfig extends JreBundleSpec {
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

    @Override
    default JdkSelector getJdkSourceConfig() {
        return getJdkSelector();
    }

    @Override
    default String getPlatform() {
        return getJrePlatform();
    }

    @Override
    default String getVersion() {
        return getJavaVersion();
    }

    @Override
    default String getVendor() {
        return getBundleId();
    }

    @Override
    default File getTargetDir() {
        return getOutputDirectory();
    }

    @Override
    default boolean isCustom() {
        return !getModules().isEmpty();
    }

    @Override
    default String getName() {
        return getJrePlatform();
    }

    @Override
    default boolean isEnabled() {
        return true;
    }

    @Override
    default boolean accept(File file) {
        return confirmOverwrite(file);
    }

    @Override
    default void onSuccess(File file) {
        bundleCreated(file);
    }

    @Override
    default void onFileError(Throwable t, File file) {
        writeFailed(t, file);
    }

    @Override
    default void onErrorMessage(String message) {
        reportError(message);
    }

    @Override
    default void onError(Throwable t) {
        creationFailed(t);
    }

    @Override
    default JdkProgress getProgressInterface() {
        return getProgressCallback();
    }
}
