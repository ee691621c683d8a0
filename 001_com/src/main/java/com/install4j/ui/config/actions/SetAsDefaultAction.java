/*
 * Provides the "Set As Default" toolbar action, with a tooltip, a default icon and a keyboard
 * shortcut. When triggered, it calls setDefaultFromSelection on its BeanListPanel, so what it does
 * depends on that panel's current selection.
 */
package com.install4j.ui.config.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.gui.beantree.BeanListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class SetAsDefaultAction extends ToolBarAction {
    public static final String DEFAULT_LABEL = "Set As Default";
    /**
     * The shortcut is D pressed with the platform shortcut mask and Alt, both modifiers combined
     * with a bitwise or.
     */
    private static final KeyStroke acceleratorKey = KeyStroke.getKeyStroke(KeyEvent.VK_D, GuiConstants.SHORTCUT_MASK | InputEvent.ALT_DOWN_MASK);
    private static final Icon defaultIcon = Dialogs.loadIcon("default.svg");
    private BeanListPanel owner;

    public SetAsDefaultAction(BeanListPanel owner, String tooltip) {
        this.owner = owner;
        setLocalizedName(DEFAULT_LABEL);
        putValue(SHORT_DESCRIPTION, tooltip);
        putValue(SMALL_ICON, defaultIcon);
        putValue(ACCELERATOR_KEY, acceleratorKey);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Works on whatever the panel has selected when the action runs.
        owner.setDefaultFromSelection();
    }
}
