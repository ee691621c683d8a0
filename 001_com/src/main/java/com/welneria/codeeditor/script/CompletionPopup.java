/*
 * Shows a JIDE popup anchored to a script editor. The editor is set as owner at construction and
 * again before every show. The popup cannot be moved or resized, and its border and background
 * follow the popup look of the current UI. Before showing, its x position is pulled left so the
 * popup fits within the screen width.
 */
package com.welneria.codeeditor.script;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.internal.gui.BorderUtils;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.ResizablePanel;
import com.jidesoft.swing.ResizableWindow;
import com.jidesoft.utils.PortingUtils;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.UIManager;

public class CompletionPopup extends JidePopup
{
    private AbstractScriptEditor editor;

    public CompletionPopup(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor)
    {
        this.editor = editor;
        setMovable(false);
        setResizable(false);
        setOwner(editor);
    }

    @Override
    public void updateUI()
    {
        super.updateUI();
        setPopupBorder(UIManager.getBorder("PopupMenu.border"));
    }

    public AbstractScriptEditor getEditor()
    {
        return editor;
    }

    @Override
    protected void internalShowPopup(int x, int y, Component owner)
    {
        // The owner is reset on every show, so it is the editor again even if something changed it
        // since construction.
        setOwner(editor);
        Dimension screen = PortingUtils.getScreenSize(owner);
        // shift the popup to the left so that it does not extend beyond the right screen edge
        int overlap = x + getPreferredSize().width - screen.width;
        if (overlap > 0)
        {
            // Example: x = 1800 with preferred width 300 on a screen 1920 wide gives overlap 180,
            // so x becomes 1620 and the right edge lands at 1920.
            x -= overlap;
        }
        super.internalShowPopup(x, y, owner);
    }

    @Override
    protected ResizablePanel createLightweightPopupContainer(final Component content)
    {
        ResizablePanel popup = super.createLightweightPopupContainer(content);
        popup.setBackground(BorderUtils.getPopupBackground());
        return popup;
    }

    @Override
    protected ResizableWindow createHeavyweightPopupContainer(final Component content)
    {
        ResizableWindow popup = super.createHeavyweightPopupContainer(content);
        popup.getContentPane().setBackground(BorderUtils.getPopupBackground());
        return popup;
    }

    public void dismiss()
    {
        this.hidePopup(true);
    }

    @Override
    public void packPopup()
    {
        // Clearing any fixed preferred size makes the pack size the popup from its current content
        // rather than from an earlier size.
        setPreferredSize(null);
        super.packPopup();
    }
}
