// Stands in for com.jidesoft.grid.TreeTable of the commercial JIDE Grids (not served): a JTable over a
// TreeTableModel whose tree column shows indentation and expand/collapse handles. Cell styles of a
// StyleModel are applied to the renderers.
package com.jidesoft.grid;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a JTable over a TreeTableModel into a tree: cells of the expandable column are wrapped in
 * an indented panel with a handle, and a press on the handle, or a double click on a non-editable
 * cell, toggles the row. Expanding or collapsing a row keeps the selected row objects selected and
 * then notifies the tree expansion listeners. Editors and renderers are chosen from the cell class
 * the model reports, with primitives boxed, through CellEditorManager and a converter renderer
 * before JTable's defaults. A StyleModel's cell style is applied after rendering.
 */
public class TreeTable extends JTable {
    private int expandableColumn;
    private boolean showsRootHandles = true;
    private int indent = 10;
    private boolean selectRowWhenToggling;
    private boolean doubleClickEnabled = true;
    private boolean alwaysRequestFocusForEditor;
    private TableCellRenderer treeRenderer;
    private final ContextSensitiveCellRenderer converterRenderer = new ContextSensitiveCellRenderer();
    private TreeCellRenderer treeCellRenderer;
    private javax.swing.JTree rendererTree;
    private boolean selectionRestricted;
    private boolean selectionChangeSuppressed;
    private boolean selectionAdditionSuppressed;

    public TreeTable() {
    }

    public TreeTable(TableModel model) {
        super(model);
    }

    /** A tree table whose tree column is drawn by a JTree renderer (unless createColumnRenderer gives one). */
    public TreeTable(TableModel model, TreeCellRenderer treeCellRenderer) {
        super(model);
        this.treeCellRenderer = treeCellRenderer;
        TableCellRenderer columnRenderer = createColumnRenderer();
        if (columnRenderer != null && expandableColumn < getColumnCount()) {
            getColumnModel().getColumn(convertColumnIndexToView(expandableColumn)).setCellRenderer(columnRenderer);
        }
    }

    /** The renderer of the tree column; null leaves the column's default. */
    protected TableCellRenderer createColumnRenderer() {
        return null;
    }

    public TreeCellRenderer getTreeCellRenderer() { return treeCellRenderer; }
    public void setTreeCellRenderer(TreeCellRenderer renderer) { treeCellRenderer = renderer; repaint(); }
    public boolean isSelectionRestricted() { return selectionRestricted; }
    public void setSelectionRestricted(boolean restricted) { selectionRestricted = restricted; }
    public boolean isSelectionChangeSuppressed() { return selectionChangeSuppressed; }
    public void setSelectionChangeSuppressed(boolean suppressed) { selectionChangeSuppressed = suppressed; }
    public boolean isSelectionAdditionSuppressed() { return selectionAdditionSuppressed; }
    public void setSelectionAdditionSuppressed(boolean suppressed) { selectionAdditionSuppressed = suppressed; }

    /** The part of a cell an editor covers: in the tree column, right of the indent and handle. */
    public Rectangle getEditorCellRect(int row, int column) {
        Rectangle rect = getCellRect(row, column, false);
        Row node = getRowAt(row);
        if (isTreeColumn(column) && node != null) {
            TreeExpandablePanel panel = treeRenderer().getPanel(this);
            panel._node = node;
            panel._showRootHandles = showsRootHandles;
            int indent = panel.getHandleIndent();
            rect.x += indent;
            rect.width = Math.max(0, rect.width - indent);
        }
        return rect;
    }

    public TreeTableModel<?> getTreeTableModel() {
        return getModel() instanceof TreeTableModel<?> m ? m : null;
    }

    public Row getRowAt(int viewRow) {
        TreeTableModel<?> model = getTreeTableModel();
        if (model == null || viewRow < 0 || viewRow >= getRowCount()) {
            return null;
        }
        return model.getRowAt(convertRowIndexToModel(viewRow));
    }

    /** Selects the row and scrolls it into view; a row that isn't shown clears the selection. */
    public void setSelectedRow(Row row) {
        int index = getRowIndex(row);
        if (index < 0) {
            clearSelection();
        } else {
            setRowSelectionInterval(index, index);
            scrollRectToVisible(getCellRect(index, 0, true));
        }
    }

    public int getRowIndex(Row row) {
        TreeTableModel<?> model = getTreeTableModel();
        int index = model == null ? -1 : model.getRowIndex(row);
        return index < 0 ? -1 : convertRowIndexToView(index);
    }

