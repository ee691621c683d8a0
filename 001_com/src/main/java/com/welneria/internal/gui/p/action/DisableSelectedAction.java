/*
 * Toolbar action that turns off the selected entries of a ListEditorPanel by calling
 * enableSelection(false). It keeps its own target reference instead of extending ItemAction, and
 * its label comes from the message bundle rather than the caller.
 */
package com.welneria.internal.gui.p.action;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.selector.ListEditorPanel;
import com.install4j.api.Util;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class DisableSelectedAction extends ToolBarAction {

    private static final KeyStroke DEFAULT_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, KeyEvent.ALT_DOWN_MASK);
    private static final KeyStroke SECONDARY_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, KeyEvent.ALT_DOWN_MASK);
    private static final KeyStroke MAC_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

    private ListEditorPanel target;

    public DisableSelectedAction(ListEditorPanel target) {
        this.target = target;
        setLocalizedName(Messages2.getString("disable.selected.action"));
        putValue(SMALL_ICON, BorderUtils.SELECTION_ICON);
        // On macOS the shortcut is Alt+Shift+D instead of Alt+minus. The keypad minus with Alt is
        // stored under a custom property as an alternative binding.
        putValue(ACCELERATOR_KEY, Util.isMacOS() ? MAC_KEY : DEFAULT_KEY);
        putValue("secondaryAcceleratorKey", SECONDARY_KEY);
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        target.enableSelection(false);
    }

}
