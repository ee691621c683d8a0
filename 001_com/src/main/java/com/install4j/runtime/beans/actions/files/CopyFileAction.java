package com.install4j.runtime.beans.actions.files;

/**
 * Copies files and directories. The runtime part runs in the installer.
 */
public class CopyFileAction extends AbstractRecursiveFileAction {
    private ArchiveFileOperationRoot destinationRoot = ArchiveFileOperationRoot.INSTALLATION_DIRECTORY;

    public ArchiveFileOperationRoot getDestinationRoot() {
        return destinationRoot;
    }

    public void setDestinationRoot(ArchiveFileOperationRoot destinationRoot) {
        this.destinationRoot = destinationRoot;
    }
}
