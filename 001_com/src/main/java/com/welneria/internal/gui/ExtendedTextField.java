/*
 * Adds two optional behaviours to the standard text field, both kept in instance state. The first
 * selects all text when focus arrives, controlled by a flag that the focus listener reads on each
 * event. The second is an undo manager that setUndoEnabled creates or drops, with Z and Y plus the
 * shortcut mask bound through the input and action maps.
 */
package com.welneria.internal.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

import com.welneria.internal.gui.text.StandardTextField;

/**
 * A form text field that selects its content when it gets the focus (unless turned off) and can
 * undo and redo its edits with the usual shortcuts.
 */
public class ExtendedTextField extends StandardTextField {
    private boolean selectAllOnFocus = true;
    private UndoManager undoManager;

    public ExtendedTextField(String text) {
        super(text);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // The flag is read at focus time, so setSelectAllOnFocus takes effect for the next
                // focus without registering the listener again.
                if (selectAllOnFocus) {
                    selectAll();
                }
            }
        });
    }

    public ExtendedTextField(int columns) {
        this("");
        setColumns(columns);
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.selectAllOnFocus = selectAllOnFocus;
    }

    public void setUndoEnabled(boolean enabled) {
        // Nothing happens when the requested state matches the current one, which keeps repeated
        // enabling from registering a second manager on the document.
        if (enabled == (undoManager != null)) {
            return;
        }
        if (enabled) {
            undoManager = new UndoManager();
            getDocument().addUndoableEditListener(undoManager);
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, GuiConstants.SHORTCUT_MASK), "undo");
            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, GuiConstants.SHORTCUT_MASK), "redo");
            getActionMap().put("undo", new AbstractAction() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The manager is checked again here because disabling leaves the key bindings
                    // and actions in place; with the manager gone, they do nothing.
                    if (undoManager != null && undoManager.canUndo()) {
                        undoManager.undo();
                    }
                }
            });
            getActionMap().put("redo", new AbstractAction() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    if (undoManager != null && undoManager.canRedo()) {
                        undoManager.redo();
                    }
                }
            });
        } else {
            // Detaching from the document stops edits being recorded, and the history is dropped
            // with the manager.
            getDocument().removeUndoableEditListener(undoManager);
            undoManager = null;
        }
    }
}
