/*
 * Toolbar action that asks the owning merged-projects panel to compare file sets. The constructor
 * sets its label, tooltip and an icon held in a static field shared by all instances. Each trigger
 * calls checkFileSetsUpToDate and does no checking itself.
 */
package com.install4j.ui.actions.project;

import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.mergedprojects.ui.MergedProjectsPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SyncFileSetsAction extends ToolBarAction {
  private static final Icon icon = Dialogs.loadIcon("fileset_sync.svg");

  private MergedProjectsPanel owner;

  public SyncFileSetsAction(MergedProjectsPanel owner) {
    this.owner = owner;
    setLocalizedName("Synchronize File Sets");
    putValue(SHORT_DESCRIPTION, "Check if there are any file sets in the merged project that do not exist in this project");
    putValue(SMALL_ICON, icon);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.checkFileSetsUpToDate();
  }
}
