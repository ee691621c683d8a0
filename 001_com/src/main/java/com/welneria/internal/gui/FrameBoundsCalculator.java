/*
 * Computes window bounds. getScreenBounds gives the usable area of the relevant screen, and
 * calculate shrinks the size to fit that area, centers over the parent or the screen, then clamps
 * the position inside the area.
 */
package com.welneria.internal.gui;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Places a window of a given size centered over its parent, or on the screen without a parent,
 * and keeps it inside the usable screen area.
 */
public class FrameBoundsCalculator {
    public static Rectangle calculate(Dimension size, Window parent) {
        Rectangle screen = getScreenBounds(parent);
        // A parent that is null or not showing is ignored, and the window is centered on the
        // screen instead.
        Rectangle over = parent != null && parent.isShowing() ? parent.getBounds() : screen;
        int width = Math.min(size.width, screen.width);
        int height = Math.min(size.height, screen.height);
        int x = over.x + (over.width - width) / 2;
        int y = over.y + (over.height - height) / 2;
        // Clamping example: with a screen of 0,0,1920x1040, width 800 and a parent at x 1500 with
        // width 600, x is 1400 and is moved back to 1120 so the right edge stays on screen.
        x = Math.max(screen.x, Math.min(x, screen.x + screen.width - width));
        y = Math.max(screen.y, Math.min(y, screen.y + screen.height - height));
        return new Rectangle(x, y, width, height);
    }

    public static Rectangle getScreenBounds(Window window) {
        if (GraphicsEnvironment.isHeadless()) {
            // Without a display there is no screen to ask, so a fixed rectangle is returned.
            return new Rectangle(0, 0, 1024, 768);
        }
        GraphicsConfiguration configuration = window != null ? window.getGraphicsConfiguration()
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        Rectangle bounds = configuration.getBounds();
        // Insets remove areas such as a taskbar or menu bar from the screen bounds.
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }
}
