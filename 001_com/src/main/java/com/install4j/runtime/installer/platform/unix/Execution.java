package com.install4j.runtime.installer.platform.unix;

import java.io.File;
import java.io.IOException;

/**
 * Runs external commands.
 */
public class Execution {

    /**
     * Runs the command in the directory (the current one for null), discarding its output, and
     * returns the exit code.
     */
    public static int executeAndWait(String[] command, File workingDirectory) throws IOException {
        Process process = new ProcessBuilder(command).directory(workingDirectory).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            process.destroy();
            throw new IOException("Interrupted while waiting for " + command[0], e);
        }
    }
}
