/*
 * Action bound to F1 that opens the help system at the topic of the content panel currently shown
 * in the main frame.
 */
package com.install4j.actions;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Install4JApplication;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class HelpAction extends ToolBarAction {
    /**
     * F1 with no modifier keys.
     */
    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);

    private MainFrame project;

    public HelpAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Help Contents");
        Icons.HELP_ICON.applyTo(this);
        putValue(SHORT_DESCRIPTION, "Help system for install4j");
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", "Help");
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The topic is read again on every trigger, so help follows whichever panel is visible at
        // that moment.
        String helpTopic = project.getContentPanel().getIntroductionKey();
        Install4JApplication.getInstance().getHelpManager().openHelp(helpTopic);
    }
}
