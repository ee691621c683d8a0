/*
 * Spinner over integer values whose changes become undoable. The change listener, unless updating,
 * calls UndoSupport.bindForSelector, which wraps the View2 into a view-selector item action. bind
 * stores the source and target and loads the value with the flag raised.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.view.View2;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class UndoableSpinner extends JSpinner {

  private ValueSource<Integer> valueSource;
  private ValueTarget<Integer> valueTarget;
  private boolean updating;

  public UndoableSpinner(SpinnerModel model, View2 activator, UndoConfigHandler handler) {
    super(model);
    addChangeListener(e -> {
      if (updating) return;
      if (valueSource == null || valueTarget == null) {
        throw new RuntimeException("Checkbox component config was not initialized");
      }
      // getValue is cast to Integer, so the model must produce Integer values. getChangedMessage
      // throws unless a subject or message is set on the spinner.
      handler.getUndoManager().bindForSelector(
          valueSource,
          valueTarget,
          () -> (Integer) getValue(),
          this::setValue,
          activator,
          this, UndoSupport.getChangedMessage(this));
    });
  }

  public void bind(ValueSource<Integer> valueSource, ValueTarget<Integer> valueTarget) {
    this.valueSource = valueSource;
    this.valueTarget = valueTarget;
    updating = true;
    try {
      // setValue fires a change event; the updating flag keeps it from being recorded.
      setValue(valueSource.get(false));
    } finally {
      updating = false;
    }
  }

  public void bind(PrimitiveValueSource<Integer> initialValue, ValueTarget<Integer> valueTarget) {
    bind(ValueSource.ofPrimitive(initialValue), valueTarget);
  }
}
