package com.install4j.compiler.macos;

import com.melmedor.BuildLogger;
import com.install4j.build.TaskMonitor;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.entries.Architecture;
import com.install4j.config.entries.MacosMediaCommon;

import java.io.File;

/**
 * What the macOS bundle, signing and notarization code needs from the compiler of a macOS media
 * file. Implemented by media set compilers; the defaults take the values from the compiler.
 */
public interface MacBuildContext {

    MediaCompiler getCompilerContext();

    BuildLogger getLogger();

    default MediaSetCompiler getMediaSetCompiler() {
        return (MediaSetCompiler)this;
    }

    default MediaCompiler getMediaCompiler() {
        return getCompilerContext();
    }

    default MediaInstallerConfig getMediaFile() {
        return getMediaSetCompiler().getProject();
    }

    default MacBuildContext getBuildContext() {
        return this;
    }

    /**
     * What long build steps of the media file (pkg writing) check to stop early.
     */
    default TaskMonitor.Cancellation getDefaultOptions() {
        return getMediaCompiler()::isCanceled;
    }

    default File getTempDir() {
        return getMediaSetCompiler().getOutputDir();
    }

    default File getOutputDir() {
        return getMediaSetCompiler().getOutputDir();
    }

    /**
     * The DMG settings of the media file (styling, background, window and icon positions).
     */
    default MacosMediaCommon getMediaCommon() {
        return getMacConfig();
    }

    MacosMediaCommon getMacConfig();

    /**
     * What relative paths of the project are resolved against.
     */
    default Object getConfigContext() {
        return getMediaCompiler().getProject();
    }

    /**
     * True for media files whose launchers share one app bundle.
     */
    default boolean isSingleBundle() {
        return false;
    }

    /**
     * The tree that relative class path entries of the launchers are resolved in.
     */
    default BundleEntry getExecutableEntry() {
        return getMediaSetCompiler().getRootEntry();
    }

    Architecture getArchitecture();

    /**
     * The bundle identifier that notarization reports for this media file.
     */
    String getOutputId();

    String getSignature();

    boolean isSigned();
}
