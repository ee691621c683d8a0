/*
 * Holds one off-screen image created for a graphics context's device; callers paint into it
 * through createGraphics and copy it to the target with drawTo.
 */
package com.welneria.internal.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * An off-screen image that matches a graphics context, to paint into once and draw many times.
 */
public class ImageBuffer {
    private final BufferedImage image;

    public ImageBuffer(Graphics2D g, int width, int height, boolean opaque) {
        // Sizes below 1 are raised to 1, since an image needs a positive size.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        // Without a device configuration, a plain RGB or ARGB image is made according to opacity.
        image = g.getDeviceConfiguration() != null
                ? g.getDeviceConfiguration().createCompatibleImage(w, h, opaque ? Transparency.OPAQUE : Transparency.TRANSLUCENT)
                : new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public Graphics2D createGraphics() {
        return image.createGraphics();
    }

    /**
     * Draws at the target's origin, unscaled.
     */
    public void drawTo(Graphics g) {
        g.drawImage(image, 0, 0, null);
    }
}
