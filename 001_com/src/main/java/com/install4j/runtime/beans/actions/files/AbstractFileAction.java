/*
 * Shared bean properties of actions that work on a list of files: the file array, a root given as
 * text, and filter scripts for files and directories. Only the root goes through replaceVariables;
 * the array and the scripts are returned as stored.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.runtime.beans.SystemLoaded;

import java.io.File;

/**
 * Base of actions that work on a list of files in the installation.
 */
public abstract class AbstractFileAction extends AbstractInstallAction implements SystemLoaded {
    private ScriptProperty directoryFilter;
    private ScriptProperty fileFilter;
    /**
     * Starts as an empty array rather than null. The getter returns the array itself, so changes
     * to its elements are seen by this action.
     */
    private File[] files = new File[0];
    private String filesRoot = "";

    public ScriptProperty getDirectoryFilter() {
        return directoryFilter;
    }

    public void setDirectoryFilter(ScriptProperty directoryFilter) {
        this.directoryFilter = directoryFilter;
    }

    public ScriptProperty getFileFilter() {
        return fileFilter;
    }

    public void setFileFilter(ScriptProperty fileFilter) {
        this.fileFilter = fileFilter;
    }

    public File[] getFiles() {
        return files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public String getFilesRoot() {
        return replaceVariables(filesRoot);
    }

    public void setFilesRoot(String filesRoot) {
        this.filesRoot = filesRoot;
    }
}
