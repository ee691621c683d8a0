/*
 * Collects the Ant attributes of a project build through its setters. On execute it passes all of
 * them to the subclass's createTaskConfig and runs the executable with the config that comes back.
 * Attributes that are never set keep Java defaults: null for the file and string values, false for
 * the flags.
 */
package com.install4j;

import com.install4j.buildtools.BaseProjectTaskConfig;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * Base of the Ant tasks that compile a project file with the command line compiler of the
 * installation folder.
 */
public abstract class BaseProjectTask extends BaseTask {
    /**
     * Ant calls these setters for the attributes written on the task element before it calls
     * execute, so each field holds only what the build file specified.
     */
    private File projectFile;
    private boolean verbose;
    private boolean quiet;
    private boolean test;
    private boolean failOnWarning;
    private String release;
    private File destination;
    private String license;

    public void setProjectFile(File projectFile) {
        this.projectFile = projectFile;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    public void setFailOnWarning(boolean failOnWarning) {
        this.failOnWarning = failOnWarning;
    }

    public void setRelease(String release) {
        this.release = release;
    }

    public void setDestination(File destination) {
        this.destination = destination;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Subclasses turn the collected values into a config; a null argument means that attribute was
     * not given.
     */
    protected abstract BaseProjectTaskConfig createTaskConfig(File projectFile, boolean verbose, boolean quiet, boolean test, boolean failOnWarning, String release, File destination, String license);

    @Override
    public void execute() throws BuildException {
        // execute checks none of the values itself before handing them on.
        runExecutable(createTaskConfig(projectFile, verbose, quiet, test, failOnWarning, release, destination, license));
    }
}
