/*
 * Action that shows the application's command line tools directory, passing that directory's path
 * to Util.showPath. It needs no frame reference.
 */
package com.install4j.actions;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;

import java.awt.event.ActionEvent;

public class RevealToolsAction extends ToolBarAction {

    public RevealToolsAction() {
        setLocalizedName("Reveal Command Line Tools In Finder");
        putValue(SHORT_DESCRIPTION, "Reveal the directory of the command line tools in the Finder");
        putValue(SMALL_ICON, BorderUtils.DEFAULT_ICON);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Util.showPath(Install4JApplication.getInstance().getCommandLineToolsDir().getPath());
    }
}
