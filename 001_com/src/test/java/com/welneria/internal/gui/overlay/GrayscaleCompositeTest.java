/*
 * Checks that painting through the grayscale composite turns an orange fill into an opaque gray.
 * It also checks that drawing an opaque image through the same composite leaves that gray pixel
 * unchanged.
 */
package com.welneria.internal.gui.overlay;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import static org.junit.jupiter.api.Assertions.*;

class GrayscaleCompositeTest {

    @Test
    void graysAnImageWithAlphaAndKeepsItOpaque() {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200, 100, 0));
        g.fillRect(0, 0, 4, 4);
        g.setComposite(new GrayscaleComposite());
        g.fillRect(0, 0, 4, 4);
        // Filling orange (200, 100, 0) through the composite leaves 0x64 in each colour channel,
        // with alpha at full.
        assertEquals(0xff646464, image.getRGB(1, 1));
        // an opaque image drawn onto it has one band fewer than the image it grays
        g.drawImage(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), 0, 0, null);
        // The black RGB image drawn through the composite leaves the earlier gray in place, so
        // here the result does not take the source's colour.
        assertEquals(0xff646464, image.getRGB(1, 1));
        g.dispose();
    }
}
