// Stands in for com.jidesoft.grid.TreeExpandablePanel of the commercial JIDE Grids (not served): wraps the
// renderer component of a tree table's tree column, indented by level, with the expand/collapse handle.
package com.jidesoft.grid;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.UIManager;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;

public class TreeExpandablePanel extends JPanel {
    public static final int HANDLE_WIDTH = 16;

    protected TreeTable _table;
    protected Row _node;
    protected boolean _showRootHandles;
    protected boolean _expanded;
    protected boolean _hasChildren;

    public TreeExpandablePanel(TreeTable table) {
        super(new BorderLayout());
        _table = table;
    }

    /** Configures the panel for a row and puts the renderer component in it. */
    public void setup(Row node, Component rendererComponent) {
        _node = node;
        _showRootHandles = _table.getShowsRootHandles();
        _expanded = node instanceof Expandable e && e.isExpanded();
        _hasChildren = node instanceof Expandable e && e.isExpandable() && e.hasChildren();
        removeAll();
        add(rendererComponent, BorderLayout.CENTER);
        setBackground(rendererComponent.getBackground());
        setOpaque(rendererComponent.isOpaque());
        setBorder(javax.swing.BorderFactory.createEmptyBorder(0, getHandleIndent(), 0, 0));
    }

    /** Pixels left of the renderer component: the level's indent plus the room of the handle. */
    public int getHandleIndent() {
        int indent = _node == null ? 0 : _node.getLevel() * _table.getIndent();
        if (_showRootHandles) {
            indent += HANDLE_WIDTH;
        }
        return indent;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int x = getHandleIndent() - HANDLE_WIDTH;
        if (_hasChildren && x >= 0) {
            Icon icon = UIManager.getIcon(_expanded ? "Tree.expandedIcon" : "Tree.collapsedIcon");
            if (icon != null) {
                icon.paintIcon(this, g, x + (HANDLE_WIDTH - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
            }
        }
    }
}
