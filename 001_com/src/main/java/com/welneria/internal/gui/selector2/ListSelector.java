/*
 * Backs the element selector with a quick-search JList whose model holds the same elements, in the
 * same order, as the backing list. The list and its model are created in setupControls before the
 * superclass setup runs. The other overrides pass selection, insertion and removal calls straight
 * to the JList and its model. The selector listens to its own list for selection changes and
 * double clicks, and it registers a find action that starts the list's quick search.
 */
package com.welneria.internal.gui.selector2;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.quicksearch.FindAction;
import com.welneria.internal.gui.quicksearch.QuickSearchList;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchStarter;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for list selectors.
 */
public abstract class ListSelector<E> extends ElementSelector<E> implements QuickSearchStarter, ListSelectionListener {
    public static final String SELECTOR_LIST_NAME = "selectorList";

    /**
     * Zero-sized rectangle at the list origin, used to scroll back to the top.
     */
    private static final Rectangle ORIGIN = new Rectangle(0, 0, 0, 0);

    private IndexedListModel<E> listModel;
    private QuickSearchList lstElements;

    private FindAction findAction;

    protected ListSelector(Component parent) {
        super(parent);
    }

    public void focusList() {
        lstElements.requestFocus();
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        lstElements.addListSelectionListener(listener);
    }

    public void setSelectedElement(E element) {
        if (element == null) {
            lstElements.clearSelection();
        } else {
            lstElements.setSelectedValue(element, true);
        }
    }

    public void ensureIndexIsVisible(int index) {
        lstElements.ensureIndexIsVisible(index);
    }

    /**
     * Writes the same index in the backing list and the model so both keep holding the same
     * element there.
     */
    protected void setElementAt(E element, int index) {
        getElementsInternal().set(index, element);
        listModel.set(index, element);
    }

    protected abstract QuickSearchRenderer createCellRenderer();

    /**
     * Rebuilds the model from the backing list, then scrolls to the top on the event dispatch
     * thread, queuing the scroll when called from another thread.
     */
    @Override
    protected void newElements() {
        listModel.clear();
        for (E element : getElementsInternal()) {
            listModel.addElement(element);
        }
        Runnable runnable = () -> {
            // scroll back to the top of the list
            lstElements.scrollRectToVisible(ORIGIN);
        };
        if (!EventQueue.isDispatchThread()) {
            SwingUtilities.invokeLater(runnable);
        } else {
            runnable.run();
        }
    }

    protected void setSelectionModel(ListSelectionModel selectionModel) {
        lstElements.setSelectionModel(selectionModel);
    }

    @Override
    public JComponent getDisplayComponent() {
        return lstElements;
    }

    @Override
    protected int getLeadSelectionIndex() {
        return lstElements.getSelectionModel().getLeadSelectionIndex();
    }

    @Override
    protected void setLeadSelectionIndex(int index) {
        lstElements.getSelectionModel().setLeadSelectionIndex(index);
    }

    @Override protected int[] getSelectedIndices() {
        return lstElements.getSelectedIndices();
    }

    protected int getMaxSelectionIndex() {
        return lstElements.getSelectionModel().getMaxSelectionIndex();
    }

    protected int getMinSelectionIndex() {
        return lstElements.getSelectionModel().getMinSelectionIndex();
    }

    /**
     * A non-exclusive request only adds to the selection when the list allows more than one
     * selected item. In single-selection mode it replaces the selection, just as an exclusive
     * request always does. The index is then scrolled into view.
     */
    @Override
    protected void setSelectedIndex(int index, boolean exclusive) {
        boolean multipleSelectionSupported = lstElements.getSelectionMode() != ListSelectionModel.SINGLE_SELECTION;
        if (!exclusive && multipleSelectionSupported) {
            lstElements.addSelectionInterval(index, index);
        } else {
            lstElements.setSelectedIndex(index);
        }
        lstElements.ensureIndexIsVisible(index);
    }

    @Override
    protected void removeIndexFromList(int index) {
        listModel.remove(index);
    }

    @Override
    protected void insertElementIntoList(E element, int index) {
        listModel.insertElementAt(element, index);
    }

    /**
     * JList.locationToIndex returns the nearest cell even for empty space below the last row, so
     * the cell bounds are checked as well. For a three-row list, a click below the last row gets 2
     * from JList and -1 here.
     */
    @Override
    protected int locationToIndex(Point point) {
        int index = lstElements.locationToIndex(point);
        if (index <= -1) return index;
        Rectangle bounds = lstElements.getCellBounds(index, index);
        if (!bounds.contains(point)) return -1;
        return index;
    }

    /**
     * The model and list are created before super.setupControls, so they are in place when the
     * superclass setup runs.
     */
    @Override
    protected void setupControls() {
        listModel = new IndexedListModel<E>();
        lstElements = new QuickSearchList(listModel);
        lstElements.setCellRenderer(createCellRenderer());
        lstElements.setSelectionMode(getSelectionMode());

        lstElements.setName(getListName());

        super.setupControls();
    }

    @NotNull
    protected String getListName() {
        return SELECTOR_LIST_NAME;
    }

    protected int getSelectionMode() {
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    @Override
    protected void setupEventHandlers() {
        // Double clicks count only on an actual cell, and doubleClick still needs edit support and
        // exactly one selected index.
        super.setupEventHandlers();
        lstElements.addListSelectionListener(this);
        lstElements.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    int index = locationToIndex(evt.getPoint());
                    if (index >= 0) {
                        doubleClick();
                    }
                }
            }
        });
    }

    protected void doubleClick() {
        if (isEditSupported() && getSelectedIndices().length == 1) {
            doEdit();
        }
    }

    /**
     * Finds the row with indexOf, which uses equals, and fires a change for it so that row
     * repaints.
     */
    public void elementChanged(E element) {
        listModel.notifyIndexChanged(listModel.indexOf(element));
    }

    protected void indexChanged(int index) {
        listModel.notifyIndexChanged(index);
    }

    protected FindAction getFindAction() {
        return findAction;
    }

    /**
     * findAction is created here and registered in setupAccelerators, so setupActions has to run
     * first.
     */
    @Override
    protected void setupActions() {
        super.setupActions();
        findAction = new FindAction(this);
    }

    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();
        ActionBindings.register(1, this, findAction);
    }

    @Override
    public void startQuickSearchFromAction() {
        lstElements.startQuickSearchFromAction();
    }

    public void hideExpansionPopup() {
        lstElements.hidePopup();
    }

    /**
     * Exposes fireContentsChanged for a single row so an element changed in place can be redrawn
     * without being replaced.
     */
    public static class IndexedListModel<E> extends DefaultListModel<E> {
        public void notifyIndexChanged(int index) {
            fireContentsChanged(this, index, index);
        }
    }
}
