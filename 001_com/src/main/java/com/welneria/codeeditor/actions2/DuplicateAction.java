/*
 * Binds the duplicate-line shortcut to the code editor's duplicateSelection, with no tooltip or
 * toolbar text of its own.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DuplicateAction extends EditorAction<AbstractCodeEditor>
{
    public DuplicateAction(AbstractCodeEditor editor)
    {
        super(editor);

        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // The key says line while the editor call says selection; the editor decides what is
        // duplicated.
        return KeymapManager.DUPLICATE_LINE_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs at once on the calling thread; the event argument is not read.
        getEditor().duplicateSelection();
    }
}
