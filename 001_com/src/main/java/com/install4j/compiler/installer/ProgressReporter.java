package com.install4j.compiler.installer;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.BuildLogger;
import com.melmedor.Message;

/**
 * Passes a sub-build's messages and indents to the build's logger and maps its progress (0..1,
 * or a percentage) into the part of the overall progress the range gives it.
 */
public class ProgressReporter implements BuildLogger {
    private final BuildLogger logger;
    private final ProgressRange range;

    public ProgressReporter(BuildLogger logger, ProgressRange range) {
        this.logger = logger;
        this.range = range;
    }

    @Override
    public void logProgress(String message, float progress) {
        logger.logProgress(message, range.scale(progress));
    }

    @Override
    public void log(Message message) {
        logger.log(message);
    }

    @Override
    public void pushIndent(String indent) {
        logger.pushIndent(indent);
    }

    @Override
    public void pushRelativeIndent(String indent) {
        logger.pushRelativeIndent(indent);
    }

    @Override
    public void popIndent() {
        logger.popIndent();
    }

    @Override
    public void showProgress(int percent) {
        logger.logProgress(null, range.scale(percent / 100f));
    }
}
