// Stands in for com.jidesoft.shortcut.MouseShortcut of the commercial JIDE Action Framework (not served): a
// mouse click with modifiers, written as e.g. "ctrl button1 2" (modifiers, button, click count).
package com.jidesoft.shortcut;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MouseShortcut extends Shortcut {
    private final int modifiers;
    private final int button;
    private final int clickCount;

    public MouseShortcut(int modifiers, int button, int clickCount) {
        this.modifiers = modifiers;
        this.button = button;
        this.clickCount = clickCount;
    }

    public int getModifiers() { return modifiers; }
    public int getButton() { return button; }
    public int getClickCount() { return clickCount; }

    private static final int[] MASKS = {InputEvent.SHIFT_DOWN_MASK, InputEvent.CTRL_DOWN_MASK, InputEvent.META_DOWN_MASK, InputEvent.ALT_DOWN_MASK, InputEvent.ALT_GRAPH_DOWN_MASK};
    private static final String[] NAMES = {"shift", "ctrl", "meta", "alt", "altGraph"};

    public static String getMouseShortcutString(MouseShortcut shortcut) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < MASKS.length; i++) {
            if ((shortcut.modifiers & MASKS[i]) != 0) {
                parts.add(NAMES[i]);
            }
        }
        parts.add("button" + shortcut.button);
        parts.add(String.valueOf(shortcut.clickCount));
        return String.join(" ", parts);
    }

    /** Reads getMouseShortcutString's form; null if the text is not one. */
    public static MouseShortcut parse(String text) {
        if (text == null) {
            return null;
        }
        int modifiers = 0;
        int button = -1;
        int clicks = 1;
        for (String part : text.trim().split("\\s+")) {
            int index = List.of(NAMES).indexOf(part);
            if (index >= 0) {
                modifiers |= MASKS[index];
            } else if (part.startsWith("button")) {
                try {
                    button = Integer.parseInt(part.substring(6));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (part.matches("\\d+")) {
                clicks = Integer.parseInt(part);
            } else {
                return null;
            }
        }
        return button < 0 ? null : new MouseShortcut(modifiers, button, clicks);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MouseShortcut m && m.modifiers == modifiers && m.button == button && m.clickCount == clickCount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(modifiers, button, clickCount);
    }

    @Override
    public String toString() {
        String mods = InputEvent.getModifiersExText(modifiers);
        return (mods.isEmpty() ? "" : mods + "+") + "Button" + button + (clickCount > 1 ? " x" + clickCount : "");
    }
}
