/*
 * A chooser handler that only picks directories. It opens from the active frame and passes the
 * project's file and the project's default directory to GuiUtil.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.GuiUtil;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.io.File;

public class DirectoryChooser2 implements FileChooserHandler {

  private MainFrame owner;

  public DirectoryChooser2(MainFrame project) {
    this.owner = project;
  }

  public File chooseFile(ActionEvent event) {
    return GuiUtil.chooseDirectory(BaseFrame.getActiveFrame(), this.owner.getProjectFile(), "Choose Directory", this.owner.getDefaultDirectory(false));
  }

  public File newFile(ActionEvent event) {
    // Creating a new entry is not supported here, and every call throws.
    throw new UnsupportedOperationException();
  }
}
