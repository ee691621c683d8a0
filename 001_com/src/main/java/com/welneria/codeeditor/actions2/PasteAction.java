/*
 * Toolbar and keymap action that asks the editor to paste via clipboardPaste, labelled and iconed
 * from the shared GUI bundle and clipboard icon.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PasteAction extends EditorAction<EditorComponent>
{
    public PasteAction(EditorComponent editor)
    {
        super(editor);

        // Set after super(editor), so these follow the localized name init took from the key.
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("paste.description"));
        com.welneria.internal.gui.clipboard.PasteAction.icon.applyTo(this);
        setToolBarText(Messages2.getString("paste.action"));
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // This key supplies both the name and the shortcut shown for paste.
        return KeymapManager.PASTE_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Works with any EditorComponent; the event is not read.
        getEditor().clipboardPaste();
    }
}
