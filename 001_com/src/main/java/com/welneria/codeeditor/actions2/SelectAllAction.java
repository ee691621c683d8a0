/*
 * Binds the select-all shortcut to the code editor's selectAll, with only a small icon of its own.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class SelectAllAction extends EditorAction<AbstractCodeEditor>
{
      public SelectAllAction(AbstractCodeEditor editor)
    {
        super(editor);

        // The name and accelerator come from the action key through init and getValue.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
         }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.SELECT_ALL_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs at once on the calling thread; the event is not read.
        getEditor().selectAll();
    }
}
