/*
 * ZIP-specific bean properties on top of the archive extraction base: the ZIP file, a destination
 * root, modes for files and directories, and a file name encoding. This class declares its own
 * private fields and accessors for the destination directory, the file filter and both show flags.
 * These accessors override the base ones, so values set through this class live in these fields
 * and the base fields keep their defaults. The ZIP file is held separately from the base archive
 * file.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.beans.ScriptProperty;

import java.io.File;
/**
 * Base of actions that extract ZIP files.
 */
public abstract class AbstractExtractZipFileAction extends AbstractExtractArchiveAction {
    private File destinationDirectory;
    /**
     * The string properties start empty, and their getters resolve installer variables on each
     * read. dirMode and mode are kept as text and are not parsed here.
     */
    private String dirMode = "";
    private ScriptProperty fileFilter;
    private String fileNameEncoding = "";
    private String mode = "";
    private boolean showFileNames;
    private boolean showProgress;
    private File zipFile;
    /**
     * Defaults to INSTALLATION_DIRECTORY and is returned as stored, without resolution.
     */
    private ArchiveFileOperationRoot destinationRoot = ArchiveFileOperationRoot.INSTALLATION_DIRECTORY;

    public ArchiveFileOperationRoot getDestinationRoot() {
        return destinationRoot;
    }

    public void setDestinationRoot(ArchiveFileOperationRoot destinationRoot) {
        this.destinationRoot = destinationRoot;
    }

    public File getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setDestinationDirectory(File destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }

    public String getDirMode() {
        return replaceVariables(dirMode);
    }

    public void setDirMode(String dirMode) {
        this.dirMode = dirMode;
    }

    public ScriptProperty getFileFilter() {
        return fileFilter;
    }

    public void setFileFilter(ScriptProperty fileFilter) {
        this.fileFilter = fileFilter;
    }

    public String getFileNameEncoding() {
        return replaceVariables(fileNameEncoding);
    }

    public void setFileNameEncoding(String fileNameEncoding) {
        this.fileNameEncoding = fileNameEncoding;
    }

    public String getMode() {
        return replaceVariables(mode);
    }

    public void setMode(String mode) {
        this.mode = mode;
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

    public File getZipFile() {
        return zipFile;
    }

    public void setZipFile(File zipFile) {
        this.zipFile = zipFile;
    }
}
