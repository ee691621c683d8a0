/*
 * Binds the paste-with-dialog shortcut to the code editor's pasteWithDialog, with only a small
 * icon of its own.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class PasteSpecialAction extends EditorAction<AbstractCodeEditor>
{
    public PasteSpecialAction(AbstractCodeEditor editor)
    {
        super(editor);

        // The name and accelerator come from the action key through the base class.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.PASTE_WITH_DIALOG_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Any dialog comes from the editor; this action only triggers it.
        getEditor().pasteWithDialog();
    }
}
