/*
 * A toolbar action that calls undo on the UndoRedoable it is given. Its name, toolbar text and
 * tooltip come from Messages2, and it uses the undo icon. The tooltip ends with the text of its
 * shortcut, Z with the platform shortcut modifier.
 */
package com.welneria.internal.gui.w;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class UndoAction extends ToolBarAction {
    public static final SvgIcon ICON = Icons.getIcon("undo.svg");
    /**
     * UndoController binds this keystroke to the undo action in each controlled component's input
     * map.
     */
    public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(
            KeyEvent.VK_Z,
            GuiConstants.SHORTCUT_MODIFIER
    );

    private UndoRedoable target;

    public UndoAction(UndoRedoable target) {
        this.target = target;
        setLocalizedName(Messages2.getString("undo.action"));
        ICON.applyTo(this);

        putValue("toolbarText", Messages2.getString("undo.toolbar"));
        putValue(SHORT_DESCRIPTION, Messages2.getString("undo.description") + ActionBindings.getKeyStrokeText(SHORTCUT));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The target handles the case where there is nothing to undo. UndoController catches
        // CannotUndoException and then refreshes the enabled states.
        target.undo();
    }
}
