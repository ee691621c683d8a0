/*
 * Defines the copy action. It sets a localized name, a description, the shared copy icon and an
 * accelerator of C combined with the mask from GuiConstants. Each activation is forwarded to the
 * handler's copy method.
 */
package com.welneria.internal.gui.clipboard;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.SvgIcon;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CopyAction extends ClipboardAction {

    /**
     * Loaded once when the class initializes and applied to every copy action instance.
     */
    public static final SvgIcon icon = Icons.loadSvgIcon("copy.svg");

    private static final KeyStroke shortcut =
            KeyStroke.getKeyStroke(KeyEvent.VK_C, GuiConstants.MENU_SHORTCUT_MASK);

    public CopyAction(ClipboardOperations handler) {
        super(handler);
        setLocalizedName(Messages2.getString("copy.action"));
        putValue(SHORT_DESCRIPTION, Messages2.getString("copy.description"));
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, shortcut);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getHandler().copy();
    }
}
