/*
 * JIDE hierarchical table that shows a ListEditor's elements as one header-less column and opens
 * an editor panel under the selected row. Selecting a row expands it. The component factory asks
 * the owner for a child editor and fills it; on close, the factory hides the editor and clears its
 * value. The latest editor is kept in a field that editSelectedRow, startEditing and the focus
 * handling read.
 */
package com.welneria.internal.gui.p.editor;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

/**
 * Tree table that aides the ElementSelector
 *
 * @param <E> element type
 */
public class TreeTable2<E> extends HierarchicalTable
{

    private ListEditor<E> owner;
    private HierarchicalListModel<E> model;
    /**
     * Replaced each time a child component is created and not cleared when one is destroyed, so it
     * can still refer to the last closed editor.
     */
    private ChildEditorPanel<E> childEditor;

    public TreeTable2(ListEditor<E> owner, HierarchicalListModel<E> model)
    {
        this.owner = owner;
        this.model = model;
        setModel(model);
        initTable();
    }

    public ChildEditorPanel<E> getChildEditor()
    {
        return childEditor;
    }

    public void editSelectedRow()
    {
        // Calls onHide only when a row is selected and an editor exists; in ListItemEditor, onHide
        // commits edits and marks the owner modified if the editor is dirty.
        if (getSelectedRow() > -1 && childEditor != null) {
            childEditor.onHide();
        }
    }

    @Override
    public void setSelectionBackground(Color newColor)
    {
        super.setSelectionBackground(newColor);
        // Keeps the open row's colors in step with the new background. refreshRow is skipped when
        // nothing is selected or editing is disabled.
        if (getSelectedRow() > -1 && getOwner().isEditEnabled()) {
            refreshRow(getSelectedRow());
        }
    }

    public ListEditor<E> getOwner()
    {
        return owner;
    }

    /**
     * Configure the table
     */
    private void initTable()
    {
        setHierarchicalColumn(-1);
        setSingleExpansion(true);
        setShowGrid(false);
        getTableHeader().setPreferredSize(new Dimension(0, 0));
        setRowAutoResizes(true);

        TableCellRenderer renderer = owner.createCellRenderer();
        getColumnModel().getColumn(0).setCellRenderer(renderer);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setComponentFactory(new HierarchicalTableComponentFactory()
        {

            @SuppressWarnings("unchecked")
            public Component createChildComponent(HierarchicalTable joTable, Object joRow, int joColumn)
            {
                E stuEntry = (E) joRow;
                // Asks the owner for a new editor each time a row expands. A null result is
                // returned as is, without calling setValue.
                childEditor = owner.createChildEditor(stuEntry);
                if (childEditor != null) {
                    childEditor.setValue(stuEntry);
                }
                return childEditor;
            }

            public void destroyChildComponent(HierarchicalTable joTable, Component joComponent, int joColumn)
            {
                // Move focus out of the editor before it is removed
                Component joFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                // Focus inside the editor is moved back to the table first, so it is not left on a
                // component that is about to be removed.
                if (joFocusOwner != null && SwingUtilities.isDescendingFrom(joFocusOwner, childEditor)) {
                    joTable.requestFocus();
                }
                // onHide runs before setValue(null), so the editor still holds its element while
                // it commits.
                childEditor.onHide();
                childEditor.setValue(null);
            }
        });
        ListSelectionModel joSm = getSelectionModel();
        joSm.addListSelectionListener((new ListSelectionListener() { 
        		
        		public void valueChanged(ListSelectionEvent e) 
                { 
        			// getSelectedRow gives the newly selected row here. The row after it is
        			// updated and the row itself expanded; -1 (nothing selected) does nothing.
        			int prevRow = getSelectedRow();
                    if (prevRow != -1) {
                        model.notifyNextRowUpdated(prevRow);
                        expandRow(prevRow);
                    } 
                }
        }));
        getActionMap().put("selectNextColumnCell", (new AbstractAction() { 
        		
        	   // The Tab-bound column moves become focus traversal, so Tab leaves the table
        	   // instead of cycling through cells.
        	   public void actionPerformed(ActionEvent evt) { KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(); }
        	   
        }));
        getActionMap().put("selectPreviousColumnCell", (new AbstractAction() { 
        		
        	   public void actionPerformed(ActionEvent e) { KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(); }
        	   
        }));
        getActionMap().put("startEditing", (new AbstractAction() { 
        		
        	   public void actionPerformed(ActionEvent e) {
        	
                // Opens the selected row if it is closed, then hands focus to the current child
                // editor. With no selection, nothing happens.
                int selRow = getSelectedRow();
                if (selRow == -1) {
                    return;
                }
                if (!isExpanded(selRow)) {
        	      expandRow(selRow);
                }
                if (childEditor != null) {
                    childEditor.requestFocus();
                }
        	   }
        	   
        }));
    }

    @Override
    public void collapseRow(int row)
    {
        // The selected row cannot be collapsed, so its editor stays open until the selection
        // moves.
        if (!isRowSelected(row)) {
            super.collapseRow(row);
        }
    }

    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        if (getParent() instanceof JViewport) {
            // Stretches the table to fill a taller viewport, and lets it scroll once its preferred
            // height exceeds the viewport.
            return (((JViewport)getParent()).getHeight() > getPreferredSize().height);
        }
        return false;
    }
}
