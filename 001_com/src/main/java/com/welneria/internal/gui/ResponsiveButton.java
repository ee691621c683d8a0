/*
 * Switches a button between a long and a short label based on a watched component. On each resize
 * of that component, the code compares the component's width with its preferred width. A
 * remembered parent width stops the button from going back to the long label until the parent
 * grows past the narrowest width at which the long label last fit.
 */
package com.welneria.internal.gui;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class ResponsiveButton extends JButton {
    /**
     * A value of -1 means no resize has been seen yet; the first resize sets it to the parent's
     * width.
     */
    private int fullWidth = -1;
    private TextMode mode = TextMode.LARGE;

    public ResponsiveButton(final String largeText, final String smallText, Icon icon, JComponent comp) {
        super(largeText, icon);
        comp.addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent e) {
                int parentWidth = comp.getParent().getSize().width;
                if (fullWidth < 0) {
                    fullWidth = parentWidth;
                }
                // Example: parent 500 and it fits, so LARGE with fullWidth 500; parent 400 and it
                // still fits, so fullWidth becomes 400; parent 300 and it no longer fits, so
                // SMALL. Growing to 350 keeps SMALL even if it fits, and growing to 410 returns to
                // LARGE.
                if (comp.getWidth() > comp.getPreferredSize().width && (mode == TextMode.LARGE || parentWidth > fullWidth)) {
                    mode = TextMode.LARGE;
                    setText(largeText);
                    fullWidth = Math.min(fullWidth, parentWidth);
                } else {
                    mode = TextMode.SMALL;
                    setText(smallText);
                }
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });
    }

    private enum TextMode {
        SMALL, LARGE
    }
}
