/*
 * Shared bean properties of archive extraction: the archive file, the destination directory, a
 * file filter script and flags for showing file names and progress. Every getter returns the
 * stored value without variable replacement. The two files and the script are null until they are
 * set.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.runtime.beans.SystemLoaded;

import java.io.File;

/**
 * Base of actions that extract an archive into a directory.
 */
public abstract class AbstractExtractArchiveAction extends AbstractInstallAction implements SystemLoaded {
    private File archiveFile;
    private File destinationDirectory;
    private ScriptProperty fileFilter;
    private boolean showFileNames;
    /**
     * Both display flags start false.
     */
    private boolean showProgress;

    public File getArchiveFile() {
        return archiveFile;
    }

    public void setArchiveFile(File archiveFile) {
        this.archiveFile = archiveFile;
    }

    public File getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(File destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public ScriptProperty getFileFilter() {
        return fileFilter;
    }

    public void setFileFilter(ScriptProperty fileFilter) {
        this.fileFilter = fileFilter;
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
