/*
 * Toolbar and keymap action that asks the editor to cut via clipboardCut, labelled and iconed from
 * the shared GUI message bundle and clipboard icon.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.gui.Messages2;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class CutAction extends EditorAction<EditorComponent>
{
    public CutAction(EditorComponent editor)
    {
        super(editor);

        // The tooltip and toolbar text come from two different keys, so both must exist in the
        // bundle.
        putValue(Action.SHORT_DESCRIPTION, Messages2.getString("cut.description"));
        com.welneria.internal.gui.clipboard.CutAction.icon.applyTo(this);
        setToolBarText(Messages2.getString("cut.action"));
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        // The base class turns this key into the action name and live accelerator.
        return KeymapManager.CUT_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        getEditor().clipboardCut();
    }
}
