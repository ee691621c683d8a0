/*
 * Binds the delete-current-line shortcut to the code editor and runs the deletion later on the
 * event-dispatch thread.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DeleteLineAction extends EditorAction<AbstractCodeEditor>
{
    public DeleteLineAction(AbstractCodeEditor editor)
    {
        super(editor);

        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // The base class reads this key to find the action's name and its current accelerator.
        return KeymapManager.DELETE_CURRENT_LINE_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The deletion is queued, so it runs after the event that fired this action has finished
        // processing.
        SwingUtilities.invokeLater(() -> getEditor().deleteLine());
    }
}