    public int getExpandableColumn() { return expandableColumn; }
    public void setExpandableColumn(int column) { expandableColumn = column; repaint(); }
    public boolean getShowsRootHandles() { return showsRootHandles; }
    public boolean isShowsRootHandles() { return showsRootHandles; }
    public void setShowsRootHandles(boolean show) { showsRootHandles = show; repaint(); }
    public int getIndent() { return indent; }
    public void setIndent(int indent) { this.indent = indent; repaint(); }
    public boolean isSelectRowWhenToggling() { return selectRowWhenToggling; }
    public void setSelectRowWhenToggling(boolean select) { selectRowWhenToggling = select; }
    public boolean isDoubleClickEnabled() { return doubleClickEnabled; }
    public void setDoubleClickEnabled(boolean enabled) { doubleClickEnabled = enabled; }
    public boolean isAlwaysRequestFocusForEditor() { return alwaysRequestFocusForEditor; }
    public void setAlwaysRequestFocusForEditor(boolean request) { alwaysRequestFocusForEditor = request; }

    public void addTreeExpansionListener(TreeExpansionListener l) {
        listenerList.add(TreeExpansionListener.class, l);
    }

    public void removeTreeExpansionListener(TreeExpansionListener l) {
        listenerList.remove(TreeExpansionListener.class, l);
    }

    /** Expands or collapses a row, keeping the selected rows selected. */
    public void expandRow(Row row, boolean expand) {
        if (!(row instanceof Expandable e) || e.isExpanded() == expand) {
            return;
        }
        List<Row> selected = getSelectedRowObjects();
        e.setExpanded(expand);
        restoreSelection(selected);
        TreeExpansionEvent event = new TreeExpansionEvent(this, new TreePath(row));
        for (TreeExpansionListener l : listenerList.getListeners(TreeExpansionListener.class)) {
            if (expand) {
                l.treeExpanded(event);
            } else {
                l.treeCollapsed(event);
            }
        }
    }

    public void expandRow(int viewRow, boolean expand) {
        expandRow(getRowAt(viewRow), expand);
    }

    public void expandRow(int viewRow) {
        expandRow(getRowAt(viewRow), true);
    }

    public void collapseRow(int viewRow) {
        expandRow(getRowAt(viewRow), false);
    }

    /** Toggles an expandable row with children; true if something was toggled. */
    public boolean toggleRow(Row row) {
        if (row instanceof Expandable e && e.isExpandable() && e.hasChildren()) {
            if (selectRowWhenToggling) {
                int index = getRowIndex(row);
                if (index >= 0) {
                    changeSelection(index, Math.max(getSelectedColumn(), 0), false, false);
                }
            }
            expandRow(row, !e.isExpanded());
            return true;
        }
        return false;
    }

    public void expandAll() {
        setAllExpanded(true);
    }

    public void collapseAll() {
        setAllExpanded(false);
    }

    private void setAllExpanded(boolean expand) {
        TreeTableModel<?> model = getTreeTableModel();
        if (model != null) {
            List<Row> selected = getSelectedRowObjects();
            setExpanded(model.getRoot(), expand);
            model.refresh();
            restoreSelection(selected);
        }
    }

    private static void setExpanded(Expandable parent, boolean expand) {
        List<?> children = parent.getChildren();
        if (children != null) {
            for (Object child : children) {
                if (child instanceof DefaultExpandableRow row) {
                    setExpanded(row, expand);
                    if (row.hasChildren() && row.isExpanded() != expand) {
                        row.setExpandedSilently(expand);
                    }
                } else if (child instanceof Expandable e) {
                    setExpanded(e, expand);
                    e.setExpanded(expand);
                }
            }
        }
    }

    public List<Row> getSelectedRowObjects() {
        List<Row> result = new ArrayList<>();
        for (int index : getSelectedRows()) {
            Row row = getRowAt(index);
            if (row != null) {
                result.add(row);
            }
        }
        return result;
    }

    private void restoreSelection(List<Row> rows) {
        ListSelectionModel selection = getSelectionModel();
        selection.setValueIsAdjusting(true);
        try {
            for (Row row : rows) {
                int index = getRowIndex(row);
                if (index >= 0) {
                    selection.addSelectionInterval(index, index);
                }
            }
        } finally {
            selection.setValueIsAdjusting(false);
        }
    }

    private boolean isTreeColumn(int viewColumn) {
        return expandableColumn >= 0 && viewColumn >= 0 && convertColumnIndexToModel(viewColumn) == expandableColumn
                && getTreeTableModel() != null;
    }

