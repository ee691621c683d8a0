/*
 * Toolbar action labelled as generating a project report and bound to the shortcut modifier plus
 * E. When triggered, it calls reloadProject on the main frame.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ReportAction extends ToolBarAction {
    /**
     * Public and shared by all instances, unlike the private icons of most other actions here.
     */
    public static final SvgIcon icon = Dialogs.loadSvgIcon("report.svg");

    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_E, GuiConstants.SHORTCUT_MASK);

    private MainFrame project;

    public ReportAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Generate Project Report");
        putValue(SHORT_DESCRIPTION, "Generate an HTML report for the current project and save it to disk");
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", new String[] {"Project", "Report"});
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // All work is delegated to the frame; this class keeps no state besides the frame
        // reference.
        project.reloadProject();
    }
}
