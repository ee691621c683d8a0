/*
 * Configures the exe4jc compiler using all the shared project options from BaseProjectTaskConfig.
 * It adds only a "-x" flag when requireLicense is set. That flag lands after the shared options
 * and before the project file path.
 */
package com.install4j.buildtools;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles an melmedor project. Melmedor has no auto-provisioning cache dir of its own, so only the
 * "install4j.distDir" system property can supply one.
 */
public class MelmedorTaskConfig extends BaseProjectTaskConfig {
    /**
     * Base name resolved under the installation's bin directory, with ".exe" appended on Windows.
     */
    public static final String COMPILER_EXECUTABLE_NAME = "exe4jc";
    private final boolean requireLicense;

    public MelmedorTaskConfig(@Nullable File installDir, List<String> vmParameters, File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning, String release, File destination, String license, boolean requireLicense) {
        super(installDir, null, vmParameters, projectFile, verbose, quiet, test, failOnWarning, release, destination, license);
        this.requireLicense = requireLicense;
    }

    @Override
    @NotNull
    protected String getExecutableName() {
        return COMPILER_EXECUTABLE_NAME;
    }

    @Override
    protected void addAdditionalOptions(List<String> commandLine) throws InvalidConfigException {
        super.addAdditionalOptions(commandLine);
        // Appended through the hook, so "-x" sits between the shared flags and the project path.
        if (requireLicense) {
            commandLine.add("-x");
        }
    }
}
