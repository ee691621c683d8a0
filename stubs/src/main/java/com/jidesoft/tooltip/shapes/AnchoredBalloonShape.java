// Stands in for com.jidesoft.tooltip.shapes.AnchoredBalloonShape of the commercial JIDE Components (not
// served): a rounded rectangle with an arrow on top; the arrow sits at anchorPosition (0 left .. 1 right) of
// the width, moved right by arrowOffset pixels.
package com.jidesoft.tooltip.shapes;

import com.jidesoft.tooltip.BalloonShape;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;

public class AnchoredBalloonShape implements BalloonShape {
    private static final int ARROW = 8;
    private double anchorPosition = 0.5;
    private int arrowOffset;

    public double getAnchorPosition() { return anchorPosition; }
    public void setAnchorPosition(double anchorPosition) { this.anchorPosition = anchorPosition; }
    public int getArrowOffset() { return arrowOffset; }
    public void setArrowOffset(int arrowOffset) { this.arrowOffset = arrowOffset; }

    @Override
    public Point getTip(Dimension size) {
        int x = (int)Math.round((size.width - 1) * anchorPosition) + arrowOffset;
        return new Point(Math.max(ARROW, Math.min(x, size.width - ARROW - 1)), 0);
    }

    @Override
    public Shape createShape(Dimension size) {
        Area area = new Area(new RoundRectangle2D.Double(0, ARROW, size.width - 1, size.height - ARROW - 1, 10, 10));
        Point tip = getTip(size);
        Path2D arrow = new Path2D.Double();
        arrow.moveTo(tip.x - ARROW, ARROW + 1);
        arrow.lineTo(tip.x, 0);
        arrow.lineTo(tip.x + ARROW, ARROW + 1);
        arrow.closePath();
        area.add(new Area(arrow));
        return area;
    }

    @Override
    public Insets getInsets() {
        return new Insets(ARROW + 4, 6, 4, 6);
    }
}
