/*
 * Backs a combo box with the history list of a selection handler: each add, insert or remove edits
 * that list and fires the matching list event, while the selection is kept apart and may be any
 * object.
 */
package com.welneria.internal.gui;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * A combo box model over the history list of a selection handler. Changes to the model change that
 * list; the selected item need not be in it.
 */
public class ListDataModel<E> extends AbstractListModel<E> implements MutableComboBoxModel<E> {
    private final List<E> items;
    private Object selectedItem;

    public ListDataModel(SelectionHandler<E> selectionHandler) {
        items = selectionHandler.getHistory();
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public E getElementAt(int index) {
        return items.get(index);
    }

    @Override
    public void setSelectedItem(Object item) {
        selectedItem = item;
        // The index pair -1, -1 is the combo box convention for a changed selection rather than
        // changed items.
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void addElement(E item) {
        items.add(item);
        fireIntervalAdded(this, items.size() - 1, items.size() - 1);
    }

    @Override
    public void removeElement(Object item) {
        // Only the first equal item is removed; an item not in the list leaves both the list and
        // the listeners untouched.
        int index = items.indexOf(item);
        if (index >= 0) {
            removeElementAt(index);
        }
    }

    @Override
    public void insertElementAt(E item, int index) {
        items.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    @Override
    public void removeElementAt(int index) {
        items.remove(index);
        fireIntervalRemoved(this, index, index);
    }
}
