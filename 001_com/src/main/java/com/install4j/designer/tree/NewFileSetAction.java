/*
 * Action for adding a file set to the file set tree editor. It shows a fixed label, tooltip and
 * icon, and uses Shift plus the platform shortcut key with S. When triggered, it hands the work to
 * the editor's confirmAddFileSet.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.GuiConstants;
import com.install4j.b.d.b.d.actions.DefinitionTreeAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public class NewFileSetAction extends DefinitionTreeAction {
    private static final KeyStroke newFileSetKey = KeyStroke.getKeyStroke(KeyEvent.VK_S, GuiConstants.SHORTCUT_MASK | KeyEvent.SHIFT_DOWN_MASK);
    /**
     * Uses the same icon the tree renderer shows for file set nodes.
     */
    private static final Icon newFileSetIcon = FileSetTreeRenderer.filesetIcon;

    public NewFileSetAction(FileSetTreeEditor fileSetTreeEditor) {
        super(fileSetTreeEditor);
        setLocalizedName("New File Set");
        putValue(Action.SMALL_ICON, newFileSetIcon);
        putValue(Action.SHORT_DESCRIPTION, "Add a new file set");
        putValue(Action.ACCELERATOR_KEY, newFileSetKey);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because the constructor only accepts a FileSetTreeEditor.
        FileSetTreeEditor fileSetTreeEditor = (FileSetTreeEditor) getDefinitionTree();
        fileSetTreeEditor.confirmAddFileSet();
    }
}
