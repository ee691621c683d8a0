/*
 * Provides the frame around a graph that a subclass paints: a ViewportPane with a canvas, scroll
 * bars and tool bar, zoom buttons and a zoom label, a status label and an activate action that
 * containers can place. Subclasses call initComponents before initLayout, because the layout adds
 * the viewport pane that initComponents creates. The zoom factor multiplies the canvas width into
 * the content width. Each zoom change or canvas resize pushes the new content size into the scroll
 * bars through updateScrollBars. Mouse clicks on the canvas go to handleClick, and when
 * isDraggable allows, a drag moves the view by setting both scroll bars.
 */
package com.welneria.internal.gui.graph;

import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ToolBarAction;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A panel that shows a graph larger than the screen on a scrollable canvas, with a tool bar,
 * horizontal zoom, a status line and an "activate" action for inactive graphs. Subclasses call
 * initComponents and initLayout from their constructor and paint in paintGraph.
 */
public abstract class AbstractGraphPanel extends JPanel {
    /**
     * Created in initComponents; most methods here dereference it, so they must not run before
     * that call.
     */
    private ViewportPane viewportPane;
    private ToolBarAction activateAction;
    /**
     * Starts with a space instead of an empty string, so the label keeps a line of height while
     * there is no status text.
     */
    private final JLabel statusComponent = new JLabel(" ");
    private final JLabel zoomComponent = new JLabel();
    private final JButton zoomInButton = new JButton("+");
    /**
     * The button text is the Unicode minus sign character.
     */
    private final JButton zoomOutButton = new JButton("\u2212");
    private int contentHeight;
    /**
     * Horizontal zoom factor. At 1 the content is exactly as wide as the canvas, and the zoom-out
     * button never takes it below 1.
     */
    private double zoom = 1;
    private Point dragStart;

    protected void initComponents() {
        viewportPane = new ViewportPane(this);
        activateAction = new ToolBarAction() {
            {
                setLocalizedName(Messages2.getString("activate.action"));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                activate();
            }
        };
        // Each click doubles the zoom, and setZoom caps it at getScale(), which is 1 by default.
        // The button therefore has no effect unless a subclass returns a larger scale; with scale
        // 8, the zoom steps through 1, 2, 4 and 8, then stays at 8.
        zoomInButton.addActionListener(e -> setZoom(zoom * 2));
        zoomOutButton.addActionListener(e -> setZoom(Math.max(1, zoom / 2)));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                handleClick(e.getPoint());
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Storing null when dragging is off makes mouseDragged ignore the whole gesture.
                dragStart = isDraggable() ? e.getPoint() : null;
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart != null && isScrollable()) {
                    // Moving the mouse 10 pixels to the right lowers the horizontal offset by 10,
                    // so the content follows the pointer; the scroll bar's model clamps values
                    // outside its range.
                    viewportPane.getHorizontalScrollBar().setValue(viewportPane.getHorizontalOffset() + dragStart.x - e.getX());
                    viewportPane.getVerticalScrollBar().setValue(viewportPane.getVerticalOffset() + dragStart.y - e.getY());
                    // The anchor moves to the current point, so each event applies only the
                    // movement since the previous event.
                    dragStart = e.getPoint();
                }
            }
        };
        viewportPane.getCanvas().addMouseListener(mouse);
        viewportPane.getCanvas().addMouseMotionListener(mouse);
        // A resize changes both the visible size and, through getContentWidth, the content width,
        // so the scroll ranges are recomputed.
        viewportPane.getCanvas().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateScrollBars();
            }
        });
        // Runs after the viewport pane and its listeners exist, so a subclass's configure can use
        // them.
        configure();
        updateZoomComponent();
    }

    protected void initLayout() {
        setLayout(new MigLayout("insets 0, fill, wrap", "[grow]", "[grow][]"));
        add(viewportPane, "grow");
        // The subclass fills the tool bar before layoutComponents adds any further parts.
        populateToolBar(viewportPane.getToolBar());
        layoutComponents();
    }

    protected void configure() {
    }

    protected void layoutComponents() {
    }

    protected void populateToolBar(Box toolBar) {
    }

    public abstract JComponent getView();

    public abstract void refresh();

    public abstract void paintGraph(RenderContext rc, Graphics2D g);

    public abstract boolean isActive();

    public abstract void setActive(boolean active);

    public abstract int getRowHeight(int row);

    public abstract int getColumnWidth(int column);

    protected boolean shouldShowHorizontalBar(int column) {
        return true;
    }

    protected boolean isScrollable() {
        return true;
    }

    protected int getScale() {
        return 1;
    }

    protected int getScaleExponent() {
        return 0;
    }

    protected boolean isDraggable() {
        return false;
    }

    public int getTopMargin() {
        return 0;
    }

    protected boolean hasChildren() {
        return true;
    }

    protected boolean isAlwaysVisible() {
        return false;
    }

    protected boolean hasZoomControls() {
        return true;
    }

    public void scrollToRect(Rectangle rectangle) {
        viewportPane.getCanvas().scrollToRectangle(rectangle);
    }

    /**
     * The state is set first, so listeners of the "active" property already see the graph as
     * active.
     */
    public void activate() {
        setActive(true);
        fireActivated();
    }

    public void resetScroll() {
        viewportPane.resetScrollPosition();
    }

    protected void handleClick(Point p) {
    }

    protected void fireActivated() {
        // Old and new values always differ, so the event fires on every call, even when the graph
        // was already active.
        firePropertyChange("active", false, true);
    }

    /** Shows whether the graph is active: an inactive graph is dimmed. */
    protected void updateActiveState() {
        // The repaint lets paintGraph draw with the canvas's new enabled state.
        viewportPane.getCanvas().setEnabled(isActive());
        viewportPane.getCanvas().repaint();
    }

    public ToolBarAction getActivateAction() {
        return activateAction;
    }

    public ViewportPane getViewportPane() {
        return viewportPane;
    }

    public JComponent getStatusComponent() {
        return statusComponent;
    }

    public JComponent getZoomComponent() {
        return zoomComponent;
    }

    public JButton getZoomInButton() {
        return zoomInButton;
    }

    public JButton getZoomOutButton() {
        return zoomOutButton;
    }

    protected void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    /** The width of the whole graph: the canvas width times the zoom. */
    public int getContentWidth() {
        // Truncates to an int and never returns less than 1. An 800-pixel canvas at zoom 2 gives
        // 1600, and a canvas with width 0 that has not been laid out yet gives 1.
        return (int)Math.max(1, viewportPane.getCanvas().getWidth() * zoom);
    }

    private void setZoom(double zoom) {
        // Only the upper bound, getScale(), is applied here; the lower bound of 1 is kept by the
        // zoom-out button alone.
        this.zoom = Math.min(zoom, getScale());
        updateZoomComponent();
        updateScrollBars();
    }

    private void updateZoomComponent() {
        // For example, zoom 2 shows "200 %".
        zoomComponent.setText(Math.round(zoom * 100) + " %");
    }

    protected void setViewPosition(int x) {
        viewportPane.getHorizontalScrollBar().setValue(x);
    }

    protected void updateScrollBars() {
        viewportPane.revalidateCanvas();
    }
}
