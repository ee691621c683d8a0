/*
 * Adapts a subclass-supplied item store to a Swing list model and turns user actions into list
 * events, selection changes on the owning panel and entries in the parent frame's undo manager.
 * Most operations fire an event, record an undoable edit and mark the frame modified. addNewItem,
 * duplicateItem and deleteItem write nothing to the store themselves; they only fire events,
 * select rows and record edits. Copy names and unique names are found by probing isNameUnique with
 * a rising counter.
 */
package com.install4j.ui.list;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.ProgressHelper;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.ConfigItemList;
import com.install4j.config.ReportableConfig;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.NameAndIdDialog;
import com.install4j.editor.undo.TextEdit2;
import com.install4j.editor.undo.InsertItemEdit;
import com.install4j.editor.undo.RemoveItemEdit;
import com.install4j.editor.undo.SwapItemsEdit;

import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractListModel;

import org.jetbrains.annotations.NotNull;

public abstract class ItemListModel<E extends ReportableConfig> extends AbstractListModel<E> implements
        NameAndIdDialog.UniquenessChecker {

    private interface EditCallback {
        boolean edit();
    }

    private ItemListPanel<E> panel;

    protected ItemListModel(ItemListPanel<E> panel) {
        this.panel = panel;
    }

    protected abstract String getItemName(int index);

    protected abstract boolean isUndoEnabled();

    protected abstract boolean showEditDialog(int index);

    protected abstract boolean canDelete(int index);

    protected abstract boolean canDuplicate(int index);

    protected abstract boolean showRenameDialog(int index);

    protected abstract E cloneItem(E item);

    protected abstract ConfigItemList<E> getItemStore();

    @NotNull
    protected abstract String getAddDescription();

    @NotNull
    protected abstract String getRemoveDescription();

    @NotNull
    protected abstract String getDuplicateDescription();

    @NotNull
    protected abstract String getMoveDescription();

    @NotNull
    protected abstract String getEditDescription();

    @NotNull
    protected abstract String toDisplayName(String name);

    public void fireRangeChanged(int oldEntrySize, int newEntrySize) {
        // Rows are counted from 1, so row 0 is never reported; for example old 2 and new 4 report
        // rows 1 to 3 removed and rows 1 to 5 added.
        fireIntervalRemoved(this, 1, oldEntrySize + 1);
        fireIntervalAdded(this, 1, newEntrySize + 1);
    }

    protected ItemListPanel getPanel() {
        return panel;
    }

    /**
     * A move inserts the item next to the target and then removes the original, with indices
     * chosen so it ends at dstIdx: moving 1 to 3 in A,B,C,D,E inserts B at 4 and removes index 1,
     * giving A,C,D,B,E, while moving 3 to 1 inserts D at 1 and removes index 4. A copy is a clone
     * renamed by makeCopyName and inserted at dstIdx. An out-of-range index returns false before
     * the list has been changed.
     */
    protected boolean applyMove(int srcIdx, int dstIdx, boolean isCopy) {
        List<E> itemList = getItemStore().getItems();

        try {
            E item = itemList.get(srcIdx);

            if (isCopy) {
                E src = item;
                item = cloneItem(item);

                String name = src.getConfiguredName(false);
                item.setName(makeCopyName(name));
            }

            int insertAt = isCopy ? dstIdx : (dstIdx < srcIdx ? dstIdx : dstIdx + 1);

            itemList.add(insertAt, item);
            if (!isCopy) {
                int removeAt = dstIdx < srcIdx ? srcIdx + 1 : srcIdx;
                itemList.remove(removeAt);
            }

            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    protected String makeCopyName(String name) {
        // Tries "Copy of X", then "Copy (2) of X", "Copy (3) of X" and so on until isNameUnique
        // accepts one; the loop has no upper bound.
        String newName = "Copy of " + name;

        if (!isNameUnique(newName, null)) {
            int i = 2;
            do {
                newName = "Copy (" + (i++) + ") of " + name;
            } while (!isNameUnique(newName, null));
        }
        return newName;
    }

    protected String makeUniqueName(String name) {
        // Returns the name unchanged when it is unique, else the first free one of "X (2)", "X
        // (3)" and so on.
        String newName = name;

        if (!isNameUnique(newName, null)) {
            int i = 2;
            do {
                newName = name + " (" + (i++) + ")";
            } while (!isNameUnique(newName, null));
        }
        return newName;
    }

    protected MainFrame getParentFrame() {
        return panel.getFrame();
    }

    protected <T> T callWithProgress(Callable<T> call, String message) {
        // In test mode the call runs directly and a checked exception comes back wrapped in a
        // RuntimeException; otherwise it runs through the progress helper with the parent frame.
        if (Install4JApplication.isTest()) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return ProgressHelper.runWithProgress(call, message, getParentFrame());
        }
    }

    public void addNewItem() {
        // When undo is enabled the last row is announced as added and selected; when it is not,
        // the call does nothing.
        if (isUndoEnabled()) {
            int i = getSize() - 1;
            fireIntervalAdded(this, i, i);
            panel.selectIndex(i);
        }
    }

    public void refreshContents() {
        fireContentsChanged(this, 0, getSize() - 1);
    }

    public void editItem(final int i) {
        performEdit(i, toDisplayName(getItemName(i)), () -> showEditDialog(i));
    }

    public void renameItem(final int i) {
        performEdit(i, getEditDescription(), () -> showRenameDialog(i));
    }

    private void performEdit(final int index, String editDescription, EditCallback callback) {
        // The old name and modified flag are read before the callback so the undo entry gets the
        // state from before the dialog; a false result fires no event and records no edit.
        String oldName = ((ReportableConfig) getElementAt(index)).getName();

        boolean oldModified = getParentFrame().isModified();
        if (callback.edit()) {
            fireContentsChanged(this, index, index);
            getParentFrame().getUndoManager().addEdit(new TextEdit2(
                    panel,
                    (ReportableConfig) getElementAt(index),
                    oldName,
                    index, editDescription,
                    getParentFrame(),
                    oldModified
            ));
        }
    }

    public void confirmDelete(int i) {
        // The item is deleted only when the dialog answers yes.
        if (!Dialogs.showEnumDialog(panel.getFrame(),
                "Confirm delete", "Really delete " + panel.getItemTypeName() + " '" + getItemName(i) + "' ?",
                Answer.YES, Answer.NO, 3).isYes()) {
            return;
        }
        deleteItem(i);
    }

    public void deleteItem(final int index) {
        // The item is read before canDelete so the undo entry holds the one that was at index;
        // afterwards selection stays at index, or moves to the last row if index is past the end.
        ReportableConfig item = (ReportableConfig) getElementAt(index);
        if (!canDelete(index)) {
            return;
        }

        fireIntervalRemoved(this, index, index);

        MainFrame parentFrame = getParentFrame();
        parentFrame.getUndoManager().addEdit(new RemoveItemEdit(
                panel,
                item,
                index,
                getRemoveDescription(),
                parentFrame));
        parentFrame.setModified(true);
        panel.selectIndex(Math.min(getSize() - 1, index));
    }


    public void duplicateItem(int index) {
        boolean oldModified = getParentFrame().isModified();
        // The duplicate is taken to be the last row, and the modified flag read before
        // canDuplicate goes into the undo entry.
        if (canDuplicate(index)) {
            int newRow = getSize() - 1;
            fireIntervalAdded(this, newRow, newRow);
            panel.selectIndex(newRow);

            MainFrame parentFrame = getParentFrame();
            parentFrame.getUndoManager().addEdit(new InsertItemEdit(
                    panel,
                    (ReportableConfig) getElementAt(newRow),
                    newRow,
                    getDuplicateDescription(),
                    parentFrame,
                    oldModified));
            parentFrame.setModified(true);
        }
    }

    public boolean moveItem(final int fromIndex, int toIndex, boolean isCopy) {
        // Moving an item onto its own index changes nothing and reports success.
        if (isCopy || (fromIndex != toIndex)) {

            // Read before applyMove shifts the indices, so the undo entry gets the moved item
            // itself.
            ReportableConfig item = (ReportableConfig) getElementAt(fromIndex);

            boolean result = applyMove(fromIndex, toIndex, isCopy);

            if (result) {
                if (!isCopy) {
                    fireIntervalRemoved(this, fromIndex, fromIndex);
                }

                int selectionRow = toIndex;
                fireIntervalAdded(this, toIndex, toIndex);
                panel.selectIndex(selectionRow);

                MainFrame parentFrame = getParentFrame();

                if (isCopy) {
                    parentFrame.getUndoManager().addEdit(new InsertItemEdit(
                            panel,
                            (ReportableConfig) getElementAt(toIndex),
                            toIndex, getDuplicateDescription(),
                            parentFrame));
                } else {
                    parentFrame.getUndoManager().addEdit(new SwapItemsEdit(
                            fromIndex, toIndex,
                            panel,
                            item,
                            fromIndex,
                            getMoveDescription(),
                            parentFrame));
                }
                parentFrame.setModified(true);
            }
            return result;
        }
        return true;
    }

    /** Removes the item at the given row from the store and tells the listeners. */
    public void removeItemAt(int row) {
        getItemStore().getItems().remove(row);
        fireIntervalRemoved(this, row, row);
    }

    public void appendItem(E item) {
        insertItem(item, getItemStore().getItems().size());
    }

    public void insertItem(E item, int row) {
        MainFrame parentFrame = getParentFrame();
        // The store is changed before the add event so listeners see the new size.
        getItemStore().getItems().add(row, item);
        parentFrame.getUndoManager().addEdit(new InsertItemEdit(
                panel,
                item,
                row,
                getAddDescription(),
                parentFrame));
        parentFrame.setModified(true);
        fireIntervalAdded(this, row, row);

        getPanel().getList().setSelectedIndex(row);
    }

    @Override
    public void fireContentsChanged(Object source, int index0, int index1) {
        super.fireContentsChanged(source, index0, index1);
    }
}
