// Stands in for com.jidesoft.grid.DefaultExpandableRow of the commercial JIDE Grids (not served): a row with a
// child list. Changes of children or expansion are passed to the TreeTableModel that holds the root.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.util.ArrayList;
import java.util.List;

public class DefaultExpandableRow implements ExpandableRow {
    private Expandable parent;
    private List<Object> children;
    private boolean expanded;
    private boolean expandable = true;

    public Object getValueAt(int columnIndex) {
        return null;
    }

    public void setValueAt(Object value, int columnIndex) {
    }

    public boolean isCellEditable(int columnIndex) {
        return false;
    }

    public Class<?> getCellClassAt(int columnIndex) {
        return null;
    }

    public ConverterContext getConverterContextAt(int columnIndex) {
        return null;
    }

    public EditorContext getEditorContextAt(int columnIndex) {
        return null;
    }

    public Expandable getParent() {
        return parent;
    }

    public void setParent(Expandable parent) {
        this.parent = parent;
    }

    /** The child of the same parent before this one, or null. */
    public Object getPreviousSibling() {
        if (parent == null) {
            return null;
        }
        List<?> siblings = parent.getChildren();
        int index = siblings.indexOf(this);
        return index > 0 ? siblings.get(index - 1) : null;
    }

    /** The child of the same parent after this one, or null. */
    public Object getNextSibling() {
        if (parent == null) {
            return null;
        }
        List<?> siblings = parent.getChildren();
        int index = siblings.indexOf(this);
        return index >= 0 && index < siblings.size() - 1 ? siblings.get(index + 1) : null;
    }

    public int getLevel() {
        int level = 0;
        for (Expandable p = parent; p != null && !(p instanceof RootExpandableRow); p = p.getParent()) {
            level++;
        }
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        if (this.expanded != expanded) {
            this.expanded = expanded;
            structureChanged();
        }
    }

    /** Sets the flag without refreshing the model; the caller refreshes once. */
    void setExpandedSilently(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    @SuppressWarnings("rawtypes")
    public List getChildren() {
        return children;
    }

    @SuppressWarnings("unchecked")
    public void setChildren(List<?> children) {
        this.children = children == null ? null : new ArrayList<>(children);
        if (children != null) {
            for (Object child : children) {
                adopt(child);
            }
        }
        structureChanged();
    }

    public int getChildrenCount() {
        return children == null ? 0 : children.size();
    }

    public Object getChildAt(int index) {
        return children == null || index < 0 || index >= children.size() ? null : children.get(index);
    }

    public int getChildIndex(Object child) {
        return children == null ? -1 : children.indexOf(child);
    }

    public Object addChild(Object child) {
        return addChild(getChildrenCount(), child);
    }

    public Object addChild(int index, Object child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(Math.max(0, Math.min(index, children.size())), child);
        adopt(child);
        structureChanged();
        return child;
    }

    public boolean addChildren(List<?> rows) {
        return addChildren(-1, rows);
    }

    /** Inserts the rows at the index (-1: at the end). */
    public boolean addChildren(int index, List<?> rows) {
        if (children == null) {
            children = new ArrayList<>();
        }
        int at = index < 0 || index > children.size() ? children.size() : index;
        for (Object child : rows) {
            children.add(at++, child);
            adopt(child);
        }
        structureChanged();
        return true;
    }

    public boolean removeChild(Object child) {
        boolean removed = children != null && children.remove(child);
        if (removed) {
            if (child instanceof Row row) {
                row.setParent(null);
            }
            structureChanged();
        }
        return removed;
    }

    public void removeAllChildren() {
        if (children != null) {
            for (Object child : children) {
                if (child instanceof Row row) {
                    row.setParent(null);
                }
            }
            children.clear();
            structureChanged();
        }
    }

    public void moveUpChild(Object child) {
        int index = getChildIndex(child);
        if (index > 0) {
            children.remove(index);
            children.add(index - 1, child);
            structureChanged();
        }
    }

    public void moveDownChild(Object child) {
        int index = getChildIndex(child);
        if (index >= 0 && index < children.size() - 1) {
            children.remove(index);
            children.add(index + 1, child);
            structureChanged();
        }
    }

    public void cellUpdated(int columnIndex) {
        TreeTableModel<?> model = getTreeTableModel();
        if (model != null) {
            int row = model.getRowIndex(this);
            if (row >= 0) {
                model.fireTableCellUpdated(row, columnIndex);
            }
        }
    }

    public void rowUpdated() {
        TreeTableModel<?> model = getTreeTableModel();
        if (model != null) {
            int row = model.getRowIndex(this);
            if (row >= 0) {
                model.fireTableRowsUpdated(row, row);
            }
        }
    }

    public TreeTableModel<?> getTreeTableModel() {
        Expandable e = this;
        while (e.getParent() != null) {
            e = e.getParent();
        }
        return e instanceof RootExpandableRow root ? root.getModel() : null;
    }

    private void adopt(Object child) {
        if (child instanceof Row row) {
            row.setParent(this);
        }
    }

    protected void structureChanged() {
        TreeTableModel<?> model = getTreeTableModel();
        if (model != null) {
            model.refresh();
        }
    }
}
