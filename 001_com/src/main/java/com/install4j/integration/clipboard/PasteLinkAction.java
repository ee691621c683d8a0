/*
 * Toolbar action named "Paste Link" that shows the link icon and has a platform shortcut modifier
 * plus Alt plus V accelerator; when triggered it asks the host panel to paste a link.
 */
package com.install4j.integration.clipboard;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.editor.application.LinkActionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class PasteLinkAction extends ToolBarAction {
    /**
     * Alt is added to the shortcut modifier, so this key stroke differs from the plain shortcut
     * plus V.
     */
    private static final KeyStroke pasteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, GuiConstants.SHORTCUT_MASK | KeyEvent.ALT_DOWN_MASK);

    private LinkActionsPanel linkHost;

    public PasteLinkAction(LinkActionsPanel linkHost) {
        this.linkHost = linkHost;
        setLocalizedName("Paste Link");
        putValue(SMALL_ICON, PanelStyles.LINK_ICON);
        putValue(ACCELERATOR_KEY, pasteKeyStroke);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All paste logic lives in the host panel; this action only forwards to it.
        linkHost.pasteLink();
    }
}
