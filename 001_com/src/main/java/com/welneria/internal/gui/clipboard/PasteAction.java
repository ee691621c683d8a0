/*
 * Defines the paste action. It sets a localized name, a description, the shared paste icon and an
 * accelerator of V combined with the mask from GuiConstants. Each activation is forwarded to the
 * handler's paste method.
 */
package com.welneria.internal.gui.clipboard;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.SvgIcon;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class PasteAction extends ClipboardAction {

    /**
     * Loaded once when the class initializes and applied to every paste action instance.
     */
    public static final SvgIcon icon = Icons.loadSvgIcon("paste.svg");

    private static final KeyStroke shortcut =
            KeyStroke.getKeyStroke(KeyEvent.VK_V, GuiConstants.MENU_SHORTCUT_MASK);

    public PasteAction(ClipboardOperations handler) {
        super(handler);
        setLocalizedName(Messages2.getString("paste.action"));
        putValue(SHORT_DESCRIPTION, Messages2.getString("paste.description"));
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, shortcut);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getHandler().paste();
    }
}
