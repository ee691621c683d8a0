/*
 * Adds a query for several chosen files, given the event and a chooser type.
 */
package com.install4j.dialog;

import com.install4j.runtime.filechooser.FileSystemChooserType;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

public interface TypedMultiFileChooserHandler extends FileChooserHandler2 {

    Collection<File> getSelectedFilesWithType(ActionEvent event, FileSystemChooserType chooserType);
}
