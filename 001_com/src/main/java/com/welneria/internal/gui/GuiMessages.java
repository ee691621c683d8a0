package com.welneria.internal.gui;

/** The framework's message texts; see Messages2. */
public final class GuiMessages {
    private GuiMessages() {
    }

    public static String getString(String key) {
        return Messages2.getString(key);
    }
}
