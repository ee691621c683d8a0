/*
 * Binds the find-next shortcut to the code editor's findNext, showing only a small icon and no
 * tooltip.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FindNextAction extends EditorAction<AbstractCodeEditor>
{
    public FindNextAction(AbstractCodeEditor editor)
    {
        super(editor);

        // The name and accelerator are not set here; init and getValue derive them from the key.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.FIND_NEXT_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs at once; the event argument is ignored.
        getEditor().findNext();
    }
}
