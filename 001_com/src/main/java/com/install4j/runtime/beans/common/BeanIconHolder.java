/*
 * Pairs a small and a large icon and derives recolored pairs by applying the same color change to
 * both images; size(true) yields the large image and size(false) the small one.
 */
package com.install4j.runtime.beans.common;

import com.welneria.internal.gui.IconImage;

import java.awt.Color;

public record BeanIconHolder(IconImage small, IconImage large) {
    public BeanIconHolder changeColor(Color color) {
        return new BeanIconHolder(small.withColor(color), large.withColor(color));
    }

    public BeanIconHolder changeMarkerColor(Color color) {
        return new BeanIconHolder(small.withMarkerColor(color), large.withMarkerColor(color));
    }

    public IconImage size(boolean scaled) {
        return scaled ? large : small;
    }

}
