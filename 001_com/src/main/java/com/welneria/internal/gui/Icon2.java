package com.welneria.internal.gui;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.Color;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An SVG icon read from the class path. Drawings use TEMPLATE_COLOR where a tint goes.
 */
public class Icon2 extends FlatSVGIcon implements ResourceIcon {
    public static final Color TEMPLATE_COLOR = new Color(0x6e6e6e);

    public Icon2(String path) {
        super(path, Icon2.class.getClassLoader());
    }

    public Icon2(String path, int width, int height) {
        super(path, width, height, Icon2.class.getClassLoader());
    }

    protected Icon2(Icon2 icon) {
        super(icon);
    }

    public Icon2 withColor(IconColor color) {
        Icon2 icon = new Icon2(this);
        icon.setColorFilter(createFilter(color));
        return icon;
    }

    public Icon2 color(IconColor color) {
        return withColor(color);
    }

    static ColorFilter createFilter(IconColor color) {
        return new ColorFilter().add(TEMPLATE_COLOR, color.getLightColor(), color.getDarkColor());
    }

    @Override
    public String getTitle() {
        String name = getName();
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public URL getUrl() {
        return getClassLoader().getResource(getName());
    }

    /**
     * A renderer inside a disabled component shows the disabled variant of its SVG icon, unless
     * it ignores color settings.
     */
    public static void applyColorSettings(boolean ignoreColorSettings, JComponent renderer, JComponent parent) {
        if (ignoreColorSettings || !(renderer instanceof JLabel label)) {
            return;
        }
        Icon icon = label.getIcon();
        if (icon instanceof Icon2 icon2 && parent != null && !parent.isEnabled()) {
            label.setIcon(icon2.getDisabledIcon());
        }
    }
}
