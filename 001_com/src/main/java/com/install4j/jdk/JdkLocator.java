/*
 * Connects JDK lookup and download progress to a build. Status text and percent are kept in the
 * base progress and also sent to the build logger. Cancellation is read from the compiler context,
 * and warnings become log warnings. Deferred actions are only collected until runDeferredActions
 * calls them, in the order they were added.
 */
package com.install4j.jdk;

import com.melmedor.BuildLogger;
import com.install4j.api.context.DefaultUnattendedProgressInterface;
import com.install4j.compiler.CompilerContext;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * JDK progress of a build: messages go to the build log, a canceled build cancels the download,
 * deferred actions run when the build calls runDeferredActions.
 */
public class JdkLocator extends DefaultUnattendedProgressInterface implements JdkDownloadProgress {
    private final BuildLogger logger;
    private final CompilerContext compiler;
    /**
     * Filled by addDeferredAction and invoked by runDeferredActions; entries stay in the list
     * after they have run.
     */
    private final List<Function0<Unit>> deferredActions = new ArrayList<>();

    public JdkLocator(BuildLogger logger, CompilerContext compiler) {
        this.logger = logger;
        this.compiler = compiler;
    }

    @Override
    public void setStatusMessage(String message) {
        super.setStatusMessage(message);
        logger.info(message);
    }

    @Override
    public void setPercentCompleted(int percent) {
        super.setPercentCompleted(percent);
        logger.setProgress(percent);
    }

    @Override
    public boolean isCanceled() {
        // Nothing is stored here, so each call asks the compiler context afresh.
        return compiler.isCanceled();
    }

    @Override
    public void addDeferredAction(Function0<Unit> action) {
        deferredActions.add(action);
    }

    @Override
    public void runDeferredActions() {
        deferredActions.forEach(Function0::invoke);
    }

    @Override
    public void showWarning(String title, String message) {
        logger.warning(title + ": " + message);
    }
}
