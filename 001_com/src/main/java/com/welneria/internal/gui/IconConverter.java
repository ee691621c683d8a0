/*
 * Converts an icon to an image, reusing an ImageIcon's image and painting any other icon into a
 * new ARGB image.
 */
package com.welneria.internal.gui;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Turns icons into images, for example for window icons.
 */
public class IconConverter {
    public static Image toImage(Icon icon) {
        if (icon == null) {
            return null;
        }
        if (icon instanceof ImageIcon imageIcon && imageIcon.getImage() != null) {
            return imageIcon.getImage();
        }
        // A zero or negative size still gives a 1 by 1 image; painting passes no component.
        BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            icon.paintIcon(null, g, 0, 0);
        } finally {
            g.dispose();
        }
        return image;
    }
}
