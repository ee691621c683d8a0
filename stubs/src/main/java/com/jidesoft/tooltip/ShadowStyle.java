// Stands in for com.jidesoft.tooltip.ShadowStyle of the commercial JIDE Components (not served): the offset
// and colour of a BalloonTip's shadow.
package com.jidesoft.tooltip;

import java.awt.Color;

public class ShadowStyle {
    private final int offset;
    private final Color color;

    public ShadowStyle(int offset, Color color) {
        this.offset = offset;
        this.color = color;
    }

    public int getOffset() { return offset; }
    public Color getColor() { return color; }
}
