/*
 * Static helpers that open file and directory dialogs. The show methods start from the project's
 * stored file and store the parent directory of the result back through setProjectFile, so the
 * next dialog opens there. The choose methods take a chooser, and each starts from the directory
 * that startDirectory derives. Distribution-tree adapters select on their own. A null chooser
 * falls back to GuiUtil. Any other chooser is configured with parent, title, start directory,
 * default file and filter.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.GuiUtil;
import com.install4j.filechooser.DirectoryChooserAdapter;
import com.install4j.filechooser.FileChooserAdapter;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.runtime.filechooser.MultiFileFilter;
import com.install4j.ui.MainFrame;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import javax.swing.JOptionPane;

public class FileChooserDialogs {

  private FileChooserDialogs() {

  }

  public static File showOpenFile(Component parent, MainFrame project, String description, String[] extensions, String dialogTitle) {
    File file = GuiUtil.chooseFile(parent, project.getProjectFile(), description, extensions, dialogTitle);
    // A result without a parent, such as a bare name, leaves the stored location alone.
    if (file != null && file.getParent() != null) {
      project.setProjectFile(file.getParentFile());
    }
    return file;
  }

  public static Collection<File> showOpenFiles(Component parent, MainFrame project, String description, String[] extensions, String dialogTitle) {
    // GuiUtil returns a raw collection, and each element is treated as a File.
    Collection files = GuiUtil.chooseFiles(parent, project.getProjectFile(), description, extensions, dialogTitle);
    // Only the first file decides the remembered directory.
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
        // The default extension is added only to names without a dot. For example, "setup" with
        // "xml" becomes "setup.xml", while "setup.v2" stays unchanged.
        if (!name.contains(".")) {
          file = new File(file.getParentFile(), name + "." + defaultExtension);
          // The extended name is a different file from the one the dialog returned, so overwriting
          // it is confirmed here. Any answer other than yes returns null.
          if (file.exists() && JOptionPane.showConfirmDialog(parent, "The file " + file.getName() + " already exists. Do you want to overwrite it?",
              dialogTitle, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return null;
          }
        }
      }
    }
    return file;
  }

  /**
   * A save dialog for a new file, started in the directory of {@code start} (or {@code start}
   * itself if it is a directory).
   */
  public static File chooseNewFile(Component parent, File start, String title, String[] extensions, String description,
                                   File defaultFile, String approveText, boolean confirmOverwrite) {
    return GuiUtil.chooseSaveFile(parent, startDirectory(start), description, extensions, title, defaultFile, approveText, confirmOverwrite);
  }

  /**
   * Lets the user choose one file with the given chooser. A {@link FileChooserAdapter} picks from
   * the distribution tree and ignores the start directory and the extensions.
   *
   * @return the chosen file, null if cancelled
   */
  public static File chooseFile(Component parent, File start, String title, String[] extensions, String description,
                                FileChooser chooser, File defaultFile) {
    if (chooser instanceof FileChooserAdapter) {
      FileChooserAdapter adapter = (FileChooserAdapter) chooser;
      adapter.setParentComponent(parent);
      adapter.setDialogTitle(title);
      return adapter.select() ? adapter.getSelectedFile() : null;
    }
    if (chooser == null) {
      // A null chooser uses the plain GuiUtil dialog, and defaultFile is not used there.
      return GuiUtil.chooseFile(parent, startDirectory(start), description, extensions, title);
    }
    chooser.parent(parent);
    chooser.title(title);
    File directory = startDirectory(start);
    if (directory != null) {
      chooser.currentDirectory(directory);
    }
    if (defaultFile != null) {
      chooser.defaultSelectedFile(defaultFile);
    }
    // A filter is added only when the extension list is not empty.
    if (extensions != null && extensions.length > 0) {
      chooser.addFileFilter(new MultiFileFilter(extensions, description));
    }
    return chooser.select() ? chooser.getSelectedFile() : null;
  }

  /**
   * Like {@link #chooseFile}, but the file system chooser allows several files. The distribution
   * tree chooser always gives at most one file.
   */
  public static Collection<File> chooseFiles(Component parent, File start, String title, String[] extensions, String description,
                                             FileChooser chooser, File defaultFile) {
    if (chooser instanceof FileChooserAdapter) {
      File file = chooseFile(parent, start, title, extensions, description, chooser, defaultFile);
      return file == null ? Collections.emptyList() : Collections.singletonList(file);
    }
    // Apart from adapters, the chooser and defaultFile are not used here, and GuiUtil opens the
    // dialog.
    return GuiUtil.chooseFiles(parent, startDirectory(start), description, extensions, title);
  }

  /**
   * Lets the user choose a directory with the given chooser; a {@link DirectoryChooserAdapter}
   * picks from the distribution tree.
   *
   * @return the chosen directory, null if cancelled
   */
  public static File chooseDirectory(Component parent, File start, String title, DirectoryChooser chooser) {
    if (chooser instanceof DirectoryChooserAdapter) {
      DirectoryChooserAdapter adapter = (DirectoryChooserAdapter) chooser;
      adapter.setParentComponent(parent);
      adapter.setDialogTitle(title);
      return adapter.select() ? adapter.getSelectedDirectory() : null;
    }
    if (chooser == null) {
      return GuiUtil.chooseDirectory(parent, startDirectory(start), title);
    }
    chooser.parent(parent);
    chooser.title(title);
    File directory = startDirectory(start);
    if (directory != null) {
      chooser.currentDirectory(directory);
    }
    return chooser.select() ? chooser.getSelectedDirectory() : null;
  }

  /**
   * A null start stays null and a directory is used as is. Anything else, including a path that
   * does not exist, gives its parent, so /a/b/c.txt starts in /a/b.
   */
  private static File startDirectory(File start) {
    if (start == null) {
      return null;
    }
    if (start.isDirectory()) {
      return start;
    }
    return start.getParentFile();
  }
}
