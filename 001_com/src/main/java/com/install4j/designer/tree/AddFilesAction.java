/*
 * Configures a NewContentAction for the file-set tree editor with the label, icon, tooltip and
 * keyboard shortcut for adding files and directories; what the action does comes from the
 * superclass.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.install4j.b.d.b.d.actions.NewContentAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class AddFilesAction extends NewContentAction {

    /**
     * Shift plus the menu modifier from GuiConstants plus N, built once and shared by every
     * instance.
     */
    private static final KeyStroke acceleratorKey = KeyStroke.getKeyStroke(KeyEvent.VK_N, GuiConstants.MENU_MASK | KeyEvent.SHIFT_DOWN_MASK);

    public AddFilesAction(FileSetTreeEditor treeEditor) {
        super(treeEditor);
        setLocalizedName("Add Files and Directories");
        putValue(Action.SMALL_ICON, Icons.ADD_FILES_ICON);
        putValue(Action.SHORT_DESCRIPTION, "Add files and directories to the distribution tree");
        putValue(Action.ACCELERATOR_KEY, acceleratorKey);
    }
}
