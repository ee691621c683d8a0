/*
 * Provides 16 px SVG icons for actions, with a 24 px copy stored under ToolBarAction.LARGE_ICON
 * for tool bars. colored gives a recolored copy, getLargeIcon builds the large copy from the same
 * name and color filter, and applyTo puts both sizes on an action.
 */
package com.welneria.internal.gui;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A 16 px SVG icon for actions; tool bars get a 24 px copy under ToolBarAction.LARGE_ICON.
 */
public class SvgIcon extends Icon2 {
    public static final int SIZE = 16;
    public static final int LARGE_SIZE = 24;

    public SvgIcon(String path) {
        super(path, SIZE, SIZE);
    }

    private SvgIcon(SvgIcon icon) {
        super(icon);
    }

    /**
     * Works on a copy, so this icon keeps its colors; the copy gets a new filter that maps
     * TEMPLATE_COLOR to the given color.
     */
    public SvgIcon colored(IconColor color) {
        SvgIcon icon = new SvgIcon(this);
        icon.setColorFilter(addColor(new ColorFilter(), TEMPLATE_COLOR, color));
        return icon;
    }

    public Icon getIcon() {
        return this;
    }

    public Icon toIcon() {
        return this;
    }

    /**
     * Builds a new 24 px icon each call from the same resource name and shares this icon's color
     * filter, so a colored icon stays colored when large.
     */
    public Icon getLargeIcon() {
        Icon2 large = new Icon2(getName(), LARGE_SIZE, LARGE_SIZE);
        large.setColorFilter(getColorFilter());
        return large;
    }

    public void applyTo(Action action) {
        action.putValue(Action.SMALL_ICON, this);
        action.putValue(ToolBarAction.LARGE_ICON, getLargeIcon());
    }

    /**
     * This and the next three action methods only delegate to applyTo.
     */
    public void register(Action action) {
        applyTo(action);
    }

    public void installOn(Action action) {
        applyTo(action);
    }

    public void attachTo(Action action) {
        applyTo(action);
    }

    public void setupAction(Action action) {
        applyTo(action);
    }

    public Icon toLargeIcon() {
        return getLargeIcon();
    }
}
