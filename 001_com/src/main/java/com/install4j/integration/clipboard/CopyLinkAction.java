/*
 * Toolbar action named "Copy Link" that shows the link icon and has a platform shortcut modifier
 * plus Alt plus C accelerator; when triggered it asks the host panel to copy its selected link.
 */
package com.install4j.integration.clipboard;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.editor.application.LinkActionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class CopyLinkAction extends ToolBarAction {
    /**
     * Alt is added to the shortcut modifier, so this key stroke differs from the plain shortcut
     * plus C.
     */
    private static final KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, GuiConstants.SHORTCUT_MASK | KeyEvent.ALT_DOWN_MASK);

    private LinkActionsPanel linkHost;

    public CopyLinkAction(LinkActionsPanel linkHost) {
        this.linkHost = linkHost;
        setLocalizedName("Copy Link");
        putValue(SMALL_ICON, PanelStyles.LINK_ICON);
        putValue(ACCELERATOR_KEY, copyKeyStroke);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All copy logic lives in the host panel; this action only forwards to it.
        linkHost.copySelectedLink();
    }
}
