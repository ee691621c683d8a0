/*
 * Switches the code editor between rectangular and normal selection and keeps a checkbox menu item
 * in step with that mode.
 */
package com.welneria.codeeditor.actions2;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.internal.gui.BorderUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class RectangularSelectAction extends EditorAction<AbstractCodeEditor>
{
     public RectangularSelectAction(AbstractCodeEditor editor)
    {
        super(editor);

        // The name and accelerator are derived from the key by the base class.
        putValue(Action.SMALL_ICON, BorderUtils.SMALL_ICON);
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey()
    {
        return KeymapManager.RECTANGULAR_SELECTION_ACTION;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        AbstractCodeEditor editor = getEditor();
        // Each call reads the current mode and sets its opposite, so two calls in a row restore
        // the original mode.
        editor.setSelectionRectangular(!editor.isSelectionRectangular());
    }

    @Override
    public void updateMenuItem(JCheckBoxMenuItem menuItem)
    {
        // Reads the editor's mode rather than tracking its own flag, so the checkbox stays right
        // even when the mode is changed elsewhere.
        menuItem.setSelected(getEditor().isSelectionRectangular());
    }
}
