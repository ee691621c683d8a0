/*
 * Binds the join-lines shortcut to the code editor's joinLines, with only a small icon of its own.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JoinLinesAction extends EditorAction<AbstractCodeEditor>
{
     public JoinLinesAction(AbstractCodeEditor editor)
    {
        super(editor);

        // The name comes from the key in init and the accelerator from getValue.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.JOIN_LINES_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs directly; which lines are joined is left to the editor.
        getEditor().joinLines();
    }
}
