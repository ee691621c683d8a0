/*
 * Stores window bounds as one "x,y,width,height" string per key in a user preferences node that
 * all methods share. applyPersistence reads the string when a window is about to show, taking only
 * width and height unless the mode is BOUNDS. It writes the string when a visible window is being
 * hidden. The other methods read, write or clear the same strings directly.
 */
package com.welneria.internal.gui;

import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Remembers window sizes (or whole bounds) under a key in the user preferences: saved when the
 * window is hidden, applied when it is shown.
 */
public class PersistenceUtils {
    public enum PersistenceMode {
        SIZE_ONLY,
        BOUNDS
    }

    private static final String NODE = "com/welneria/internal/gui/windows";

    private static Preferences node() {
        return Preferences.userRoot().node(NODE);
    }

    /** Does nothing without a key. */
    public static void applyPersistence(Window window, boolean visible, String key, PersistenceMode mode) {
        if (key == null) {
            return;
        }
        Preferences preferences = node();
        if (visible) {
            // A window with nothing stored keeps its own bounds.
            String value = preferences.get(key, null);
            if (value != null) {
                String[] parts = value.split(",");
                Rectangle bounds = window.getBounds();
                // SIZE_ONLY keeps the window's current position: a stored "10,20,800,600" gives a
                // size of 800 by 600 in place.
                if (mode == PersistenceMode.BOUNDS) {
                    bounds.x = Integer.parseInt(parts[0]);
                    bounds.y = Integer.parseInt(parts[1]);
                }
                bounds.width = Integer.parseInt(parts[2]);
                bounds.height = Integer.parseInt(parts[3]);
                window.setBounds(bounds);
            }
        } else if (window.isVisible()) {
            Rectangle bounds = window.getBounds();
            preferences.put(key, bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
        }
    }

    /** The bounds stored under the key, or null. */
    public static Rectangle getSavedBounds(String key) {
        String value = node().get(key, null);
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void saveBounds(String key, Rectangle bounds) {
        node().put(key, bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
    }

    public static void clearWindowSizes() {
        try {
            node().clear();
        } catch (BackingStoreException e) {
            // nothing stored that could be cleared
        }
    }
}
