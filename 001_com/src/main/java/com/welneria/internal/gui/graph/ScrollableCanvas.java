package com.welneria.internal.gui.graph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The visible window onto a graph that is larger than the screen. It paints the graph shifted by
 * the scroll offsets of its viewport pane.
 */
public class ScrollableCanvas extends JComponent {
    private final ViewportPane viewportPane;

    ScrollableCanvas(ViewportPane viewportPane) {
        this.viewportPane = viewportPane;
        setOpaque(true);
    }

    /** Scrolls so that the rectangle (in canvas coordinates) is visible. */
    public void scrollToRectangle(Rectangle rectangle) {
        int h = viewportPane.getHorizontalOffset();
        int v = viewportPane.getVerticalOffset();
        if (rectangle.x < 0 || rectangle.x + rectangle.width > getWidth()) {
            viewportPane.getHorizontalScrollBar().setValue(Math.max(0, h + rectangle.x));
        }
        if (rectangle.y < 0 || rectangle.y + rectangle.height > getHeight()) {
            viewportPane.getVerticalScrollBar().setValue(Math.max(0, v + rectangle.y));
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D)graphics.create();
        try {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            int h = viewportPane.getHorizontalOffset();
            int v = viewportPane.getVerticalOffset();
            g.setRenderingHint(RenderContext.VISIBLE_RECT, new Rectangle(h, v, getWidth(), getHeight()));
            g.translate(-h, -v);
            viewportPane.getGraphPanel().paintGraph(new RenderContext(), g);
        } finally {
            g.dispose();
        }
    }
}
