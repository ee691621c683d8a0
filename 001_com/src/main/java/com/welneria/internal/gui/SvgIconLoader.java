package com.welneria.internal.gui;

/**
 * Loads the SVG icons of one class path folder by name.
 */
public class SvgIconLoader {
    private final SvgLoader loader;

    public SvgIconLoader(String path) {
        loader = new SvgLoader(path);
    }

    public Icon2 getIcon(String name) {
        return loader.loadSvg(name);
    }

    public Icon2 getIcon(String name, int size) {
        return loader.loadSized(name, size);
    }

    public SvgIcon getSvgIcon(String name) {
        return loader.loadAsset(name);
    }
}
