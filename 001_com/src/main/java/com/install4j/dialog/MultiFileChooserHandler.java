/*
 * Adds a query for the files chosen for an action event.
 */
package com.install4j.dialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

public interface MultiFileChooserHandler extends FileChooserHandler {
    Collection<File> getSelectedFiles(ActionEvent event);
}
