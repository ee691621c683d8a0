package com.melmedor;

import com.install4j.BaseProjectTask;
import com.install4j.buildtools.BaseProjectTaskConfig;
import com.install4j.buildtools.MelmedorTaskConfig;

import java.io.File;
import java.io.IOException;

/**
 * An ant task for using the melmedor compiler in batch mode.
 */
public class MelmeDorTask extends BaseProjectTask {
    private boolean requireLicense;

    public void setRequireLicense(boolean requireLicense) {
        this.requireLicense = requireLicense;
    }

    @Override
    protected String getApplicationName() {
        return "melmedor";
    }

    @Override
    protected String getCompilerExecutableName() {
        return "exe4jc";
    }

    @Override
    protected void preconfiguredExecutableFileNotFound(File executableFile) throws IOException {
        // The base hook does nothing, so this throw is what makes a missing melmedor executable fail
        // init() (wrapped in a RuntimeException) instead of leaving the install directory unset.
        super.preconfiguredExecutableFileNotFound(executableFile);
        throw new IOException("The melmedor executable file " + executableFile + " does not exist.");
    }

    @Override
    protected BaseProjectTaskConfig createTaskConfig(File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning, String release, File destination, String license) {
        // requireLicense is passed only to the melmedor config. It defaults to false when the
        // attribute is absent.
        return new MelmedorTaskConfig(getInstallDir(), getVmParameters(), projectFile, verbose, quiet, test, failOnWarning, release, destination, license, requireLicense);
    }
}
