/*
 * Defines the action for adding a file link to the start menu tree. It sets the action's label,
 * icon, tooltip and accelerator, and the program group tree creates it as its new-content action.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.b.d.b.d.actions.NewContentAction;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class AddFileEntryAction extends NewContentAction {
    /**
     * Menu modifier plus Shift plus N, which keeps it apart from the URL action's Shift plus U.
     */
    private static final KeyStroke KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_N, GuiConstants.MENU_SHORTCUT_MASK | KeyEvent.SHIFT_DOWN_MASK);

    public AddFileEntryAction(ProgramGroupDefinitionTree definitionTree) {
        super(definitionTree);

        setLocalizedName("Add File Link");
        putValue(SMALL_ICON, Icons.ADD_FILE);
        putValue(SHORT_DESCRIPTION, "Add a file link to the start menu");
        putValue(ACCELERATOR_KEY, KEYSTROKE);
    }
}
