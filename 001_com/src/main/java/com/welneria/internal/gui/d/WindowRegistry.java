package com.welneria.internal.gui.d;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * The framework's open windows, in the order they were registered.
 */
public class WindowRegistry {
    private static final List<Window> windows = new ArrayList<>();

    public static synchronized void register(Window window) {
        if (!windows.contains(window)) {
            windows.add(window);
        }
    }

    public static synchronized void unregister(Window window) {
        windows.remove(window);
    }
}
