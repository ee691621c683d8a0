/*
 * Holds what LaunchHelper needs to start a process, and the setters return this so they chain.
 */
package com.install4j.runtime.installer.helper.launching;

import java.io.File;

/**
 * An executable to start, with its arguments and working directory.
 */
public class LaunchDescriptor {
    private final File executable;
    /**
     * Empty by default, so a descriptor without arguments adds none to the command. The arguments
     * method stores the given array itself, so later changes to that array show here.
     */
    private String[] arguments = new String[0];
    private File workingDirectory;

    public LaunchDescriptor(File executable) {
        this.executable = executable;
    }

    public LaunchDescriptor arguments(String... arguments) {
        this.arguments = arguments;
        return this;
    }

    public LaunchDescriptor workingDirectory(File workingDirectory) {
        this.workingDirectory = workingDirectory;
        return this;
    }

    public File getExecutable() {
        return executable;
    }

    public String[] getArguments() {
        return arguments;
    }

    public File getWorkingDirectory() {
        return workingDirectory;
    }
}
