package com.welneria.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProcessUtils {
    /**
     * Reads and drops the output and error output of process in background threads, so it
     * cannot block on full pipes.
     */
    public static void consumeStreams(Process process) {
        drain(process.getInputStream());
        drain(process.getErrorStream());
    }

    private static void drain(InputStream in) {
        Thread thread = new Thread(() -> {
            try (in) {
                in.transferTo(OutputStream.nullOutputStream());
            } catch (IOException ignored) {
                // the process ended
            }
        }, "process output");
        thread.setDaemon(true);
        thread.start();
    }
}
