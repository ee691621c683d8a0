/*
 * Binds the select-word-at-caret shortcut to the code editor's selectWord, with only a small icon
 * of its own.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class SelectWordAction extends EditorAction<AbstractCodeEditor>
{
     public SelectWordAction(AbstractCodeEditor editor)
    {
        super(editor);

        // The name comes from the key in init; the accelerator is looked up in getValue.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.SELECT_WORD_AT_CARET_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Finding the word at the caret is left to the editor.
        getEditor().selectWord();
    }
}
