/*
 * A multi-file chooser given to the icon image table: getSelectedFiles opens an open-files dialog
 * limited to png, parented on the given component. The single-file chooseFile throws
 * UnsupportedOperationException and newFile returns null, so only multiple selection supplies
 * files.
 */
package com.install4j.iconsettings;

import com.install4j.ui.MainFrame;
import com.install4j.dialog.FileChooserDialogs;
import com.install4j.dialog.MultiFileChooserHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

public class PngFileChooser implements MultiFileChooserHandler {
  private static final String[] PNG_EXTENSIONS = {"png"};

  private Component parent;
  private MainFrame project;

  public PngFileChooser(Component parent, MainFrame project) {
    this.parent = parent;
    this.project = project;
  }

  public File chooseFile(ActionEvent ev) {
    throw new UnsupportedOperationException();
  }

  @Override
  public Collection<File> getSelectedFiles(ActionEvent e) {
    return FileChooserDialogs.showOpenFiles(parent, project, "Choose PNG image files with quadratic dimensions", PNG_EXTENSIONS, "PNG files");
  }

  public File newFile(ActionEvent e) {
    return null;
  }
}
