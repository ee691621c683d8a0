/*
 * Builds a narrow, non-focusable button whose 8x8 icon is a down-pointing triangle, as on a combo
 * box arrow. The arrow color is looked up in UIManager at each paint, so it follows look-and-feel
 * changes and the button's enabled state.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/** A small button with a down arrow, like the arrow button of a combo box. */
public class ComboBoxButton extends JButton {
    public ComboBoxButton() {
        super(new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // A copy of the Graphics is used so the antialiasing hint does not leak into the
                // caller's painting; it is disposed at the end.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // When enabled, ComboBox.buttonArrowColor is used if the look and feel defines it,
                // else the button's foreground; when disabled, Button.disabledText.
                g2.setColor(c.isEnabled() ? UIManager.getColor("ComboBox.buttonArrowColor") != null
                        ? UIManager.getColor("ComboBox.buttonArrowColor") : c.getForeground() : UIManager.getColor("Button.disabledText"));
                // Points (0,2), (8,2), (4,6) give a triangle 8 wide and 4 tall, pointing down
                // inside the 8x8 icon.
                g2.fillPolygon(new int[]{x, x + 8, x + 4}, new int[]{y + 2, y + 2, y + 6}, 3);
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return 8;
            }

            @Override
            public int getIconHeight() {
                return 8;
            }
        });
        setMargin(new Insets(0, 2, 0, 2));
        // Not focusable, so clicking it leaves the focus where it was.
        setFocusable(false);
    }
}
