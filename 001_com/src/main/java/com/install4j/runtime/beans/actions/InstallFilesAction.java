package com.install4j.runtime.beans.actions;

/**
 * Installs the files of the distribution tree.
 */
public class InstallFilesAction extends AbstractInstallFilesAction {
}
