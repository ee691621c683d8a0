package com.install4j.compiler;

import com.install4j.config.installer.MediaInstallerConfig;

/**
 * The compiler of one media file as the media file configs create it
 * ({@link MediaInstallerConfig#createCompilerTask}) and {@link MediaCompiler} runs it: the media
 * set compiler of that media file, with the build seen as a {@link CompilerContext}.
 */
public abstract class CompilerTask extends MediaSetCompiler {

    protected CompilerTask(MediaInstallerConfig mediaConfig, CompilerContext context) {
        super(mediaConfig, (MediaCompiler)context);
    }

    /**
     * The media file this task builds.
     */
    public MediaInstallerConfig getPlatformConfig() {
        return getProject();
    }

    public MediaInstallerConfig getMediaConfig() {
        return getProject();
    }

    public CompilerContext getContext() {
        return getCompilerContext();
    }
}
