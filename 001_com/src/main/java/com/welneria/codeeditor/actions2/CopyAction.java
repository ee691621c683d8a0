/*
 * Toolbar and keymap action that asks the editor to copy via clipboardCopy, with its tooltip, icon
 * and toolbar label taken from shared GUI resources.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class CopyAction extends EditorAction<EditorComponent>
{
    public CopyAction(EditorComponent editor)
    {
        super(editor);

        // These values are set after super(editor) returns, so they follow init, which has already
        // set the localized name from getActionKey.
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("copy.description"));
        com.welneria.internal.gui.clipboard.CopyAction.icon.applyTo(this);
        setToolBarText(Messages2.getString("copy.action"));
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // This one key supplies both the action's name in init and its shortcut lookup in
        // getValue.
        return KeymapManager.COPY_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        getEditor().clipboardCopy();
    }
}
