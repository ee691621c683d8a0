/*
 * Editable combo box that commits entries to history and then runs a completion callback. Each new
 * action event commits the trimmed text and, on a later event-queue turn, passes it to the
 * selection handler. The updating flag mutes the listener during the box's own changes.
 */
package com.welneria.internal.gui;

import java.awt.EventQueue;

public class InputComboBox extends EditableComboBox {
  private final Runnable onDone;
  private boolean updating;
  private long lastEventTime;

  public InputComboBox(FilterTextField filterTextField, SelectionHandler selectionHandler, Runnable onDone) {
    super(filterTextField, new ListDataModel<>(selectionHandler));
    this.onDone = onDone;

    selectionHandler.setComboBox(this);
    addActionListener((e) -> {
      // skip events caused by our own updates and duplicates of the same event
      if (updating || lastEventTime == e.getWhen()) {
        return;
      }
      lastEventTime = e.getWhen();
      commit();
      // Runs after the current event finishes, with updating held true so that action events fired
      // by this selection are ignored above.
      EventQueue.invokeLater(() -> {
        updating = true;
        try {
          selectionHandler.select(getValue());
        } finally {
          updating = false;
        }
      });
    });
  }

  public void setValue(String t) {
    setSelectedItem(t);
  }

  public void clearQuietly() {
    updating = true;
    try {
      clearSelection();
    } finally {
      updating = false;
    }
  }

  protected void clearSelection() {
    setSelectedItem("");
  }

  public String getValue() {
    String value = (String) getSelectedItem();
    return value == null ? null : value.trim();
  }

  /**
   * A null selection skips history and onValueChanged but still runs onDone; otherwise the trimmed
   * value is recorded, then reported.
   */
  public void commit() {
    String newValue = getValue();
    if (newValue == null) {
      notifyDone();
    } else {
      addToHistory(newValue);
      onValueChanged(newValue);
      notifyDone();
    }
  }

  protected void onValueChanged(String newValue) {
  }

  private void notifyDone() {
    onDone.run();
  }
}
