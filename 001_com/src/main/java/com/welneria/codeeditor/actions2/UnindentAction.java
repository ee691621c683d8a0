/*
 * Binds the unindent-selection shortcut to the code editor's unindentSelection, with only a small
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

public class UnindentAction extends EditorAction<AbstractCodeEditor>
{
    public UnindentAction(AbstractCodeEditor editor)
    {
        super(editor);

        // The name and accelerator are derived from the action key by the base class.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.UNINDENT_SELECTION_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs at once on the calling thread; the event is not read.
        getEditor().unindentSelection();
    }
}
