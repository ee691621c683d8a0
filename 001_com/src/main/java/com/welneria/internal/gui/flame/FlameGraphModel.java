/*
 * Holds the display state of a flame graph around a FlameController whose change callback rebuilds
 * the rows, clears the selection, updates the visibility of the previous-root and reset-root
 * buttons and repaints the view. Rows are built breadth-first from the current root, so row N
 * holds every node N levels below it. Colors come from the controller's colorizations, with a
 * fallback derived from the node's name. A tool-tip popup shows node details until a scroll, a
 * click or the next details request hides it. Repaints and details need a view set through
 * setView.
 */
package com.welneria.internal.gui.flame;

import com.welneria.internal.gui.flame.action.ColorizeGraphAction;
import com.welneria.internal.gui.flame.action.PreviousRootAction;
import com.welneria.internal.gui.flame.action.ResetRootAction;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * The data behind a flame graph panel: the rows of nodes below the current root, the selected
 * entry, colors and the root actions.
 */
public class FlameGraphModel<F extends FlameNode> {
    /**
     * Created with rootChanged as its callback, so every root or colorization change made through
     * the controller flows back into this model.
     */
    private final FlameController<F> controller;
    private final List<FlameRow> rows = new ArrayList<>();
    private final PreviousRootAction previousRootAction;
    private final ResetRootAction resetRootAction;
    private final ColorizeGraphAction colorizeAction;
    /**
     * Null until setView; each use checks for null, so the model works without a view.
     */
    private JComponent view;
    private FlameController.Entry2<F> selectedEntry;
    /**
     * At most one details popup is open, because hideDetails runs before a new one is shown.
     */
    private Popup detailsPopup;

    public FlameGraphModel(F root, Window owner) {
        controller = new FlameController<>(root, owner, this::rootChanged);
        previousRootAction = new PreviousRootAction(controller);
        resetRootAction = new ResetRootAction(controller);
        colorizeAction = new ColorizeGraphAction(controller);
        buildRows();
    }

    public FlameController<F> getController() {
        return controller;
    }

    /** The component to repaint after changes. */
    public void setView(JComponent view) {
        this.view = view;
    }

    private void rootChanged() {
        // The selected entry belongs to the old layout and may not be in the new rows, so it is
        // dropped.
        selectedEntry = null;
        buildRows();
        previousRootAction.setButtonVisible(controller.hasPreviousRoot());
        // The reset button shows only when the current root has a parent, that is, when it is not
        // the top of its tree.
        resetRootAction.setButtonVisible(controller.getRoot() != null && controller.getRoot().getParent() != null);
        if (view != null) {
            view.repaint();
        }
    }

    /**
     * Each pass turns the current level into one FlameRow and gathers all of its children for the
     * next pass. For example, a root with children A and B, where A has child C, gives the rows
     * [root], [A, B], [C]. A null root gives no rows.
     */
    private void buildRows() {
        rows.clear();
        List<FlameNode> level = new ArrayList<>();
        if (controller.getRoot() != null) {
            level.add(controller.getRoot());
        }
        while (!level.isEmpty()) {
            FlameRow row = new FlameRow();
            List<FlameNode> next = new ArrayList<>();
            for (FlameNode node : level) {
                row.add(node);
                next.addAll(node.getChildren());
            }
            rows.add(row);
            level = next;
        }
    }

    public F getRoot() {
        return controller.getRoot();
    }

    public List<FlameRow> getRows() {
        return rows;
    }

    public FlameRow getRow(int row) {
        return rows.get(row);
    }

    public boolean hasData() {
        // A root with value zero counts as empty; FlameNode also returns zero relative sizes for
        // such a root.
        return getRoot() != null && getRoot().getValue() > 0;
    }

    public FlameController.Entry2<F> getSelectedEntry() {
        return selectedEntry;
    }

    /**
     * Only stores the entry; the outlines change on screen after selectionChanged repaints the
     * view.
     */
    public void setSelectedEntry(FlameController.Entry2<F> selectedEntry) {
        this.selectedEntry = selectedEntry;
    }

    public void selectionChanged() {
        if (view != null) {
            view.repaint();
        }
    }

    public void onScrolled() {
        hideDetails();
    }

    /**
     * The point is not used, and a click only closes the details popup.
     */
    public void handleClick(Point p) {
        hideDetails();
    }

    /** Shows name, value and share of the node next to the point (in view coordinates). */
    public void showDetails(FlameNode node, Point p) {
        hideDetails();
        // No popup appears without a showing view, which the screen-coordinate conversion needs,
        // or without a root to measure the share against.
        if (view == null || !view.isShowing() || getRoot() == null) {
            return;
        }
        JToolTip tip = view.createToolTip();
        tip.setTipText("<html><b>" + node.getName() + "</b><br>" + node.getValue() + " ("
                + Math.round(node.getRelativeWidth(getRoot()) * 1000) / 10.0 + " %)</html>");
        Point screen = new Point(p);
        // The popup is placed in screen coordinates, so the point is converted from the view
        // first.
        SwingUtilities.convertPointToScreen(screen, view);
        detailsPopup = PopupFactory.getSharedInstance().getPopup(view, tip, screen.x, screen.y);
        detailsPopup.show();
    }

    private void hideDetails() {
        if (detailsPopup != null) {
            detailsPopup.hide();
            detailsPopup = null;
        }
    }

    /** The colorization color, else a warm color that depends on the name. */
    public Color getNodeColor(FlameNode node) {
        Colorization colorization = controller.findColorization(node);
        if (colorization != null) {
            return colorization.getColor();
        }
        // The name's hash is split into three channel offsets, so equal names always get the same
        // color. For example, hash 12345 gives red 205 + 45 = 250, green 80 + 246 % 120 = 86 and
        // blue 40 + 2 % 40 = 42.
        int hash = Math.abs(node.getName() == null ? 0 : node.getName().hashCode());
        return new Color(205 + hash % 50, 80 + (hash / 50) % 120, 40 + (hash / 6000) % 40);
    }

    public Color getTextColor(Color background) {
        // This weighted sum approximates perceived brightness. For the color 250, 86, 42 it is
        // about 74.8 + 50.5 + 4.8 = 130, which is not above 140, so the text is white.
        double luminance = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
        return luminance > 140 ? Color.BLACK : Color.WHITE;
    }

    /** Nodes with the selected node's name are outlined. */
    public Color getOutlineColor(FlameNode node) {
        // The selected node itself is not outlined, and nodes with null names never match.
        return selectedEntry != null && node != selectedEntry.node && node.getName() != null
                && node.getName().equals(selectedEntry.node.getName()) ? Color.DARK_GRAY : null;
    }

    public PreviousRootAction getPreviousRootAction() {
        return previousRootAction;
    }

    public ResetRootAction getResetRootAction() {
        return resetRootAction;
    }

    public ColorizeGraphAction getColorizeAction() {
        return colorizeAction;
    }
}
