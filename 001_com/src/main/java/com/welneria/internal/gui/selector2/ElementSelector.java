/*
 * Keeps an ordered list of elements in a private backing list and mirrors every change into a
 * view-specific list through abstract hooks. Each add, remove and reorder changes the backing list
 * first and then calls removeIndexFromList or insertElementIntoList at the same index, so the two
 * stay in step position by position. The view reports the selection as ascending indices, and that
 * selection decides which edit, duplicate, remove, up and down actions are enabled. Empty
 * protected hooks let subclasses react after elements are added, removed, moved or enabled.
 */
package com.welneria.internal.gui.selector2;

import com.welneria.internal.gui.selector.ListEditorPanel;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ElementSelector<E> extends ListEditorPanel<E> {
    /**
     * Stays null until initSelector creates it, so setElements and the accessors only work after
     * that call.
     */
    private List<E> elements;

    protected ElementSelector(Component parent) {
        super(parent);
    }

    /**
     * Replaces the contents in place instead of swapping the list. It then lets the subclass
     * rebuild its view through newElements and refreshes the action states.
     */
    public void setElements(List<? extends E> newElements) {
        elements.clear();
        elements.addAll(newElements);
        newElements();
        checkEnabledStatus();
    }

    /**
     * Returns a copy, so callers can change the result without touching the selector;
     * getElementsInternal gives the live list.
     */
    public List<E> getElements() {
        return new ArrayList<E>(elements);
    }

    public E getElementAt(int index) {
        return elements.get(index);
    }

    public int getElementCount() {
        return elements.size();
    }

    public void fillListWithElements(List<E> list) {
        list.clear();
        list.addAll(elements);
    }

    protected abstract void newElements();

    protected abstract int getLeadSelectionIndex();

    protected abstract void setLeadSelectionIndex(int index);

    /**
     * Returns an array of all selected indices in increasing order.
     *
     * @return An array of all selected indices in increasing order.
     */
    protected abstract int[] getSelectedIndices();

    protected abstract void removeIndexFromList(int index);

    protected abstract void insertElementIntoList(E element,
                                                  int index);

    protected abstract int locationToIndex(Point point);

    protected abstract void setSelectedIndex(int index,
                                             boolean exclusive);

    @Override
    protected void initSelector() {
        elements = new ArrayList<E>();
        super.initSelector();
    }

    /**
     * Clicking an index that is already selected adds it non-exclusively, which keeps a
     * multi-selection intact, while clicking any other index makes it the only selection. For
     * example, with {1, 3} selected a click on 3 keeps both, and a click on 2 leaves just 2.
     * Returns false when the point maps to no element.
     */
    @Override
    protected boolean selectAt(Point point) {
        int index = locationToIndex(point);
        if (index == -1) return false;
        boolean exclusive = true;
        int[] selectedIndices = getSelectedIndices();
        for (int selectedIndex : selectedIndices) {
            if (selectedIndex == index) {
                exclusive = false;
                break;
            }
        }
        setSelectedIndex(index, exclusive);
        return true;
    }

    /**
     * Gives null for both an empty and a multiple selection.
     */
    public E getSelectedObject() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) return null;
        return getElementsInternal().get(selectedIndices[0]);
    }

    public final E removeIndex(int index) {
        E e = elements.remove(index);
        removeIndexFromList(index);
        return e;
    }

    public final void insertElementAt(E e, int index) {
        elements.add(index, e);
        insertElementIntoList(e, index);
    }

    public final void addElement(E e) {
        insertElementAt(e, getElementCount());
        elementAdded(e);
    }

    protected void elementAdded(E e) {
    }

    protected List<E> getElementsInternal() {
        return elements;
    }

    protected List<E> getSelectedElements() {
        int[] selectedIndices = getSelectedIndices();
        List<E> selectedList = new ArrayList<E>(selectedIndices.length);
        for (int selectedIndex : selectedIndices) {
            selectedList.add(elements.get(selectedIndex));
        }
        return selectedList;
    }

    protected E getSingleSelectedElement() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) return null;
        int selectedIndex = selectedIndices[0];
        return getElementsInternal().get(selectedIndex);
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        newElements();
    }

    /**
     * Edit and duplicate need exactly one selected index whether or not the selector is editable.
     * Remove needs at least one selected index and an editable selector. Up and down need a
     * selection that isNonEmptySingleInterval accepts and that is not already at the top or
     * bottom. For example, with five elements and {2, 3} selected both moves are enabled, with {0,
     * 1} up stays disabled, and with {3, 4} down stays disabled.
     */
    @Override
    protected void checkEnabledStatus() {
        super.checkEnabledStatus();
        if (!isEnabled()) return;

        int[] selectedIndices = getSelectedIndices();
        if (isEditSupported()) {
            boolean enabled = selectedIndices.length == 1;
            getEditAction().setEnabled(enabled);
        }

        if (isDuplicateSupported()) {
            boolean enabled = selectedIndices.length == 1;
            getDuplicateAction().setEnabled(enabled);
        }

        boolean editable = isEditable();

        if (isRemoveSupported()) {
            boolean enabled = selectedIndices.length > 0;
            getRemoveAction().setEnabled(enabled && editable);
        }

        boolean nonEmptySingleInterval = isNonEmptySingleInterval(selectedIndices);

        boolean up = nonEmptySingleInterval && selectedIndices[0] > 0;
        boolean down = nonEmptySingleInterval && selectedIndices[selectedIndices.length - 1] < getElementCount() - 1;

        if (isReorderSupported()) {
            getUpAction().setEnabled(up && editable);
            getDownAction().setEnabled(down && editable);
        }
    }

    /**
     * On an empty list this asks for index -1, which selectIndex ignores.
     */
    protected void selectLast() {
        selectIndex(getElementCount() - 1, true);
    }

    protected void selectFirst() {
        if (getElementCount() > 0) {
            selectIndex(0, true);
        }
    }

    /**
     * The confirmation is told whether more than one element is selected. If it is declined,
     * nothing is removed and modified is not called.
     */
    @Override
    protected void doRemove() {
        if (!confirmDeletion(getSelectedIndices().length > 1)) {
            return;
        }
        removeSelectedIndices();
        modified();
    }

    /**
     * Removes all selected elements, selects the lowest removed index and
     * reports all removed elements to elementsRemoved in one call.
     */
    protected void removeSelectedIndices() {
        int[] selectedIndices = getSelectedIndices();
        List<E> removedElements = new ArrayList<E>();
        int newSelectedIndex = -1;
        // Removing from highest to lowest leaves each lower index still pointing at its element.
        // selectIndex then clamps the final index to the new end; for example, removing {3, 4}
        // from five elements leaves three and selects index 2.
        for (int i = selectedIndices.length - 1; i >= 0; i--) {
            newSelectedIndex = selectedIndices[i];
            E elementAt = getElementAt(newSelectedIndex);
            removedElements.add(elementAt);
            removeIndex(newSelectedIndex);
        }
        if (newSelectedIndex > -1) {
            selectIndex(newSelectedIndex, true);
        }
        // Elements were collected from high to low, so reversing puts them in the same ascending
        // order as selectedIndices.
        Collections.reverse(removedElements);
        elementsRemoved(selectedIndices, removedElements);
    }

    protected void elementsRemoved(int[] removedIndices,
                                   List<E> removedElements) {
    }

    /**
     * Walks the contiguous block in ascending order and reinserts each element one position
     * earlier, which pushes the element just above the block to below it. For [A, B, C, D] with
     * {1, 2} selected the result is [B, C, A, D], and each new position is added to the selection.
     */
    @Override
    protected void doUp() {
        int[] selectedIndices = getSelectedIndices();
        if (isNonEmptySingleInterval(selectedIndices) && selectedIndices[0] != 0) {
            int leadSelectionIndex = getLeadSelectionIndex();
            List<E> movedElements = new ArrayList<E>();
            for (int selectedIndex : selectedIndices) {
                E removedElement = removeIndex(selectedIndex);
                movedElements.add(removedElement);
                int i = selectedIndex - 1;
                insertElementAt(removedElement, i);
                selectIndex(i, false);
            }
            if (leadSelectionIndex > -1) {
                setLeadSelectionIndex(leadSelectionIndex - 1);
            }
            elementsMovedUp(selectedIndices, movedElements);
            modified();
        }
    }

    protected void elementsMovedUp(int[] movedIndices, List<E> movedElements) {
    }

    /**
     * Walks the block from highest to lowest instead, so the element just below it ends up above;
     * for [A, B, C, D] with {1, 2} selected the result is [A, D, B, C].
     */
    @Override
    protected void doDown() {
        int[] selectedIndices = getSelectedIndices();
        if (isNonEmptySingleInterval(selectedIndices) && selectedIndices[selectedIndices.length - 1] != getElementCount() - 1) {
            int leadSelectionIndex = getLeadSelectionIndex();
            List<E> movedElements = new ArrayList<E>();
            for (int i = selectedIndices.length - 1; i >= 0; i--) {
                int selectedIndex = selectedIndices[i];
                E removedElement = removeIndex(selectedIndex);
                movedElements.add(removedElement);
                int newIndex = selectedIndex + 1;
                insertElementAt(removedElement, newIndex);
                selectIndex(newIndex, false);
            }
            if (leadSelectionIndex > -1) {
                setLeadSelectionIndex(leadSelectionIndex + 1);
            }

            elementsMovedDown(selectedIndices, movedElements);
            modified();
        }
    }

    protected void elementsMovedDown(int[] movedIndices, List<E> movedElements) {
    }

    @Override
    public void enableSelection(boolean enable) {
        elementsEnabledChanged(getSelectedIndices(), getSelectedElements(), enable);
        super.enableSelection(enable);
    }

    protected void elementsEnabledChanged(int[] elementsEnabled,
                                          List<E> elements,
                                          boolean enable) {
    }

    /**
     * Indices past the end are clamped to the last element. Any negative result, including the -1
     * from an empty list, selects nothing.
     */
    public void selectIndex(int index, boolean exclusive) {
        int minIndex = Math.min(index, getElementCount() - 1);
        if (minIndex > -1) {
            setSelectedIndex(minIndex, exclusive);
        }
    }
}
