/*
 * Toolbar and keymap action that calls the editor's undo, with tooltip, icon and toolbar text from
 * shared GUI resources.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class UndoAction extends EditorAction<EditorComponent>
{
    public UndoAction(EditorComponent editor)
    {
        super(editor);

        // Set after super(editor), so these follow the localized name init took from the key.
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("undo.description"));
        com.welneria.internal.gui.w.UndoAction.ICON.applyTo(this);
        setToolBarText(Messages2.getString("undo.toolbar"));
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // The base class uses this key for both the name and the live accelerator.
        return KeymapManager.UNDO_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        getEditor().undo();
    }
}
