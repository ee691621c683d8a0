/*
 * Binds the quick-search shortcut to the code editor, starting quickSearch with an empty argument.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class QuickSearchAction extends EditorAction<AbstractCodeEditor>
{
    public QuickSearchAction(AbstractCodeEditor editor)
    {
        super(editor);

        // Only an icon is set; the name and accelerator come from the key.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.QUICK_SEARCH_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The same empty argument is passed every time, whatever text is selected.
        getEditor().quickSearch("");
    }
}
