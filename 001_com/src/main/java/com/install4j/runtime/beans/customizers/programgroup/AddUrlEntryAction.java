/*
 * Provides the action that adds a URL link to the program group tree. It sets its label, icon,
 * tooltip and accelerator, and when triggered it hands off to the tree's newUrlLink, which shows
 * the URL dialog and inserts a node only if the dialog was confirmed with changes.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.b.d.b.d.actions.DefinitionTreeAction;
import com.welneria.internal.gui.GuiConstants;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class AddUrlEntryAction extends DefinitionTreeAction {

    /**
     * Menu modifier plus Shift plus U; the tree binds it to the focused tree in setupAccelerators.
     */
    private static final KeyStroke KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_U, GuiConstants.MENU_SHORTCUT_MASK | KeyEvent.SHIFT_DOWN_MASK);

    public AddUrlEntryAction(ProgramGroupDefinitionTree definitionTree) {
        super(definitionTree);
        setLocalizedName("Add URL Link");
        putValue(SMALL_ICON, ProgramGroupTreeCellRenderer.ICON_URL);
        putValue(SHORT_DESCRIPTION, "Add a URL link to the start menu");
        putValue(ACCELERATOR_KEY, KEYSTROKE);
    }

    /**
     * The constructor only accepts a ProgramGroupDefinitionTree, so the cast holds as long as
     * getDefinitionTree returns the tree handed to super.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ((ProgramGroupDefinitionTree) getDefinitionTree()).newUrlLink();
    }
}
