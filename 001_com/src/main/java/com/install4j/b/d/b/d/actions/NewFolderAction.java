/*
 * Toolbar action that asks the definition tree panel to create a new folder. Unlike the delete,
 * edit and rename actions, it starts enabled.
 */
package com.install4j.b.d.b.d.actions;

import com.welneria.internal.gui.GuiConstants;
import com.install4j.Dialogs;
import com.install4j.definitiontree.DefinitionTreePanel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class NewFolderAction extends DefinitionTreeAction {

    /**
     * Loaded once when the class is initialized and shared by every instance.
     */
    private static final Icon folderIcon = Dialogs.loadSvgIcon("new_folder.svg");

    /**
     * Shift is combined with the menu shortcut modifier from GuiConstants, so the F key alone or
     * with only that modifier does not trigger this action.
     */
    private static final KeyStroke newFolderKey = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.SHIFT_DOWN_MASK | GuiConstants.MENU_SHORTCUT_MASK);

    public NewFolderAction(DefinitionTreePanel definitionTree) {
        super(definitionTree);
        setLocalizedName("New Folder");
        putValue(SMALL_ICON, folderIcon);
        putValue(SHORT_DESCRIPTION, "Create a new folder");
        putValue(ACCELERATOR_KEY, newFolderKey);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getDefinitionTree().newFolder();
    }
}
