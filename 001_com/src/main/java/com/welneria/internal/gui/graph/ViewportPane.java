/*
 * Lays out the canvas in the center, the horizontal scroll bar below it, the vertical scroll bar
 * on the right and the tool bar on top. The scroll bar values are the offsets the canvas paints
 * with. Any adjustment of either bar repaints the canvas, so scrolling needs no other listener.
 * revalidateCanvas turns the graph panel's content size into scroll bar ranges and has to run
 * again whenever that size or the canvas size changes.
 */
package com.welneria.internal.gui.graph;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * A canvas with scroll bars for a graph whose size the graph panel reports, and a tool bar above
 * or below it.
 */
public class ViewportPane extends JPanel {
    private final AbstractGraphPanel graphPanel;
    private final ScrollableCanvas canvas;
    private final JScrollBar horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
    private final JScrollBar verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
    private final Box toolBar = Box.createHorizontalBox();

    ViewportPane(AbstractGraphPanel graphPanel) {
        super(new BorderLayout());
        this.graphPanel = graphPanel;
        canvas = new ScrollableCanvas(this);
        add(canvas, BorderLayout.CENTER);
        add(horizontalScrollBar, BorderLayout.SOUTH);
        add(verticalScrollBar, BorderLayout.EAST);
        add(toolBar, BorderLayout.NORTH);
        // The canvas reads the scroll bar values while painting, so repainting on each change is
        // what moves the picture.
        horizontalScrollBar.addAdjustmentListener(e -> canvas.repaint());
        verticalScrollBar.addAdjustmentListener(e -> canvas.repaint());
        verticalScrollBar.setUnitIncrement(16);
        horizontalScrollBar.setUnitIncrement(16);
    }

    AbstractGraphPanel getGraphPanel() {
        return graphPanel;
    }

    Box getToolBar() {
        return toolBar;
    }

    public ScrollableCanvas getCanvas() {
        return canvas;
    }

    public JScrollBar getHorizontalScrollBar() {
        return horizontalScrollBar;
    }

    public JScrollBar getVerticalScrollBar() {
        return verticalScrollBar;
    }

    public int getHorizontalOffset() {
        return horizontalScrollBar.getValue();
    }

    public int getVerticalOffset() {
        return verticalScrollBar.getValue();
    }

    public void resetScrollPosition() {
        horizontalScrollBar.setValue(0);
        verticalScrollBar.setValue(0);
    }

    /** The scroll bars take the graph's current size. */
    public void revalidateCanvas() {
        int contentWidth = graphPanel.getContentWidth();
        int contentHeight = graphPanel.getContentHeight();
        int width = Math.max(1, canvas.getWidth());
        int height = Math.max(1, canvas.getHeight());
        // The value is clamped so the view never ends past the content. A content width of 1600 on
        // a 500-pixel canvas gives extent 500, maximum 1600 and a value of at most 1100. A content
        // narrower than the canvas gives extent and maximum both 500 and value 0.
        horizontalScrollBar.setValues(Math.min(horizontalScrollBar.getValue(), Math.max(0, contentWidth - width)), width, 0, Math.max(width, contentWidth));
        verticalScrollBar.setValues(Math.min(verticalScrollBar.getValue(), Math.max(0, contentHeight - height)), height, 0, Math.max(height, contentHeight));
        // A block scroll, such as a click in the track, moves by one full canvas width or height.
        horizontalScrollBar.setBlockIncrement(width);
        verticalScrollBar.setBlockIncrement(height);
        canvas.repaint();
    }

    public void setToolBarPosition(ToolBarPosition position) {
        remove(toolBar);
        // For BOTTOM, the tool bar is placed here first and then moved into the south panel below
        // the horizontal scroll bar, since adding a component to a new parent removes it from the
        // old one.
        add(toolBar, position == ToolBarPosition.TOP ? BorderLayout.NORTH : BorderLayout.PAGE_END);
        if (position == ToolBarPosition.BOTTOM) {
            remove(horizontalScrollBar);
            JPanel south = new JPanel(new BorderLayout());
            south.add(horizontalScrollBar, BorderLayout.NORTH);
            south.add(toolBar, BorderLayout.SOUTH);
            add(south, BorderLayout.SOUTH);
        }
        // Revalidation makes the layout pick up the moved components.
        revalidate();
    }
}
