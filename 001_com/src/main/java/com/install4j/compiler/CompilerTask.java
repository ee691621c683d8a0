package com.install4j.compiler;

import com.melmedor.BuildLogger;
import com.melmedor.MessageEvent;
import com.melmedor.ProgressListener;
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

    public MediaInstallerConfig getCompilerConfig() {
        return getProject();
    }

    public CompilerContext getContext() {
        return getCompilerContext();
    }

    public boolean isPack200Enabled() {
        return isSegmentable();
    }

    /**
     * The log of this media file for the parts of the build that report to a progress listener.
     */
    public ProgressListener getProgressListener() {
        return toProgressListener(getLogger());
    }

    /**
     * A progress listener that passes messages, progress and indents on to logger.
     */
    public static ProgressListener toProgressListener(BuildLogger logger) {
        return new ProgressListener() {
            @Override
            public void forwardEvent(MessageEvent event) {
                logger.message(event.getText(), event.getType(), event.getKey());
            }

            @Override
            public void onProgress(String text, float fraction) {
                logger.progress(text, fraction);
            }

            @Override
            public void appendPrefix(String suffix) {
                logger.indent(suffix);
            }

            @Override
            public void popPrefix() {
                logger.unindent();
            }
        };
    }
}
