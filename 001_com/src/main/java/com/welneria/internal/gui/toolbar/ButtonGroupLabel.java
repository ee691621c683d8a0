/*
 * Carries the caption and display settings for a label shown under a group of toolbar buttons;
 * ToolBarBuilder attaches it to a group's last button, and GroupedToolBar shows its text and
 * tooltip. The with-methods change this instance and return it, so settings can be chained after
 * construction.
 */
package com.welneria.internal.gui.toolbar;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;

import java.awt.Color;

import org.jetbrains.annotations.Nls;

public class ButtonGroupLabel {
    private String text;
    private Color color;
    private boolean emphasized;
    @Localizable
    private String tooltip;

    public ButtonGroupLabel(@Nls String text) {
        // The stored text is what BorderUtils.processLabelText returns, so getText yields that
        // processed form rather than the argument.
        this.text = BorderUtils.processLabelText(text);
    }

    public ButtonGroupLabel() {
        this(""); //$NON-NLS-1$
    }

    public ButtonGroupLabel withColor(Color color) {
        this.color = color;
        return this;
    }

    public String getText() {
        return text;
    }

    public Color getColor() {
        return color;
    }

    public ButtonGroupLabel withEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
        return this;
    }

    public boolean isEmphasized() {
        return emphasized;
    }

    public ButtonGroupLabel withTooltip(@Localizable @Nls String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    @Localizable
    public String getTooltip() {
        return tooltip;
    }
}
