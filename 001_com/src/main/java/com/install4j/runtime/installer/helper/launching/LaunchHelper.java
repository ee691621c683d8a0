/*
 * Builds a command from a LaunchDescriptor and starts it as a process that the caller may wait on
 * or watch.
 */
package com.install4j.runtime.installer.helper.launching;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts executables without waiting for them. Their output is discarded.
 */
public class LaunchHelper {

    /**
     * The command is the absolute executable path followed by the arguments in order. A null
     * working directory means the current one.
     */
    public static Process launchApplication(LaunchDescriptor descriptor) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(descriptor.getExecutable().getAbsolutePath());
        command.addAll(List.of(descriptor.getArguments()));
        return new ProcessBuilder(command).directory(descriptor.getWorkingDirectory())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
    }
}
