package com.welneria.codeeditor.editor;

import java.awt.event.KeyEvent;

import javax.swing.text.BadLocationException;

/**
 * Gets the key presses of an editor before the editor; returning true consumes the key.
 */
public interface KeyEventHandler {

    boolean handleKeyEvent(KeyEvent keyEvent) throws BadLocationException;
}
