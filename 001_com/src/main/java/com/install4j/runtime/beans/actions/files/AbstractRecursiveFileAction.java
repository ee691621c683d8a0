/*
 * Holds three on/off settings for file actions that may walk into directories: recursion, showing
 * file names and showing progress. Each flag starts false and is stored and returned as set, with
 * no variable resolution.
 */
package com.install4j.runtime.beans.actions.files;

/**
 * Base of file actions that can descend into directories.
 */
public abstract class AbstractRecursiveFileAction extends AbstractFileAction {
    private boolean recursive;
    private boolean showFileNames;
    private boolean showProgress;

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public boolean isShowFileNames() {
        return showFileNames;
    }

    public void setShowFileNames(boolean showFileNames) {
        this.showFileNames = showFileNames;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
