/*
 * Turns row operations on a DataTablePanel into undo edits posted to the handler's UndoSupport:
 * insert, remove, move up, move down, enable or disable, and single cell edits. Each record method
 * gets a new activator from currentActivator and posts nothing when it is null. Descriptions come
 * from the table's undo text methods, with counts taken from list sizes. Unlike the list recorder,
 * the edits receive the table itself and no separate focus component.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.undo.table.CellValueChange;
import com.melmedor.undo.table.RowEnabledChange;
import com.melmedor.undo.table.RowInsertChange;
import com.melmedor.undo.table.RowMoveDownChange;
import com.melmedor.undo.table.RowMoveUpChange;
import com.melmedor.undo.table.RowRemoveChange;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Aids implementing undo history in {@link DataTablePanel}
 *
 * @param <E> type of element
 */
public class TableChangeRecorder<E extends EnumColumnRow> {

  /**
   * Shared by every edit this recorder posts; each edit acts on this table when undone or redone.
   */
  private DataTablePanel<E> table;
  private UndoConfigHandler handler;
  private ActivatorProvider activatorProvider;

  public TableChangeRecorder(DataTablePanel<E> table, UndoConfigHandler handler, ActivatorProvider activatorProvider) {
    this.table = table;
    this.handler = handler;
    this.activatorProvider = activatorProvider;
  }

  public void recordAdd(E element) {
    ViewItemAction activator = currentActivator();
    if (activator != null) {
      handler.getUndoManager().postEdit(new RowInsertChange<>(element, table, activator,
          table.getUndoAddedText(element), handler));
    }
  }

  public void recordRemove(List<DataTablePanel.RemovedRow<E>> removed) {
    ViewItemAction activator = currentActivator();
    if (activator != null) {
      handler.getUndoManager().postEdit(new RowRemoveChange<>(removed, table,
          activator, table.getUndoRemovedText(removed.size(),
              removed.stream().map(DataTablePanel.RemovedRow::getRow).collect(Collectors.toList())), handler));
    }
  }

  public void recordMoveUp(List<E> elements) {
    ViewItemAction activator = currentActivator();
    if (activator != null) {
      handler.getUndoManager().postEdit(new RowMoveUpChange<>(elements, table, activator,
          table.getUndoMovedUpText(elements.size(), elements), handler));
    }
  }

  public void recordMoveDown(List<E> elements) {
    ViewItemAction activator = currentActivator();
    if (activator != null) {
      handler.getUndoManager().postEdit(new RowMoveDownChange<>(elements, table, activator,
          table.getUndoMovedDownText(elements.size(), elements), handler));
    }
  }

  public void recordCellEdit(E row, ColumnSpec columnSpec, String oldValue, String newValue) {
    ViewItemAction activator = currentActivator();
    if (activator != null) {
      // The edit carries both the old and the new string value. The description depends only on
      // the column, so it names the column but not the values.
      handler.getUndoManager().postEdit(new CellValueChange<>(row, columnSpec, oldValue, newValue, table,
          activator, table.getUndoCellEditText(columnSpec), handler));
    }
  }

  public void recordEnabledChange(List<E> elements, boolean enabled) {
    ViewItemAction activator = currentActivator();
    if (activator != null) {
      handler.getUndoManager().postEdit(new RowEnabledChange<>(elements, enabled, table, activator,
          enabled? table.getUndoEnabledText(elements.size(), elements)
                : table.getUndoDisabledText(elements.size(), elements), handler));
    }
  }

  /**
   * Called once per record method, so each edit gets its own activator and its own saved view
   * state.
   */
  private ViewItemAction currentActivator() {
    return activatorProvider.createViewActivator();
  }
}
