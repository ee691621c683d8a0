/*
 * Opens the code editor's replace feature, with tooltip and label from the editor bundle and its
 * own SVG icon.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.Icons;
import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.SvgIcon;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ReplaceAction extends EditorAction<AbstractCodeEditor>
{
    /**
     * Loaded once when the class initializes and shared by every instance, which each copy it onto
     * themselves with applyTo.
     */
    private static final SvgIcon REPLACE_ICON = Icons.getImageDescriptor("replace.svg");

    public ReplaceAction(AbstractCodeEditor editor)
    {
        super(editor);

        // Set after super(editor), so these follow the name init derived from the action key.
        putValue(Action.SHORT_DESCRIPTION, EditorMessages.getString("replace.description"));
        REPLACE_ICON.applyTo(this);
        setToolBarText(EditorMessages.getString("replace.action"));
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.REPLACE_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Runs directly on the calling thread; the event is not read.
        getEditor().replace();
    }
}