    /** True if the point lies on the expand/collapse handle of a row with children. */
    public boolean isInExpansionArea(Point point) {
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);
        if (row < 0 || !isTreeColumn(column)) {
            return false;
        }
        Row node = getRowAt(row);
        if (!(node instanceof Expandable e) || !e.hasChildren() || !e.isExpandable()) {
            return false;
        }
        TreeExpandablePanel panel = treeRenderer().getPanel(this);
        panel._node = node;
        panel._showRootHandles = showsRootHandles;
        int handleEnd = panel.getHandleIndent();
        Rectangle cell = getCellRect(row, column, false);
        int x = point.x - cell.x;
        return x < handleEnd && x >= handleEnd - TreeExpandablePanel.HANDLE_WIDTH;
    }

    protected TableCellRenderer createCellRenderer() {
        return new TreeTableCellRenderer();
    }

    private TreeTableCellRenderer treeRenderer() {
        if (treeRenderer == null) {
            treeRenderer = createCellRenderer();
        }
        return treeRenderer instanceof TreeTableCellRenderer r ? r : (TreeTableCellRenderer)(treeRenderer = new TreeTableCellRenderer());
    }

    /** The editor CellEditorManager has for the cell's class and EditorContext, else JTable's default. */
    @Override
    public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
        TreeTableModel<?> model = getTreeTableModel();
        if (model != null && getColumnModel().getColumn(column).getCellEditor() == null) {
            int r = convertRowIndexToModel(row);
            int c = convertColumnIndexToModel(column);
            Class<?> type = boxed(model.getCellClassAt(r, c));
            if (CellEditorManager.getEditor(type, model.getEditorContextAt(r, c)) instanceof javax.swing.table.TableCellEditor editor) {
                return editor;
            }
            if (type != null) {
                return Number.class.isAssignableFrom(type) ? new TextFieldCellEditor(type) : getDefaultEditor(type);
            }
        }
        return super.getCellEditor(row, column);
    }

    /** Values of a primitive type (a bean's boolean or int property) are shown and edited as their wrapper type. */
    private static Class<?> boxed(Class<?> type) {
        return type != null && type.isPrimitive() ? java.lang.invoke.MethodType.methodType(type).wrap().returnType() : type;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TreeTableModel<?> model = getTreeTableModel();
        if (model != null && getColumnModel().getColumn(column).getCellRenderer() == null) {
            int r = convertRowIndexToModel(row);
            int c = convertColumnIndexToModel(column);
            Class<?> type = boxed(model.getCellClassAt(r, c));
            if (type != null) {
                TableCellRenderer renderer = getDefaultRenderer(type);
                if ((renderer == getDefaultRenderer(Object.class) || Number.class.isAssignableFrom(type)) && type != Object.class && type != String.class) {
                    converterRenderer.setType(type);
                    converterRenderer.setConverterContext(model.getConverterContextAt(r, c));
                    return converterRenderer;
                }
                return renderer;
            }
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c;
        if (treeCellRenderer != null && isTreeColumn(column) && getColumnModel().getColumn(column).getCellRenderer() == null) {
            if (rendererTree == null) {
                rendererTree = new javax.swing.JTree();
            }
            Row node = getRowAt(row);
            boolean expanded = node instanceof Expandable e && e.isExpanded();
            boolean leaf = !(node instanceof Expandable e) || !e.hasChildren();
            c = treeCellRenderer.getTreeCellRendererComponent(rendererTree, getValueAt(row, column), isRowSelected(row), expanded, leaf, row, false);
        } else {
            c = super.prepareRenderer(renderer, row, column);
        }
        if (getModel() instanceof StyleModel styleModel && styleModel.isCellStyleOn()) {
            CellStyle style = styleModel.getCellStyleAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
            if (style != null) {
                style.apply(c, isCellSelected(row, column));
            }
        }
        if (isTreeColumn(column) && !(renderer instanceof TreeTableCellRenderer)) {
            return treeRenderer().wrap(this, c, row);
        }
        return c;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        handleMouseEvent(e);
        if (!e.isConsumed()) {
            super.processMouseEvent(e);
        }
    }

    /** The tree handling of a mouse event: a press on a handle or a double click toggles the row. */
    protected void handleMouseEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_PRESSED || e.isConsumed()) {
            return;
        }
        int row = rowAtPoint(e.getPoint());
        if (row < 0) {
            return;
        }
        if (isInExpansionArea(e.getPoint())) {
            if (toggleRow(getRowAt(row))) {
                e.consume();
            }
        } else if (doubleClickEnabled && e.getClickCount() == 2 && !isCellEditable(row, columnAtPoint(e.getPoint()))) {
            toggleRow(getRowAt(row));
        }
    }

    @Override
    public boolean editCellAt(int row, int column, java.util.EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        if (editing && alwaysRequestFocusForEditor && getEditorComponent() != null) {
            getEditorComponent().requestFocusInWindow();
        }
        return editing;
    }
}
