/*
 * Menu and toolbar action that saves the current project through the main frame, with a Ctrl/Cmd+S
 * accelerator and split toolbar text. It registers itself as a config listener on the main frame
 * and follows each config event, so it is enabled only while that event reports unsaved
 * modifications.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;
import com.melmedor.config.ConfigEvent;
import com.melmedor.config.ConfigListener;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class SaveProjectAction extends ToolBarAction implements ConfigListener {
    private static final KeyStroke SAVE_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_S, GuiConstants.MENU_SHORTCUT_MASK);
    private static final SvgIcon SAVE_ICON = Dialogs.loadSvgIcon("save.svg");

    private MainFrame project;

    public SaveProjectAction(MainFrame mainFrame) {
        project = mainFrame;
        setLocalizedName("Save Project");
        putValue(Action.SHORT_DESCRIPTION, "Save the current project to disk");
        SAVE_ICON.applyTo(this);
        putValue(Action.ACCELERATOR_KEY, SAVE_ACCELERATOR);
        putValue("toolbarText", new String[]{"Save", "Project"});
        // Starts disabled; only a config event carrying the modified flag turns it on.
        setEnabled(false);
        mainFrame.addConfigListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Delegates entirely to the main frame, which holds the project being edited.
        project.saveProject(true, true);
    }

    @Override
    public void configChanged(ConfigEvent cfg) {
        // The enabled state follows the modified flag carried by each config event.
        setEnabled(cfg.isModified());
    }
}
