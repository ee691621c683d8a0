package com.install4j.runtime.beans.actions.files;

import java.io.File;

/**
 * Base of actions that modify a list of files. Installer variables in the file paths are
 * resolved when the files are read.
 */
public abstract class AbstractModifyMultipleFilesAction extends AbstractModifyFileAction {
    private File[] files = new File[0];

    public File[] getFiles() {
        File[] resolvedFiles = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            resolvedFiles[i] = new File(replaceVariables(files[i].getPath()));
        }
        return resolvedFiles;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    @Override
    protected File[] getFilesToModify() {
        return getFiles();
    }
}
