package com.install4j.api;

import java.awt.Color;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.UIManager;

/**
 * User interface helpers for installer code.
 */
public class UiUtil {

    /**
     * The active window, or else the last visible frame, as parent for dialogs. Null if no window
     * is shown.
     */
    public static Window getParentWindow() {
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (window != null) {
            return window;
        }
        Frame[] frames = Frame.getFrames();
        for (int i = frames.length - 1; i >= 0; i--) {
            if (frames[i].isVisible()) {
                return frames[i];
            }
        }
        return null;
    }

    /**
     * True when the current look and feel paints light text on a dark background.
     */
    public static boolean isDarkDesktop() {
        Color background = UIManager.getColor("Panel.background");
        if (background == null) {
            return false;
        }
        return (background.getRed() * 299 + background.getGreen() * 587 + background.getBlue() * 114) / 1000 < 128;
    }
}
