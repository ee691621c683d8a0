/*
 * Shows the editor's help through showHelp, with tooltip and toolbar text from the shared GUI
 * bundle and the shared help icon.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.GuiIcons;
import com.welneria.internal.gui.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class HelpAction extends EditorAction<EditorComponent>
{
    public HelpAction(EditorComponent editor)
    {
        super(editor);

        // These are set after super(editor), once init has already named the action from its key.
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("help.description"));
        GuiIcons.HELP_ICON.applyTo(this);
        setToolBarText(Messages2.getString("help.action"));
     }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // The base class uses this key for the action name and to look up its active shortcut.
        return KeymapManager.HELP_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Works with any EditorComponent, not only a code editor.
        getEditor().showHelp();
    }
}
