/*
 * Keeps the installer's settings for the progress dialog and for a standard error log file as
 * plain bean properties.
 */
package com.install4j.runtime.beans.applications;

/**
 * The installer of a project.
 */
public class InstallerApplication extends Application {
    private boolean suppressProgressDialog;
    private boolean createStderrLog;
    /**
     * This file name is kept even while createStderrLog is false, which is its default.
     */
    private String stderrLog = "error.log";

    public boolean isSuppressProgressDialog() {
        return suppressProgressDialog;
    }

    public void setSuppressProgressDialog(boolean suppressProgressDialog) {
        this.suppressProgressDialog = suppressProgressDialog;
    }

    public boolean isCreateStderrLog() {
        return createStderrLog;
    }

    public void setCreateStderrLog(boolean createStderrLog) {
        this.createStderrLog = createStderrLog;
    }

    public String getStderrLog() {
        return stderrLog;
    }

    public void setStderrLog(String stderrLog) {
        this.stderrLog = stderrLog;
    }
}
