/*
 * Binds the delete-to-word-end shortcut to the code editor and runs the deletion later on the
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

public class DeleteWordAction extends EditorAction<AbstractCodeEditor>
{
     public DeleteWordAction(AbstractCodeEditor editor)
    {
        super(editor);

        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // This key selects the name and shortcuts, so it must match an entry in the keymap.
        return KeymapManager.DELETE_TO_WORD_END_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Queued rather than run directly, so the edit waits until the current event has been
        // processed.
        SwingUtilities.invokeLater(() -> getEditor().deleteWord());
    }
}
