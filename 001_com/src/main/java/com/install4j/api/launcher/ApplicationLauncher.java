package com.install4j.api.launcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a launcher of the installation by its id. The executable of a launcher is named by the
 * system property "install4j.launcher.&lt;id&gt;" that the installation sets.
 */
public class ApplicationLauncher {

    public interface Callback {
        void exited(int exitCode);

        void prepareShutdown();
    }

    /**
     * With wait, returns when the launched process has ended and the callback has received its
     * exit code; otherwise the callback is notified from a background thread.
     */
    public static void launchApplication(String launcherId, String[] arguments, boolean wait, Callback callback) throws IOException {
        String executable = System.getProperty("install4j.launcher." + launcherId);
        if (executable == null || !new File(executable).canExecute()) {
            throw new IOException("No launcher with id " + launcherId + " in this installation");
        }
        List<String> command = new ArrayList<>();
        command.add(executable);
        if (arguments != null) {
            command.addAll(List.of(arguments));
        }
        Process process = new ProcessBuilder(command).inheritIO().start();
        Runnable waiter = () -> {
            try {
                int exitCode = process.waitFor();
                if (callback != null) {
                    callback.exited(exitCode);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        if (wait) {
            waiter.run();
        } else {
            new Thread(waiter, "launcher " + launcherId).start();
        }
    }
}
