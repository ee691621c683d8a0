/*
 * Turns project-compiler settings into the arguments that follow the executable and VM options
 * prepared by BaseTaskConfig. The final buildCommandLine appends the shared flags, then lets
 * subclasses insert their own through addAdditionalOptions, and only then checks and appends the
 * project file path as the last argument. Failures are reported as InvalidConfigException, and by
 * then some arguments may already have been added to the list.
 */
package com.install4j.buildtools;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class BaseProjectTaskConfig extends BaseTaskConfig {
    private final File projectFile;
    private final boolean verbose;
    private final boolean quiet;
    private final boolean test;
    private final boolean failOnWarning;
    private final String release;
    private final File destination;
    private final String license;

    public BaseProjectTaskConfig(@Nullable File installDir, @Nullable File autoProvisioningCacheDir, List<String> vmParameters,
                                 File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning,
                                 String release, File destination, String license) {
        super(installDir, autoProvisioningCacheDir, vmParameters);
        this.projectFile = projectFile;
        this.verbose = verbose;
        this.quiet = quiet;
        this.test = test;
        this.failOnWarning = failOnWarning;
        this.release = release;
        this.destination = destination;
        this.license = license;
    }

    @Override
    protected final void buildCommandLine(List<String> commandLine) throws InvalidConfigException {
        super.buildCommandLine(commandLine);

        if (verbose) {
            commandLine.add("-v");
        }

        // A license of only whitespace is skipped, but a non-blank value is passed untrimmed, so "
        // ABC " stays " ABC ".
        if (license != null && !license.trim().isEmpty()) {
            commandLine.add("-L");
            commandLine.add(license);
        }

        // The verbose/quiet conflict is detected only here, after "-v" may already have been
        // appended, so a thrown exception leaves the list partly filled.
        if (quiet) {
            if (verbose) {
                throw new InvalidConfigException("Cannot set both verbose and quiet");
            }
            commandLine.add("-q");
        }
        if (test) {
            commandLine.add("-t");
        }
        if (failOnWarning) {
            commandLine.add("-w");
        }
        if (release != null && !release.isEmpty()) {
            commandLine.add("-r");
            commandLine.add(release);
        }
        if (destination != null) {
            commandLine.add("-d");
            commandLine.add(destination.getPath());
        }
        // Subclass options go after the shared flags and before the project file, so the
        // positional project path stays last.
        addAdditionalOptions(commandLine);

        // The project file is checked only after all options are built, so an earlier
        // InvalidConfigException (for example verbose with quiet) is reported first.
        if (projectFile == null) {
            throw new InvalidConfigException("property \"projectFile\" must be set");
        }
        if (!projectFile.exists()) {
            throw new InvalidConfigException("project file " + projectFile + " does not exist");
        }
        commandLine.add(projectFile.getPath());
    }

    /**
     * Hook for tool-specific options; the default adds nothing.
     */
    protected void addAdditionalOptions(List<String> commandLine) throws InvalidConfigException {
    }

    /**
     * Exposed so subclasses can reject options that conflict with test mode, as
     * Install4jTaskConfig does for incremental builds.
     */
    protected boolean isTest() {
        return test;
    }
}
