package com.welneria.internal.gui.tree;

import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * any generic considerations for applying to tree controls go here.
 */
public class CheckBoxTree extends ExtendedTree
{
    private CheckTreeCellRenderer renderer;

    private boolean cascadeSelection = false;
    private boolean selectionEnabled = true;
    private boolean toggleSuppressed = false;

    public CheckBoxTree(TreeModel model)
    {
        // The tree starts with no model. The real model is set at the end of the constructor.
        super(null);

        renderer = createRenderer();
        setCellRenderer(renderer);

        // Inserted at index 0 so this handler sees mouse events before the tree's own listeners
        // and can consume clicks on the check box.
        JideSwingUtilities.insertMouseListener(this, new MouseHandler(), 0);

        // With single selection, getSelectionPath is the only selected path.
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        setShowsRootHandles(shouldShowRootHandles());
        setRootVisible(shouldShowRoot());

        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                handleKeyPress(e);
            }
        });

        // Registration makes the tooltip manager ask getToolTipText(MouseEvent) for each position.
        ToolTipManager.sharedInstance().registerComponent(this);
        // actual model set must be performed after decoration is inserted into
        // the tree supporting the decoration.
        setModel(model);   // decorated model set
    }

    protected CheckTreeCellRenderer getRenderer()
    {
        return renderer;
    }

    /**
     * handle any potential tree-specific keystroke handlers
     * @param e - the original event
     */
    protected void handleKeyPress(KeyEvent e)
    {
        switch (e.getKeyCode())
        {
            case KeyEvent.VK_SPACE:
                if (selectionEnabled)
                {
                    // Space toggles the selected node's check box. With no selection, nothing
                    // happens.
                    toggleSelection(getSelectionPath());
                }
                break;
        }
    }

    private void toggleSelection(TreePath path)
    {
        // A path count of 1 is the root alone, which never toggles. The last component must be a
        // CheckableNode.
        if (path != null && path.getPathCount()>1) {
            CheckableNode node = (CheckableNode) path.getLastPathComponent();
            if (node.isShowCheckBox()) {
                boolean defaultValue = !node.isSelected();
                // With cascading on, the node chooses the value and children receive it. Otherwise
                // the node alone is flipped.
                boolean newVal = cascadeSelection ?
                        node.getToggleSelectedValue() :
                        defaultValue;
                node.setSelected(newVal, cascadeSelection);
            }
        }
    }

    protected boolean shouldShowRoot()
    {
        return true;
    }

    protected boolean shouldShowRootHandles()
    {
        return true;
    }

    protected CheckTreeCellRenderer createRenderer()
    {
        return new CheckTreeCellRenderer(this);
    }

    /**
     * check a parent, then check all kids too
     * @return {@code true} or {@code false}
     * @see #setCascadeSelection(boolean)
     */
    public boolean isCascadeSelection()
    {
        return cascadeSelection;
    }

    /**
     * check a parent, then check all kids too
     * @param value -
     * @see #isCascadeSelection()
     */
    public void setCascadeSelection(boolean value)
    {
        cascadeSelection = value;
    }

    /**
     * @return {@code true} or {@code false}
     * @see #setToggleSuppressed(boolean)
     */
    public boolean isToggleSuppressed()
    {
        return toggleSuppressed;
    }

    public void setToggleSuppressed(boolean value)
    {
        toggleSuppressed = value;
    }

    public void setSelectionEnabled(boolean value)
    {
        // Also hides or shows the check boxes in the renderer.
        selectionEnabled = value;
        renderer.setShowCheckBoxes(value);
    }

    /**
     * Toggles the check box of the node in the given row instead of changing the tree selection.
     *
     * @param row the row being toggled
     * @see javax.swing.JTree#removeSelectionRow
     */
    @Override
    public void removeSelectionRow(int row)
    {
        if (!selectionEnabled)
        {
            return; // prevent changes.
        }

        // row must be a valid row. getPathForRow returns null otherwise.
        Object node = getPathForRow(row).getLastPathComponent();
        if (node instanceof CheckableNode)
        {
            CheckableNode checkableNode = (CheckableNode) node;
            boolean selected = checkableNode.isSelected();
            checkableNode.setSelected(!selected, cascadeSelection);
        }
    }

    /**
     * Use the tooltip of the renderer under the mouse cursor
     * (if tooltip defined).
     *
     * @param e mouse event causing call to this method
     * @return tooltip text or {@code null}
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        if (e != null) {
            Point p = getRowLocalPoint(e);
            if (p != null) {
                return renderer.getToolTipAt(p);
            }
        }
        return null;
    }

    private Point getRowLocalPoint(MouseEvent e) {
        final TreePath path = this.getPathForLocation(e.getX(), e.getY());
        if (path == null) {
            return null;
        }
        // Converts the mouse point to row-local coordinates. With the row at (20, 40) and the
        // mouse at (35, 48), the result is (15, 8). The renderer is then configured and laid out
        // for that row's value so getToolTipAt can hit-test its parts.
        Rectangle r = getRowBounds(getRowForLocation(e.getX(), e.getY()));
        Point newPoint = e.getPoint();
        newPoint.translate(-r.x, -r.y);
        Object value = path.getLastPathComponent();
        // query the renderer for the tool tip at this location.
        // NOTE: only works if there is participation in whatever rendering process is going on
        renderer.getTreeCellRendererComponent(this, value, false, false, true, 0, false);
        renderer.setSize(renderer.getPreferredSize());
        renderer.doLayout();
        return newPoint;
    }

    /**
     * looks up a node of this tree that is equivalent to the given node, say from some previous model.
     *
     * @param item the item to locate in the tree
     * @return the located item.  null if not located
     * @see CheckableNode#isEquivalentForRefresh(CheckableNode)
     */
    public CheckableNode findEquivalent(CheckableNode item)
    {
        // Depth-first order visits children before parents, so the deepest match wins over an
        // equivalent ancestor. The root itself is checked last.
        Enumeration iter = ((DefaultMutableTreeNode)getModel().getRoot()).depthFirstEnumeration();
        while (iter.hasMoreElements())
        {
            TreeNode checkableNode = (TreeNode)iter.nextElement();
            if ((checkableNode instanceof CheckableNode) && ((CheckableNode)checkableNode).isEquivalentForRefresh(item))
            {
                return (CheckableNode)checkableNode;
            }
        }
        return null;
    }

    private class MouseHandler extends MouseAdapter
    {
        /**
         * -1 means no toggle click count has been saved yet.
         */
        private int savedToggleCount = -1;

        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.isConsumed())
            {
                return;
            }

            // A click on the check box only suspends click-to-expand. The toggle itself happens on
            // press.
            beginToggleClick(e);
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            if (e.isConsumed() || !selectionEnabled)
            {
                // no toggling while selection is disabled
                return;
            }

            // A press on the check box toggles it, takes focus and consumes the event so the tree
            // neither moves its selection nor expands the node.
            TreePath path = beginToggleClick(e);
            if (path != null)
            {
                toggleSelection(path);

                // give the tree the focus
                Object source = e.getSource();
                if (source instanceof JTree)
                {
                    JTree parent = (JTree)source;
                    if (!parent.hasFocus() && parent.isFocusable() && parent.isRequestFocusEnabled())
                    {
                        parent.requestFocusInWindow();
                    }
                }
                e.consume();

            }
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            if (!e.isConsumed())
            {
                TreePath path = beginToggleClick(e);
                if (path != null)
                {
                    e.consume();
                }

                // Restores the click-to-expand count saved when the toggle click began.
                if (savedToggleCount != -1)
                {
                    setToggleClickCount(savedToggleCount);
                }
            }
        }

        private TreePath beginToggleClick(MouseEvent e)
        {
            TreePath path = getTogglePath(e);
            if (path != null)
            {
                // Setting the count to -1 turns off click-to-expand while the check box is
                // clicked, so fast repeated clicks do not expand or collapse the node. Skipping an
                // existing -1 keeps a real saved count from being overwritten.
                int old = getToggleClickCount();
                if (old != -1)
                {
                    savedToggleCount = old;
                    setToggleClickCount(-1);
                }
            }
            return path;
        }

        /**
         * @param e - the triggering mouse event
         * @return - the path under the mouse event, or null if not on the toggle area
         */
        private TreePath getTogglePath(MouseEvent e)
        {
            // Only the left button counts, and only while selection is enabled.
            if (SwingUtilities.isLeftMouseButton(e) && selectionEnabled)
            {
                TreePath path = CheckBoxTree.this.getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return null;
                }
                if (isOnToggleArea(e, path)) {
                    return path;
                }
            }

            return null;
        }

        private boolean isOnToggleArea(MouseEvent e, TreePath path) {
            Rectangle pathBounds = CheckBoxTree.this.getPathBounds(path);
            // Check for click in checkBox
            if (pathBounds == null) {
                return false;
            }

            // check toggle area only
            if (CheckBoxTree.this.getComponentOrientation().isLeftToRight()) {
                // The check box takes the first CHECK_BOX_WIDTH pixels at the row's leading edge,
                // which is the right end in right-to-left layouts.
                return e.getX() < pathBounds.x + ButtonSizes.CHECK_BOX_WIDTH;
            }
            else {
                return e.getX() > pathBounds.x + pathBounds.width - ButtonSizes.CHECK_BOX_WIDTH;
            }
        }
    }
}
