package com.install4j.runtime.beans.actions.files;

/**
 * Base of actions that extract ZIP files.
 */
public abstract class AbstractExtractZipFileAction extends AbstractExtractArchiveAction {
    private ArchiveFileOperationRoot destinationRoot = ArchiveFileOperationRoot.INSTALLATION_DIRECTORY;

    public ArchiveFileOperationRoot getDestinationRoot() {
        return destinationRoot;
    }

    public void setDestinationRoot(ArchiveFileOperationRoot destinationRoot) {
        this.destinationRoot = destinationRoot;
    }
}
