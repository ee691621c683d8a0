// Stands in for com.jidesoft.shortcut.KeyboardShortcut of the commercial JIDE Action Framework (not served):
// one to three key strokes pressed in sequence.
package com.jidesoft.shortcut;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyboardShortcut extends Shortcut {
    private final List<KeyStroke> keyStrokes = new ArrayList<>();

    public KeyboardShortcut() {
    }

    public KeyboardShortcut(KeyStroke... keyStrokes) {
        this.keyStrokes.addAll(Arrays.asList(keyStrokes));
    }

    public KeyStroke[] getKeyStrokes() {
        return keyStrokes.toArray(new KeyStroke[0]);
    }

    public void addKeyStroke(KeyStroke keyStroke) {
        if (keyStroke != null) {
            keyStrokes.add(keyStroke);
        }
    }

    /** The form KeyStroke.getKeyStroke(String) reads back, e.g. "ctrl shift pressed F". */
    public static String getKeyStrokeString(KeyStroke keyStroke) {
        return keyStroke == null ? null : keyStroke.toString();
    }

    public static KeyStroke parseKeyStroke(String text) {
        return text == null ? null : KeyStroke.getKeyStroke(text);
    }

    /** The shortcut with Ctrl replaced by Command, or null if it has no Ctrl. */
    public Shortcut convertToMacOSX() {
        boolean changed = false;
        KeyboardShortcut result = new KeyboardShortcut();
        for (KeyStroke k : keyStrokes) {
            int modifiers = k.getModifiers();
            if ((modifiers & InputEvent.CTRL_DOWN_MASK) != 0) {
                modifiers = (modifiers & ~(InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK)) | InputEvent.META_DOWN_MASK;
                changed = true;
            }
            result.addKeyStroke(k.getKeyChar() != KeyEvent.CHAR_UNDEFINED && k.getKeyCode() == KeyEvent.VK_UNDEFINED
                    ? k : KeyStroke.getKeyStroke(k.getKeyCode(), modifiers, k.isOnKeyRelease()));
        }
        result.setName(getName());
        result.setContext(getContext());
        return changed ? result : null;
    }

    /** The text shown to users, e.g. "Ctrl+Shift+F, Ctrl+G". */
    public static String toDisplayString(KeyStroke k) {
        String modifiers = InputEvent.getModifiersExText(k.getModifiers());
        String key = KeyEvent.getKeyText(k.getKeyCode());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyboardShortcut k && keyStrokes.equals(k.keyStrokes);
    }

    @Override
    public int hashCode() {
        return keyStrokes.hashCode();
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        for (KeyStroke k : keyStrokes) {
            parts.add(toDisplayString(k));
        }
        return String.join(", ", parts);
    }
}
