package com.install4j.dialog;

import com.welneria.internal.gui.GuiUtil;
import com.install4j.ui.MainFrame;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

public class FileChooserDialogs {

  /**
   * A static utility class, never instantiated.
   */
  private FileChooserDialogs() {

  }

  public static File showOpenFile(Component parent, MainFrame project, String description, String[] extensions, String dialogTitle) {
    File file = GuiUtil.chooseFile(parent, project.getProjectFile(), description, extensions, dialogTitle);
    // The chosen file's directory is stored, and the next dialog gets it as its start location.
    if (file != null && file.getParent() != null) {
      project.setProjectFile(file.getParentFile());
    }
    return file;
  }

  public static Collection<File> showOpenFiles(Component parent, MainFrame project, String description, String[] extensions, String dialogTitle) {
    // Only the first file's directory is remembered.
    Collection files = GuiUtil.chooseFiles(parent, project.getProjectFile(), description, extensions, dialogTitle);
    if (!files.isEmpty()) {
      File file = (File) files.iterator().next();
      if (file.getParent() != null) {
        project.setProjectFile(file.getParentFile());
      }
    }
    return files;
  }

  public static File showSaveFile(Component parent, MainFrame project, String description, String[] extensions, String dialogTitle, String defaultExtension) {
    File file = GuiUtil.chooseSaveFile(parent, project.getProjectFile(), description, extensions, dialogTitle, null, "Create", true);
    if (file != null) {
      if (file.getParent() != null) {
        project.setProjectFile(file.getParentFile());
      }

      if (defaultExtension != null) {
        String name = file.getName();
        // The extension is added only when the name has no dot at all. With default "xml", "setup"
        // becomes "setup.xml", but "my.setup" is kept.
        if (!name.contains(".")) {
          file = new File(file.getParentFile(), name + "." + defaultExtension);
        }
      }
    }
    return file;
  }
}
