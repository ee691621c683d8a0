/*
 * Holds the ZIP file and the progress flag for ZIP actions. zipFile stays null until set, and its
 * path is returned as stored, without the replaceVariables step that the string settings of other
 * actions go through.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

import java.io.File;

/**
 * Base of actions that work on a ZIP file.
 */
public abstract class AbstractZipFileAction extends AbstractInstallAction implements SystemLoaded {
    private boolean showProgress;
    private File zipFile;

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public File getZipFile() {
        return zipFile;
    }

    public void setZipFile(File zipFile) {
        this.zipFile = zipFile;
    }
}
