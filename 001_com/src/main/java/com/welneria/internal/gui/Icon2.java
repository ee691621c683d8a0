/*
 * Loads an SVG icon through this class's class loader and derives recolored copies by mapping
 * template colors in the drawing to tints, keeping any mappings the source already had. Copies are
 * also made for selected list rows, and applyColorSettings puts the disabled form on renderers
 * inside disabled parents; the source icon itself is not changed by any of these.
 */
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
public class Icon2 extends FlatSVGIcon implements ResourceIcon, IconImage, StateIcon {
    /**
     * The drawing's main color, which withColor replaces.
     */
    public static final Color TEMPLATE_COLOR = new Color(0x6e6e6e);
    /** Where the drawing uses this color, withMarkerColor puts its tint. */
    public static final Color MARKER_TEMPLATE_COLOR = new Color(0xff00ff);

    public Icon2(String path) {
        super(path, Icon2.class.getClassLoader());
    }

    public Icon2(String path, int width, int height) {
        super(path, width, height, Icon2.class.getClassLoader());
    }

    protected Icon2(Icon2 icon) {
        super(icon);
    }

    @Override
    public Icon2 withColor(Color color) {
        return filtered(TEMPLATE_COLOR, color);
    }

    @Override
    public Icon2 withMarkerColor(Color color) {
        return filtered(MARKER_TEMPLATE_COLOR, color);
    }

    /**
     * Copies the existing light and dark maps first so tints stack:
     * withColor(a).withMarkerColor(b) maps both template colors, not just the marker.
     */
    private Icon2 filtered(Color template, Color color) {
        Icon2 icon = new Icon2(this);
        ColorFilter filter = new ColorFilter();
        if (getColorFilter() != null) {
            filter.addAll(getColorFilter().getLightColorMap(), getColorFilter().getDarkColorMap());
        }
        icon.setColorFilter(addColor(filter, template, color));
        return icon;
    }

    /** Drawn in the selection foreground, for selected list and tree rows. */
    @Override
    public Icon getSelectedIcon() {
        Icon2 icon = new Icon2(this);
        // Every color of the drawing becomes the selection foreground; where the look and feel has
        // none, colors stay as drawn.
        icon.setColorFilter(new ColorFilter(color -> javax.swing.UIManager.getColor("List.selectionForeground") != null
                ? javax.swing.UIManager.getColor("List.selectionForeground") : color));
        return icon;
    }

    public Icon getIcon(boolean selected, javax.swing.JList<?> list) {
        // Only a selected row of a focused list gets the selected form; a null list or an
        // unfocused one keeps this icon.
        return selected && list != null && list.hasFocus() ? getSelectedIcon() : this;
    }

    public Icon2 tinted(Color color) {
        return withColor(color);
    }

    public Icon2 color(Color color) {
        return withColor(color);
    }

    static ColorFilter addColor(ColorFilter filter, Color template, Color color) {
        // An IconColor maps the template to separate light and dark tints; a plain Color is used
        // for both themes.
        return color instanceof IconColor iconColor
                ? filter.add(template, iconColor.getLightColor(), iconColor.getDarkColor())
                : filter.add(template, color);
    }

    /** The name of the SVG file, without its folder. */
    public String getFileName() {
        String name = getName();
        // With no slash, lastIndexOf gives -1 and the whole name is returned.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    @Override
    public String getTitle() {
        String name = getName();
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // E.g. "icons/add.svg" gives "add"; the dot > 0 test keeps a name like ".svg" whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    @Override
    public URL getUrl() {
        // Null when the class loader finds no such resource.
        return getClassLoader().getResource(getName());
    }

    /**
     * A renderer inside a disabled component shows the disabled variant of its SVG icon, unless
     * it ignores color settings.
     */
    public static void applyColorSettings(boolean ignoreColorSettings, JComponent renderer, JComponent parent) {
        // Swaps only the icon of a JLabel renderer, and only when it holds an Icon2 and the parent
        // is disabled.
        if (ignoreColorSettings || !(renderer instanceof JLabel label)) {
            return;
        }
        Icon icon = label.getIcon();
        if (icon instanceof Icon2 icon2 && parent != null && !parent.isEnabled()) {
            label.setIcon(icon2.getDisabledIcon());
        }
    }
}
