/*
 * Toolbar action for the merged-projects panel. The constructor sets its label, tooltip and an
 * icon held in a static field shared by all instances. Triggering it just calls
 * exportSelectedProjects on the owning panel, which does all the work.
 */
package com.install4j.ui.actions.project;

import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.mergedprojects.ui.MergedProjectsPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class OpenInNewWindowAction extends ToolBarAction {
  private static final Icon icon = Dialogs.loadIcon("open_window.svg");
  
  private MergedProjectsPanel owner;

  public OpenInNewWindowAction(MergedProjectsPanel owner) {
    this.owner = owner;
    setLocalizedName("Open in New Window");
    putValue(SHORT_DESCRIPTION, "Open the selected project in a new window");
    putValue(SMALL_ICON, icon);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    owner.exportSelectedProjects();
  }
}
