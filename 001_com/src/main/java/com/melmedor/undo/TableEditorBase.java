/*
 * Data table panel that records enable, remove and move operations as undo edits through a
 * TableChangeRecorder. initSelector creates the recorder before the inherited initialisation runs.
 * Each overridden callback first runs the inherited behaviour and then records, so the edit is
 * posted after the table has changed. Removal edits need the rows' positions, which only
 * removeSelectedRows returns, so they are kept in lastRemoved for the later rowsRemoved callback.
 * The default activator provider returns null, so nothing is recorded until a subclass overrides
 * it.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.columns.EnumColumnRow;

import java.awt.Component;
import java.util.List;

/**
 * Data table with undo support
 *
 * @param <E> type of undoable element
 */
public abstract class TableEditorBase<E extends EnumColumnRow> extends DataTablePanel<E> {
  private TableChangeRecorder<E> recorder;
  private UndoConfigHandler handler;
  /**
   * Starts empty and holds the result of the most recent removeSelectedRows call.
   */
  private List<RemovedRow<E>> lastRemoved = List.of();

  public TableEditorBase(Component component, UndoConfigHandler handler) {
    super(component);
    this.handler = handler;
  }

  @Override
  protected void initSelector() {
    // Created before the inherited initialisation so callbacks fired from then on find it.
    recorder = new TableChangeRecorder<>(this, handler, activatorProvider());
    super.initSelector();
  }

  public ActivatorProvider activatorProvider() {
    return () -> null;
  }

  /**
   * Exposes the recorder for recordAdd and recordCellEdit, which no method here calls.
   */
  public TableChangeRecorder<E> getRecorder() {
    return recorder;
  }

  @Override
  protected void rowsEnabledChanged(List<E> elements, boolean enabled) {
    super.rowsEnabledChanged(elements, enabled);
    recorder.recordEnabledChange(elements, enabled);
  }

  @Override
  public List<RemovedRow<E>> removeSelectedRows() {
    // The places of the removed rows are kept for the removal edit recorded in rowsRemoved.
    lastRemoved = super.removeSelectedRows();
    return lastRemoved;
  }

  @Override
  protected void rowsRemoved(List<E> removedRows) {
    super.rowsRemoved(removedRows);
    // Records lastRemoved rather than removedRows because only the RemovedRow entries carry the
    // rows' places.
    recorder.recordRemove(lastRemoved);
  }

  @Override
  protected void rowsMovedUp(List<E> elements) {
    super.rowsMovedUp(elements);
    recorder.recordMoveUp(elements);
  }

  @Override
  protected void rowsMovedDown(List<E> elements) {
    super.rowsMovedDown(elements);
    recorder.recordMoveDown(elements);
  }
}
