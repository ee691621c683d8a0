/*
 * Adds a file choice that takes a chooser type, and a directory-or-file query on the triggering
 * event.
 */
package com.install4j.dialog;

import com.install4j.runtime.filechooser.FileSystemChooserType;

import java.awt.event.ActionEvent;
import java.io.File;

public interface FileChooserHandler2 extends FileChooserHandler {
    File chooseFile(ActionEvent event, FileSystemChooserType chooserType);

    boolean isDirectoryOrFile(ActionEvent event);
}
