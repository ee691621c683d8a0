/*
 * Runs one build of the executable on a background thread for the compile page and lets the UI
 * stop it. run and cancel lock on this thread object, so a cancel either arrives before the
 * builder exists and run quits at once, or arrives after and reaches that builder. A build that
 * ends normally with no cancel moves the wizard to the next step; other failures are shown on the
 * compile page.
 */
package com.melmedor.wizard;

import com.melmedor.launcher.ExecutableBuilder;
import com.melmedor.ui.config.CompilePage;

public class CompileThread extends Thread {
    private CompilePage compileStep;

    private ExecutableBuilder compiler;
    /**
     * Written by cancel and read by run, both under this object's lock.
     */
    private boolean cancelRequested = false;
    /**
     * Set only after execute returns without throwing.
     */
    private boolean finished = false;

    public CompileThread(CompilePage compileStep) {
        this.compileStep = compileStep;
    }

    /**
     * Safe to call before start: run then sees the flag and returns without building.
     */
    public synchronized boolean cancel() {
        if (compiler != null) {
            compiler.cancel();
        }
        cancelRequested = true;
        // true if the compilation had not finished yet
        return !finished;
    }

    @Override
    public void run() {
        synchronized (this) {
            if (cancelRequested) {
                return;
            }
            compiler = new ExecutableBuilder(compileStep.getConfig(), false, compileStep);
        }
        // execute runs outside the lock, so cancel can reach the builder while the build is
        // running.
        try {
            compiler.execute();
        } catch (InterruptedException e) {
            return;
        } catch (Throwable t) {
            t.printStackTrace();
            compileStep.showCompileError("Compilation failed. Reason: " + t.getMessage());
            return;
        }
        synchronized (this) {
            // finished is set even after a late cancel, but then the wizard stays on the page.
            finished = true;
            if (!cancelRequested) {
                compileStep.getOwnerWizard().goToNextStep();
            }
        }
    }
}
