/*
 * Loads a raster icon from a resource URL and paints a gray copy while the painting component is
 * disabled. The private constructor leaves create as the only way in, and create returns null when
 * the resolver finds no URL.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/**
 * A raster icon from a resource that paints itself grayed while its component is disabled.
 */
public class DisabledAwareIcon extends ImageIcon implements ResourceIcon {
    private final String title;
    private final URL url;
    private Image disabledImage;

    private DisabledAwareIcon(String title, URL url) {
        super(url);
        this.title = title;
        this.url = url;
    }

    /** Null when the resolver finds no image of that name. */
    public static DisabledAwareIcon create(String name, ResourceIcon.ImageUrlResolver resolver) {
        URL url = resolver.getImageUrl(name);
        return url == null ? null : new DisabledAwareIcon(name, url);
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // A null component counts as enabled and gets the normal image.
        if (c != null && !c.isEnabled()) {
            // The gray image is made on the first disabled paint and cached for later ones;
            // paintIcon is synchronized so that concurrent paints do not build it twice.
            if (disabledImage == null) {
                disabledImage = GrayFilter.createDisabledImage(getImage());
            }
            g.drawImage(disabledImage, x, y, c);
        } else {
            super.paintIcon(c, g, x, y);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public URL getUrl() {
        return url;
    }
}
