/*
 * Opens the code editor's find feature from menu, toolbar or shortcut, with tooltip, icon and
 * toolbar label from the editor message bundle.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.GuiIcons;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class FindAction extends EditorAction<AbstractCodeEditor>
{
    public FindAction(AbstractCodeEditor editor)
    {
        super(editor);

        // These come after super(editor), so they are added on top of the name init already set
        // from the action key.
        putValue(Action.SHORT_DESCRIPTION, EditorMessages.getString("find.description"));
        GuiIcons.FIND_ICON.applyTo(this);
        setToolBarText(EditorMessages.getString("find.action"));
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.FIND_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs directly on the calling thread; the event is not read.
        getEditor().find();
    }
}
