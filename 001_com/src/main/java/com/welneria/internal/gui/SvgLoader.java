/*
 * Loads SVG icons from one class path folder, either at the size the drawing declares or scaled to
 * a given box. Every loader method joins the normalized folder with a file name and builds an
 * icon, and the square loaders end in loadScaled.
 */
package com.welneria.internal.gui;

import java.net.URL;

/**
 * Loads SVG icons from one folder of the class path, at the natural size or at a given size.
 */
public class SvgLoader {
    private final String path;

    public SvgLoader(String path) {
        // Adds the separator only when it is missing, so "icons" and "icons/" both become
        // "icons/".
        this.path = path.endsWith("/") ? path : path + "/";
    }

    public URL findResource(String name) {
        // Gives null when no resource of that name exists under the folder.
        return SvgLoader.class.getClassLoader().getResource(path + name);
    }

    public Icon2 loadSvg(String name) {
        return loadSized(name, SvgIcon.SIZE);
    }

    public Icon2 loadIcon(String name) {
        return loadSized(name, SvgIcon.SIZE);
    }

    /** At the size the drawing declares. */
    public Icon2 loadImage(String name) {
        return new Icon2(path + name);
    }

    public Icon2 loadBase(String name) {
        return loadImage(name);
    }

    public Icon2 loadSized(String name, int size) {
        return loadScaled(name, size, size);
    }

    public Icon2 loadWidth(String name, int width) {
        Icon2 natural = loadImage(name);
        // Keeps the aspect ratio: a drawing of 32 by 16 asked for width 24 gets height 24 * 16 /
        // 32 = 12. A width of zero or less gives a square icon.
        int height = natural.getWidth() > 0 ? Math.round((float)width * natural.getHeight() / natural.getWidth()) : width;
        return loadScaled(name, width, height);
    }

    public Icon2 loadScaled(String name, int width, int height) {
        return new Icon2(path + name, width, height);
    }

    public SvgIcon loadAsset(String name) {
        return new SvgIcon(path + name);
    }
}
