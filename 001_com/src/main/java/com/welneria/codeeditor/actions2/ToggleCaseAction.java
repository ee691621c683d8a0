/*
 * Toggles letter case in the code editor and turns itself off while there is no selection.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ToggleCaseAction extends EditorAction<AbstractCodeEditor>
{
    public ToggleCaseAction(AbstractCodeEditor editor)
    {
        super(editor);

        // Only an icon is set; the key supplies the name and shortcut.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.TOGGLE_CASE_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs directly; the event argument is ignored.
        getEditor().toggleCase();
    }

    @Override
    public void updateState()
    {
        // The enabled flag only changes when updateState is called, so it reflects the selection
        // as of the last call.
        setEnabled(getEditor().getSelectionModel().hasSelection());
    }
}
