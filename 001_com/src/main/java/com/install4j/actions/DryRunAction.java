/*
 * Toolbar action that asks the main frame to run the build in dry-run mode. It has its own
 * untinted icons and a shortcut that adds Alt to the build shortcut.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.compiler.BuildMode;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class DryRunAction extends ToolBarAction {
    public static final SvgIcon icon = Dialogs.loadSvgIcon("dry_run.svg");
    public static final Icon largeIcon = Dialogs.loadSvgIcon("dry_run_large.svg");

    /**
     * Same key as BuildAction (B with the shortcut mask) plus Alt, so the two shortcuts differ
     * only by the Alt modifier.
     */
    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_B, GuiConstants.SHORTCUT_MASK | KeyEvent.ALT_DOWN_MASK);

    private MainFrame project;

    public DryRunAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Dry Run of Project Build");
        putValue(SHORT_DESCRIPTION, "Makes a dry run of the build for the current project");
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", new String[] {"Dry", "Run"});
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The mode is the only difference from BuildAction's trigger; what a dry run leaves out is
        // decided by the frame's build code.
        project.startBuild(BuildMode.DRY_RUN);
    }
}
