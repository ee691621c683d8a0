package com.welneria.internal.update;

import com.install4j.api.launcher.ApplicationLauncher;
import com.melmedor.BaseLauncher;

import java.io.IOException;

/**
 * Starts the update checker launcher of the installation, one at a time. configure names the
 * application whose installation holds the checker.
 */
public class UpdateChecker {
    private static BaseLauncher application;
    private static volatile boolean running;

    public static void configure(BaseLauncher application) {
        UpdateChecker.application = application;
    }

    /**
     * Returns false without starting anything while a checker started here is still running. The
     * callback may be null.
     */
    public static synchronized boolean launch(String launcherId, String[] arguments, boolean wait, ApplicationLauncher.Callback callback) throws IOException {
        if (running) {
            return false;
        }
        running = true;
        try {
            ApplicationLauncher.launchApplication(launcherId, arguments, wait, new ApplicationLauncher.Callback() {
                @Override
                public void exited(int exitCode) {
                    running = false;
                    if (callback != null) {
                        callback.exited(exitCode);
                    }
                }

                @Override
                public void prepareShutdown() {
                    if (callback != null) {
                        callback.prepareShutdown();
                    }
                }
            });
        } catch (IOException e) {
            running = false;
            throw e;
        }
        return true;
    }
}
