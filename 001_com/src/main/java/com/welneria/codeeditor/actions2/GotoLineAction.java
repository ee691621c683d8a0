/*
 * Binds the go-to-line shortcut to the code editor, which prompts for the line through
 * promptGotoLine.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class GotoLineAction extends EditorAction<AbstractCodeEditor>
{
    public GotoLineAction(AbstractCodeEditor editor)
    {
        super(editor);

        // Only the icon is set; the localized name comes from the key in init.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.GOTO_LINE_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Any prompting and the jump itself are left to the editor; the event is not read.
        getEditor().promptGotoLine();
    }
}
