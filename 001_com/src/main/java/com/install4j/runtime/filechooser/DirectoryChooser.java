/*
 * Sets the chooser to directories only, or to files and directories when allowFilesOnMac is set
 * and the os.name property starts with "mac" in lower case. getSelectedDirectory returns the first
 * selected entry.
 */
package com.install4j.runtime.filechooser;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Chooses a directory. On macOS files can be allowed too, for example to choose an application
 * bundle.
 */
public class DirectoryChooser extends AbstractFileSystemChooser<DirectoryChooser> {
    private boolean allowFilesOnMac;

    public static DirectoryChooser create() {
        return new DirectoryChooser();
    }

    public DirectoryChooser allowFilesOnMac(boolean allowFilesOnMac) {
        this.allowFilesOnMac = allowFilesOnMac;
        return this;
    }

    @Override
    protected void configure(JFileChooser chooser) {
        // A missing os.name counts as not mac, and the comparison ignores case, so "Mac OS X"
        // matches.
        boolean mac = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
        chooser.setFileSelectionMode(allowFilesOnMac && mac ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
    }

    public File getSelectedDirectory() {
        return getSelectedFile();
    }
}
