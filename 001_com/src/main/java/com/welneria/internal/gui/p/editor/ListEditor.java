/*
 * Abstract list editor that shows elements in a one-column TreeTable2, where selecting a row opens
 * a child editor under it. The element list lives in ElementSelector; this class maps its
 * selection and change callbacks onto the table and fires HierarchicalListModel events for
 * inserts, deletes and resets. setupControls must build the table and model before the base setup
 * runs.
 */
package com.welneria.internal.gui.p.editor;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.selector2.ElementSelector;
import com.install4j.runtime.beans.LazyUiManagerColor;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Base superclass for editing flat lists.  This is really just a list editor.
 *
 * @param <E> item type
 */
public abstract class ListEditor<E> extends ElementSelector<E>
        implements ListSelectionListener {

    public static final String EDIT_LIST_NAME = "editList";

    private TreeTable2<E> treeTable;

    private HierarchicalListModel<E> model;

    public ListEditor(Component owner) {
        super(owner);
    }

    /**
     * Read by TreeTable2 when the selection background changes; true here, so the selected row is
     * refreshed then.
     */
    public boolean isEditEnabled() {
        return true;
    }

    /**
     * Return a new instance of a table cell renderer.
     * @return a new table cell renderer
     */
    protected abstract TableCellRenderer createCellRenderer();

    public JTable getTable() {
        return treeTable;
    }

    public TreeTable2<E> getTreeTable() {
        return treeTable;
    }

    /**
     * Create a child editor for the given element.
     */
    protected abstract ChildEditorPanel<E> createChildEditor(E element);


    @Override
    protected int getLeadSelectionIndex() {
        return treeTable.getSelectedRow();
    }


    @Override
    protected void setLeadSelectionIndex(int index) {
        setSelectedIndex(index, true);
    }

    @Override
    protected int[] getSelectedIndices() {
        return treeTable.getSelectedRows();
    }

    @Override
    protected void setSelectedIndex(int index, boolean moveScrollBar) {
        // A one-row interval, matching the table's single-selection mode. moveScrollBar is not
        // used here, unlike selectElement, which scrolls.
        treeTable.getSelectionModel().setSelectionInterval(index, index);
    }

    public void selectElement(E newElement) {
        // indexOf uses equals, so among equal elements the first match is selected. An element not
        // in the list leaves the selection unchanged.
        int index = getElementsInternal().indexOf(newElement);
        if (index > -1) {
            treeTable.getSelectionModel().setSelectionInterval(index, index);
            treeTable.scrollRectToVisible(treeTable.getCellRect(index, 0, true));
        }
    }

    @Override
    public void setElements(List<? extends E> objects) {
        // Selection and expansion are reset before the base class replaces the list, so no row
        // index from the old list stays selected or open.
        treeTable.clearSelection();
        treeTable.collapseAllRows();
        super.setElements(objects);
    }

    @Override
    protected void newElements() {
        model.fireTableDataChanged();
    }

    @Override
    protected void removeIndexFromList(int index) {
        model.fireTableRowsDeleted(index, index);
    }

    @Override
    protected void insertElementIntoList(E element, int index) {
        model.fireTableRowsInserted(index, index);
    }

    @Override
    protected int locationToIndex(Point point) {
        return treeTable.rowAtPoint(point);
    }

    /**
     * Does the element have children?  Any item that returns true will have the appearance of
     * an expandable object
     * @param element the element being rendered
     * @return whether the element is expandable
     */
    protected boolean hasChildren(E element) {
        return true;
    }

    /**
     * Overridden in this package so HierarchicalListModel, which is not a subclass, can call it.
     */
    @Override
    protected List<E> getElementsInternal() {
        return super.getElementsInternal();
    }

    @Override
    protected void configureScrollPane(BaseScrollPane scrollPane) {
        super.configureScrollPane(scrollPane);
        // The viewport takes the table background, so the area below the last row matches the
        // rows.
        scrollPane.getViewport().setBackground(new LazyUiManagerColor("Table.background"));
    }

    public void refresh() {
        // A full data change clears the JTable selection. The selected element is therefore
        // remembered and reselected by equality afterwards; if it is no longer in the list,
        // nothing is selected.
        Object prevSelection = getSelectedObject();
        model.fireTableDataChanged();
        if (prevSelection != null) {
            selectElement((E) prevSelection);
        }
    }

    public void editSelectedChild() {
        // Delegates to TreeTable2.editSelectedRow, which calls onHide on the open child editor.
        getTreeTable().editSelectedRow();
    }

    @Override
    protected void doRemove() {
        super.doRemove();
        if (getElementsInternal().isEmpty()) {
            repaint();
        }
    }

    @Override
    protected void setupControls() {
        // Model and table are built before the base setup is called, so anything it reaches
        // through getTable or getDisplayComponent already exists.
        model = new HierarchicalListModel<E>(this);
        treeTable = new TreeTable2<E>(this, model);
        treeTable.setName(EDIT_LIST_NAME);
        treeTable.setSelectionBackground(ButtonSizes.SELECTION_BACKGROUND);
        treeTable.setSelectionForeground(new LazyUiManagerColor("Label.foreground"));
        super.setupControls();
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        treeTable.getSelectionModel().addListSelectionListener(this);
    }

    @Override
    public JComponent getDisplayComponent() {
        return getTable();
    }

}
