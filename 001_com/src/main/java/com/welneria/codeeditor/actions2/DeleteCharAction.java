/*
 * Binds the delete-character shortcut to the code editor and runs the deletion on a later
 * event-dispatch pass.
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

public class DeleteCharAction extends EditorAction<AbstractCodeEditor>
{
     public DeleteCharAction(AbstractCodeEditor editor)
    {
        super(editor);

        // Only an icon is set here; the name and accelerator come from the action key through init
        // and getValue.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.DELETE_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // invokeLater queues the deletion rather than running it now, so it happens after the
        // triggering event has been fully handled.
        SwingUtilities.invokeLater(() -> getEditor().deleteChar());
    }
}
