/*
 * Abstract variant of the new-content action that adds the add icon and the shared new key stroke
 * as its accelerator; firing it still calls newContent on the panel.
 */
package com.install4j.b.d.b.d.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.install4j.definitiontree.DefinitionTreePanel;

import javax.swing.KeyStroke;

public abstract class NewContentAcceleratorAction extends NewContentAction {

    public static final KeyStroke acceleratorKey = GuiConstants.NEW_KEY_STROKE;

    public NewContentAcceleratorAction(DefinitionTreePanel definitionTree) {
        super(definitionTree);
        putValue(SMALL_ICON, Icons.ADD);
        putValue(ACCELERATOR_KEY, acceleratorKey);
    }

}
