/*
 * Draws the model's rows as a flame graph on a scrollable canvas and converts between pixels and
 * nodes. A node's horizontal extent is its start and width relative to the model's root,
 * multiplied by the graph width, which is the content width minus both margins. Each row is a
 * fixed 16-pixel band below a 10-pixel margin. paintGraph chooses the rows that meet the visible
 * area, and paintRow draws each row's nodes and then the selection gradient. getEntryAt,
 * getEntryBounds and selectEntry use the same geometry to hit-test, locate and scroll to entries,
 * while the model supplies rows, colours, the selection and the toolbar actions.
 */
package com.welneria.internal.gui.flame;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.graph.AbstractGraphPanel;
import com.welneria.internal.gui.graph.ScrollableCanvas;
import com.welneria.internal.gui.graph.RenderContext;
import com.welneria.internal.gui.graph.ToolBarPosition;
import com.welneria.internal.gui.graph.ViewportPane;
import com.install4j.runtime.beans.LightOrDarkColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlameGraphPanel<F extends FlameNode> extends AbstractGraphPanel implements SelectableView<F> {
	private static final int ROW_HEIGHT = 16;
	public static final int MARGIN = 10;
	private static final int PADDING = 10;
	private static final int BORDER_WIDTH = 2;
	private static final int HIGHLIGHT_MARGIN = 30;

	/**
	 * Light and dark variants, both at alpha 128, so a node stays visible under the highlight.
	 */
	private static final Color HIGHLIGHT_COLOR = new LightOrDarkColor(new Color(126, 243, 174, 128), new Color(24, 179, 84, 128));
	/**
	 * The background's RGB with alpha 0, so the gradient's ends fade toward the background hue.
	 */
	private static final Color TRANSPARENT_COLOR = new Color(BorderUtils.getBackgroundColor().getRed(), BorderUtils.getBackgroundColor().getGreen(), BorderUtils.getBackgroundColor().getBlue(), 0);

	/**
	 * Four stops that pair with the four fractions built in paintRow: clear, solid, solid, clear.
	 */
	private static final Color[] GRADIENT_COLORS = new Color[]{
			TRANSPARENT_COLOR, HIGHLIGHT_COLOR, HIGHLIGHT_COLOR, TRANSPARENT_COLOR
	};

	private FlameGraphModel<F> model;

	/**
	 * Starts true, which is why configure hides the activate button.
	 */
	private boolean active = true;

	public FlameGraphPanel(FlameGraphModel<F> model) {
		this.model = model;
		initComponents();
		initLayout();
	}

	public FlameGraphModel<F> getModel() {
		return model;
	}

	@Override
	protected void configure() {
		super.configure();
		getActivateAction().setButtonVisible(false);
		getViewportPane().setToolBarPosition(ToolBarPosition.BOTTOM);
	}

	@Override
	public int getRowHeight(int row) {
		return ROW_HEIGHT;
	}

	@Override
	public int getColumnWidth(int column) {
		return 160;
	}


	@Override
	protected boolean shouldShowHorizontalBar(int column) {
		// The bar shows only while the content is narrower than the canvas; isScrollable uses the
		// opposite test.
		return getContentWidth() < getViewportPane().getCanvas().getWidth();
	}

	@Override
	protected boolean isScrollable() {
		return super.isScrollable() && getContentWidth() > getViewportPane().getCanvas().getWidth();
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		// Only a change from inactive to active resets the view position to 0; setting true again
		// keeps the position.
		if (active && !this.active) {
			setViewPosition(0);
		}
		this.active = active;
		getActivateAction().setButtonVisible(!active);
		updateActiveState();
	}

	@Override
	protected int getScale() {
		// 10^6 = 1,000,000, which the int cast holds exactly.
		return (int) Math.pow(10, getScaleExponent());
	}

	@Override
	protected int getScaleExponent() {
		return 6;
	}

	@Override
	protected boolean isDraggable() {
		return true;
	}

	@Override
	public int getTopMargin() {
		return MARGIN;
	}

	@NotNull
	@Override
	public JComponent getView() {
		return getViewportPane().getCanvas();
	}

	@Override
	public void refresh() {
		// Rows times 16 plus both margins: 5 rows give 80 + 20 = 100 pixels.
		setContentHeight(ROW_HEIGHT * model.getRows().size() + 2*MARGIN);
		updateScrollBars();
		getViewportPane().revalidateCanvas();
	}

	@Override
	protected void layoutComponents() {
		add(getStatusComponent(), "newline unrel, growx, gapleft push");
	}

	@Override
	protected boolean hasChildren() {
		return model.hasData();
	}

	@Override
	protected boolean isAlwaysVisible() {
		return true;
	}
	
	@Override
	public void scrollToRect(@NotNull Rectangle rectangle) {
		getViewportPane().getCanvas().scrollToRectangle(rectangle);
	}

	@Override
	public void scrollToEntry(FlameController.Entry2<F> entry) {
		if (entry == null) return;
		// The target spans the whole content width, so it is the row, not the node, that is
		// brought into view.
		getViewportPane().getCanvas().scrollToRectangle(
				new Rectangle(0, getEntryY(entry),
						getContentWidth(), ROW_HEIGHT));
	}

	@Override
	public FlameController.Entry2<F> getEntryAt(@NotNull Point p) {
		ViewportPane vp = getViewportPane();
		// Undoes the top margin and adds the vertical scroll: with offset 0, y = 50 gives (50 -
		// 10) / 16 = row 2.
		int row = (p.y - MARGIN + vp.getVerticalOffset()) / ROW_HEIGHT;
		if (row < 0 || row > model.getRows().size() - 1) return null;

		// Finds the node under the one-pixel span from x to x + 1, with both ends given as
		// fractions of the graph width.
		FlameNode firstNode = model.getRow(row).findNode(toValue(p.x), toValue(p.x + 1), model.getRoot());
		if (firstNode != null) {
			@SuppressWarnings("unchecked") F node = (F) firstNode;
			return new FlameController.Entry2<>(node, row);
		}
		return null;
	}
	
	@Override
	public Rectangle getEntryBounds(FlameController.Entry2<F> entry) {
		FlameNode flameNode = entry.node;
		int graphWidth = getGraphWidth();
		FlameNode parentFlameNode = model.getRoot();
		// Adds one pixel of padding on each side: start 0.25 and width 0.1 on a 1000-pixel graph
		// with no scroll give x = 10 + 250 - 1 = 259 and width 102.
		int x = MARGIN + (int) (flameNode.getRelativeStart(parentFlameNode) * graphWidth) - 1 - getViewportPane().getHorizontalOffset();
		int width = (int) (flameNode.getRelativeWidth(parentFlameNode) * graphWidth) + 2;
		return new Rectangle(x, getEntryY(entry), width, ROW_HEIGHT);
	}

	@Override
	public void activate() {
		// The activation event fires only on a real change from inactive.
		if (!isActive()) {
			setActive(true);
			fireActivated();
		}
	}

	@Override
	public void selectEntry(FlameController.Entry2<F> entry) {
		FlameNode flameNode = entry.node;
		FlameNode parentFlameNode = model.getRoot();
		float x = flameNode.getRelativeStart(parentFlameNode);
		float width = flameNode.getRelativeWidth(parentFlameNode);

		int graphWidth = getGraphWidth();
		// Uses the same width rule as paintNode: the width in pixels minus 2, never below 1.
		int pixelWidth = (int) Math.max(1, width * graphWidth - 2 * (BORDER_WIDTH - 1));

		int pixelX = (int) (x * graphWidth + MARGIN);
		int y = MARGIN + entry.row * ROW_HEIGHT;
		ViewportPane vp = getViewportPane();
		int hValue = vp.getHorizontalOffset();
		int vValue = vp.getVerticalOffset();
		ScrollableCanvas scrollableCanvas = vp.getCanvas();
		int viewPortWidth = scrollableCanvas.getWidth();
		int viewPortHeight = scrollableCanvas.getHeight();

		// Scrolls only if the node is not fully visible, and places it 20% into the viewport. For
		// example, with a width of 1000 and pixelX = 3000, the new value is 2800.
		if (pixelX < hValue || pixelX + pixelWidth > hValue + viewPortWidth) {
			int newHValue = Math.max(0, (int) (pixelX - viewPortWidth * 0.2));
			vp.getHorizontalScrollBar().setValue(newHValue);
			model.onScrolled();
		}
		if (y < vValue || y + ROW_HEIGHT > vValue + viewPortHeight) {
			int newVValue = Math.max(0, (int) (y - viewPortHeight * 0.2));
			vp.getVerticalScrollBar().setValue(newVValue);
			model.onScrolled();
		}

		// The selection is stored before details are shown and selectionChanged fires, so
		// listeners see the new entry.
		model.setSelectedEntry(entry);
		((FlameGraphModel) model).showDetails(flameNode, new Point(
				pixelX - hValue, y - vValue + ROW_HEIGHT
		));
		model.selectionChanged();
	}

	@Override
	public void resetScroll() {
		getViewportPane().resetScrollPosition();
	}

	private float toValue(int viewerX) {
		// Inverts the node geometry: with no scroll and a 1000-pixel graph, viewer x = 510 gives
		// (510 - 10) / 1000 = 0.5.
		return (1f * (getViewportPane().getHorizontalOffset() + viewerX - MARGIN)) / getGraphWidth();
	}

	private int getGraphWidth() {
		return getContentWidth() - 2 * MARGIN;
	}

	private int getEntryY(FlameController.Entry2<F> entry) {
		return MARGIN + ROW_HEIGHT * entry.row - getViewportPane().getVerticalOffset();
	}

	@Override
	public void paintGraph(RenderContext rc, Graphics2D g) {
		// After this translation, row 0 starts at y = 0 and fraction 0 falls at pixel 0, which
		// matches paintNode's coordinates.
		g.translate(MARGIN, MARGIN);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle visibleRect = getVisibleRect(g);
		List<FlameRow> subRows = model.getRows();

		if (subRows == null || subRows.isEmpty()) {
			return;
		}
		// A visible band at y = 40 with height 100 covers rows 40 / 16 = 2 through 140 / 16 = 8,
		// capped at the last row.
		int firstRow = Math.max(0, visibleRect.y / ROW_HEIGHT);
		int lastRow = Math.min(subRows.size() - 1, (visibleRect.y + visibleRect.height) / ROW_HEIGHT);
		FlameController.Entry2 painterEntry = model.getSelectedEntry();
		boolean paintSelection = painterEntry != null && painterEntry.row >= firstRow && painterEntry.row <= lastRow;
		if (paintSelection) {
			int graphWidth = getGraphWidth();
			FlameNode flameNode = painterEntry.node;
			FlameNode parentFlameNode = model.getRoot();
			float x = flameNode.getRelativeStart(parentFlameNode);
			float x1 = x * graphWidth - HIGHLIGHT_MARGIN;
			float x2 = (x + flameNode.getRelativeWidth(parentFlameNode)) * graphWidth + HIGHLIGHT_MARGIN;
			// When the selection's band (its node widened by 30 pixels on each side) meets the
			// visible area, the rectangle grows to include the band, so the fill and the row
			// culling cover it.
			if (x1 < visibleRect.getX() + visibleRect.getWidth() && visibleRect.getX() < x2) {
				visibleRect.add(new Point((int) x1, visibleRect.y));
				visibleRect.add(new Point((int) x2, visibleRect.y));
			}
		}

		Color oldColor = g.getColor();
		g.setColor(BorderUtils.getBackgroundColor());
		g.fill(visibleRect);
		g.setColor(oldColor);
		for (int row = firstRow; row <= lastRow; row++) {
			// Each row paints on its own copy, disposed in finally, so the font, clip and paint it
			// sets don't leak into later rows.
			Graphics2D rowGraphics = (Graphics2D) g.create();
			try {
				paintRow(row, visibleRect, rowGraphics);
			} finally {
				rowGraphics.dispose();
			}
		}
	}

	private Rectangle getVisibleRect(Graphics2D g) {
		// Prefers the rectangle from the rendering hint, shifted by the translation divided by the
		// scale; without it, falls back to the clip bounds, which are already in translated space.
		Rectangle rectangle = (Rectangle) g.getRenderingHint(RenderContext.VISIBLE_RECT);
		if (rectangle != null) {
			AffineTransform at = g.getTransform();
			return new Rectangle(
					(int) (rectangle.getX() - at.getTranslateX() / at.getScaleX()),
					(int) (rectangle.getY() - at.getTranslateY() / at.getScaleY()),
					(int) rectangle.getWidth(), (int) rectangle.getHeight());
		} else {
			return g.getClipBounds();
		}
	}

	/**
	 * Passing no Graphics skips culling and drawing, so only the rectangle is filled; y is in
	 * graph space, without margin or scroll.
	 */
	public Rectangle2D.Float getNodeBounds(int row, F flameNode) {
		int y = row * ROW_HEIGHT;
		Rectangle2D.Float rectangle = new Rectangle2D.Float();
		paintNode(flameNode, y, rectangle, getGraphWidth(), 0, 0, 0, null, -1);
		return rectangle;
	}

	private void paintRow(int row, Rectangle visibleRect, Graphics2D g) {
		setupFont(g);
		// Text is drawn at y + 16 - (1 + descent), so descenders stay inside the 15-pixel box.
		int yOffset = BORDER_WIDTH + g.getFontMetrics().getDescent() - 1;
		int graphWidth = getGraphWidth();
		int y = row * ROW_HEIGHT;
		Rectangle2D.Float rectangle = new Rectangle2D.Float();
		FlameRow flameRow = model.getRow(row);
		double startX = 1.0 * visibleRect.x / graphWidth;
		// Holds the visible width as a fraction, so paintNode treats startX + endX as the right
		// edge.
		double endX = 1.0 * visibleRect.width / graphWidth;
		List<FlameNode> deferredNodes = null;
		// Holds the pixel x of the last one-pixel node drawn, or -1, so that one-pixel nodes
		// stacked on the same pixel are drawn once.
		int skipRangeEdge = -1;
		for (FlameNode flameNode : flameRow.getNodes()) {
			// Nodes with an outline colour are painted after the others, so later neighbours
			// cannot cover their outlines.
			boolean deferred = ((FlameGraphModel) model).getOutlineColor(flameNode) != null;
			if (deferred) {
				if (deferredNodes == null) {
					deferredNodes = new ArrayList<>();
				}
				deferredNodes.add(flameNode);
			} else {
				skipRangeEdge = paintNode((F) flameNode, y, rectangle, graphWidth, yOffset, startX, endX, g, skipRangeEdge);
			}
		}
		if (deferredNodes != null) {
			for (FlameNode deferredNode : deferredNodes) {
				skipRangeEdge = paintNode((F) deferredNode, y, rectangle, graphWidth, yOffset, startX, endX, g, skipRangeEdge);
			}
		}
		FlameController.Entry2 painterEntry = model.getSelectedEntry();
		boolean paintSelection = painterEntry != null && painterEntry.row == row;
		if (paintSelection) {
			Rectangle2D.Double oval = new Rectangle2D.Double(0, y, graphWidth, ROW_HEIGHT);

			// draw background selection at the node
			FlameNode flameNode = painterEntry.node;
			FlameNode parentFlameNode = model.getRoot();

			float minimumWidth = 1e-6f;
			float minimumVisibleWidth = 0.01f; // 1% of the block width

			float x = flameNode.getRelativeStart(parentFlameNode);
			// Keeps the width at least 1e-6 (less if that would pass 1), so the stops stay apart
			// for tiny nodes.
			float width = Math.max(Math.min(minimumWidth, 1.0f - x), flameNode.getRelativeWidth(parentFlameNode));
			float centerX = x + width;
			float centerWidth = width * minimumVisibleWidth;

			float pointX = 1;
			float pointWidth = 1.0f * HIGHLIGHT_MARGIN / getGraphWidth();

			// The band is clear 30 pixels before the start (not below 0), solid from 1% inside the
			// start to 1% inside the end, and clear 30 pixels past the end (not above 1). For
			// start 0.2 and width 0.1 on 1000 pixels, the stops are 0.17, 0.201, 0.299 and 0.33.
			float point1 = Math.max(0, x - pointWidth);
			float point2 = x + centerWidth;
			float point3 = centerX - centerWidth;
			float point4 = Math.min(pointX, centerX + pointWidth);

			float[] fractions = {
					point1, point2, point3, point4
			};

			// If the band is wholly outside the visible range, nothing more is drawn for the
			// selection, including the repaint below.
			if (!(point1 >= startX + endX || point4 <= startX)) {
				g.setPaint(new LinearGradientPaint(0, 0, graphWidth, 0, fractions, GRADIENT_COLORS));
				g.fill(oval);
			} else {
				return;
			}

			// Repaints the selected node over the band so that the highlight does not tint it.
			paintNode((F) flameNode, y, rectangle, graphWidth, yOffset, startX, endX, g, skipRangeEdge);
		}
	}

	private void setupFont(Graphics2D g) {
		int size = 12;
		Font font = g.getFont();
		// The font is derived only when its size is not 12, so a 12-point font keeps its style.
		if (font.getSize() != size) {
			g.setFont(font.deriveFont(Font.PLAIN, size));
		}
	}

	/**
	 * Writes the node's pixel box into the caller's reused rectangle and paints it when g is
	 * non-null. Returns the pixel x for a one-pixel node, -1 for a wider node, or 0 when the node
	 * is culled.
	 */
	protected int paintNode(F flameNode, int y, Rectangle2D.Float rectangle, int width, int yOffset,
							double startX, double endX, @Nullable Graphics2D g, int skipRangeEdge) {
		FlameNode parentFlameNode = model.getRoot();
		float x = flameNode.getRelativeStart(parentFlameNode);
		float nodeWidth = flameNode.getRelativeWidth(parentFlameNode);
		if (g != null) {
			if (x > startX + endX || startX > x + nodeWidth) {
				return 0;
			}
		}
		// The width in pixels minus 2 for the border gap, at least 1: a relative width of 0.1 on
		// 1000 pixels gives 98.
		nodeWidth = Math.max(1, nodeWidth * width - 2 * (BORDER_WIDTH - 1));
		x = x * width;

		// A height of 15 leaves a one-pixel gap between rows.
		rectangle.setRect(x, y, nodeWidth, ROW_HEIGHT - 1);

		// A one-pixel node on the same pixel as the previous one is not drawn again, though the
		// rectangle is still set.
		if (nodeWidth == 1 && (int) x == skipRangeEdge) {
			return skipRangeEdge;
		}

		if (g != null) {
			Color nodeColor = model.getNodeColor(flameNode);
			g.setColor(nodeColor);
			g.fill(rectangle);

			Shape oldClip = g.getClip();

			g.setClip(rectangle);
			// Only nodes wider than 10 pixels get a name, and the clip keeps long names within the
			// node.
			if (nodeWidth > 10) {
				g.setColor(model.getTextColor(nodeColor));
				g.drawString(flameNode.getName(), x + 2 * (BORDER_WIDTH - 1), y + ROW_HEIGHT - yOffset);
			}
			g.setClip(oldClip);

			Color hoveredColor = model.getOutlineColor(flameNode);
			if (hoveredColor != null) {
				g.setColor(hoveredColor);
				// Shrinks the box by 2 and shifts it by 1, so the outline stays inside the filled
				// area.
				rectangle.width -= BORDER_WIDTH;
				rectangle.height -= BORDER_WIDTH;
				rectangle.x += BORDER_WIDTH - 1;
				rectangle.y += BORDER_WIDTH - 1;
				g.draw(rectangle);
			}
		}

		if (nodeWidth == 1) {
			return (int) x;
		}
		return -1;
	}

	@Override
	protected void handleClick(Point p) {
		super.handleClick(p);
		model.handleClick(p);
	}

	protected boolean isToolbarVisible() {
		return true;
	}

	@Override
	protected void populateToolBar(Box toolBar) {
		if (isToolbarVisible()) {
			JButton button = model.getPreviousRootAction().createToolBarButton(false);
			toolBar.add(button);
			toolBar.add(model.getResetRootAction().createToolBarButton(false));
			// The strut follows the previous-root button's visibility, so the gap goes away with
			// the button.
			toolBar.add(BorderUtils.bindVisibility(Box.createHorizontalStrut(PADDING/2), button));
		}
		toolBar.add(model.getColorizeAction().createToolBarButton(false));
		toolBar.add(Box.createHorizontalStrut(PADDING/2));

		if (hasZoomControls()) {
			toolBar.add(getZoomComponent());
			toolBar.add(BorderUtils.bindVisibility(Box.createHorizontalStrut(PADDING/2), getZoomComponent()));
			toolBar.add(getZoomInButton());
			toolBar.add(getZoomOutButton());
		}
	}
}
