/*
 * Holds the settings of a user-defined application with its own executable as plain bean
 * properties on top of the executable path settings: whether an executable is created,
 * single-instance mode, the working directory and the Windows execution level.
 */
package com.install4j.runtime.beans.applications;

import java.io.File;

/**
 * An application defined by the user with its own screens and actions.
 */
public class CustomApplication extends ApplicationWithPath {
    /**
     * By default an executable is created, and singleInstance starts false.
     */
    private boolean createExecutable = true;
    private boolean singleInstance;
    /**
     * changeWorkingDir starts true, and workingDir defaults to ".".
     */
    private boolean changeWorkingDir = true;
    private File workingDir = new File(".");
    /**
     * Defaults to AS_INVOKER, the first constant of VistaExecutionLevel.
     */
    private VistaExecutionLevel vistaExecutionLevel = VistaExecutionLevel.AS_INVOKER;

    public boolean isCreateExecutable() {
        return createExecutable;
    }

    public void setCreateExecutable(boolean createExecutable) {
        this.createExecutable = createExecutable;
    }

    public boolean isSingleInstance() {
        return singleInstance;
    }

    public void setSingleInstance(boolean singleInstance) {
        this.singleInstance = singleInstance;
    }

    public boolean isChangeWorkingDir() {
        return changeWorkingDir;
    }

    public void setChangeWorkingDir(boolean changeWorkingDir) {
        this.changeWorkingDir = changeWorkingDir;
    }

    public File getWorkingDir() {
        return workingDir;
    }

    public void setWorkingDir(File workingDir) {
        this.workingDir = workingDir;
    }

    public VistaExecutionLevel getVistaExecutionLevel() {
        return vistaExecutionLevel;
    }

    public void setVistaExecutionLevel(VistaExecutionLevel vistaExecutionLevel) {
        this.vistaExecutionLevel = vistaExecutionLevel;
    }
}
