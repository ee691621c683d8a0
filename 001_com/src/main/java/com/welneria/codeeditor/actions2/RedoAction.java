/*
 * Toolbar and keymap action that calls the editor's redo, with tooltip, icon and toolbar text from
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

public class RedoAction extends EditorAction<EditorComponent>
{
    public RedoAction(EditorComponent editor)
    {
        super(editor);

        // The tooltip and toolbar text use two separate keys, both of which must be in the bundle.
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("redo.description"));
      com.welneria.internal.gui.w.RedoAction.ICON.applyTo(this);
     setToolBarText(Messages2.getString("redo.toolbar"));
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // The base class turns this key into the name and the live shortcut.
        return KeymapManager.REDO_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        getEditor().redo();
    }
}
