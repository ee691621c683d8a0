// Stands in for com.jidesoft.tooltip.BalloonShape of the commercial JIDE Components (not served): the outline
// of a BalloonTip around its content.
package com.jidesoft.tooltip;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;

public interface BalloonShape {
    /** The outline for a balloon of the given size. */
    Shape createShape(Dimension size);

    /** The room the outline needs around the content. */
    Insets getInsets();

    /** Where the arrow points, relative to the balloon's top left corner. */
    java.awt.Point getTip(Dimension size);
}
