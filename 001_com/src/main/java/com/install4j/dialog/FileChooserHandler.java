/*
 * An interface for picking an existing file or a new file from an action event.
 */
package com.install4j.dialog;

import java.awt.event.ActionEvent;
import java.io.File;

public interface FileChooserHandler {
  File chooseFile(ActionEvent event);
  File newFile(ActionEvent event);
}
