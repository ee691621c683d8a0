/*
 * A toolbar action that calls redo on the UndoRedoable it is given. Its name and text come from
 * Messages2, and it uses the redo icon. The tooltip ends with the text of its shortcut: Z with the
 * platform shortcut modifier plus Shift, which is UndoAction's key with Shift added.
 */
package com.welneria.internal.gui.w;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class RedoAction extends ToolBarAction {
    public static final SvgIcon ICON = Icons.getIcon("redo.svg");
    /**
     * UndoController binds this static keystroke to the redo action in a text component's input
     * map.
     */
    public static final KeyStroke SHORTCUT = KeyStroke.getKeyStroke(
            KeyEvent.VK_Z,
            GuiConstants.SHORTCUT_MODIFIER | InputEvent.SHIFT_DOWN_MASK
    );

    private UndoRedoable target;

    public RedoAction(UndoRedoable target) {
        this.target = target;
        setLocalizedName(Messages2.getString("redo.action"));
        ICON.applyTo(this);

        putValue("toolbarText", Messages2.getString("redo.toolbar"));
        // The tooltip's key text is built from SHORTCUT, so it always names the keystroke that
        // UndoController binds.
        putValue(SHORT_DESCRIPTION, Messages2.getString("redo.description") + ActionBindings.getKeyStrokeText(SHORTCUT));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The target decides whether a redo is possible; UndoController catches
        // CannotRedoException and disables this action when nothing can be redone.
        target.redo();
    }
}
