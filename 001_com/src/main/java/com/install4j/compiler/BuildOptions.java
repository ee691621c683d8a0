package com.install4j.compiler;

import com.install4j.compiler.files.Compressor;

/**
 * The options of one build, as chosen on the build page of the IDE or on the command line.
 */
public class BuildOptions {
    private final BuildMode mode;
    private final boolean verbose;
    private final boolean preserveTempDir;
    private final boolean fast;
    private final boolean codeSigningDisabled;
    private final boolean skipJreBundle;
    private final boolean debug;
    private final boolean notarizationDisabled;

    public BuildOptions(BuildMode mode, boolean verbose, boolean preserveTempDir, boolean fast, boolean codeSigningDisabled, boolean skipJreBundle, boolean debug, boolean notarizationDisabled) {
        this.mode = mode;
        this.verbose = verbose;
        this.preserveTempDir = preserveTempDir;
        this.fast = fast;
        this.codeSigningDisabled = codeSigningDisabled;
        this.skipJreBundle = skipJreBundle;
        this.debug = debug;
        this.notarizationDisabled = notarizationDisabled;
    }

    public BuildMode getMode() {
        return mode;
    }

    public BuildMode getBuildMode() {
        return mode;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public boolean isPreserveTempDir() {
        return preserveTempDir;
    }

    /**
     * Faster builds skip the LZMA and Pack200 compression and the DMG compression.
     */
    public boolean isFast() {
        return fast;
    }

    public boolean isCompressionDisabled() {
        return fast;
    }

    public boolean isDmgCompressionDisabled() {
        return fast;
    }

    public boolean isCodeSigningDisabled() {
        return codeSigningDisabled;
    }

    public boolean isSkipJreBundle() {
        return skipJreBundle;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isNotarizationDisabled() {
        return notarizationDisabled;
    }

    /**
     * Faster builds leave out the compression of the media files.
     */
    public boolean isSkipPacking() {
        return fast;
    }

    /**
     * Extra options of the compiler of the installer scripts: debug builds keep all debug
     * information.
     */
    public String getCompileFlags() {
        return debug ? "-g" : "";
    }

    public Compressor.Options getCompressorOptions() {
        return new Compressor.Options(!fast, verbose);
    }
}
