/*
 * Check box whose user toggles become undoable value changes. The constructor sets the undo
 * subject from the text. It also adds an action listener that passes the source, the target and a
 * new activator to UndoSupport.bindToggle. bind stores the source and target and loads the value.
 * setSelected is overridden to raise the updating flag, so selection made by code, including by
 * bind, records nothing.
 */
package com.melmedor.undo;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

import com.welneria.internal.gui.view.View2;

public class UndoableCheckBox extends JCheckBox {

  private ValueSource<Boolean> valueSource;
  private ValueTarget<Boolean> valueTarget;
  private boolean updating;

  public UndoableCheckBox(String text, View2 view, UndoConfigHandler handler) {
    this(text, ViewItemAction.providerForViewSelectorItem(view, handler), handler);
  }

  public UndoableCheckBox(String text, ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    super(text);
    // The subject must be set before the first toggle because bindToggle calls getChangedMessage,
    // which throws when no subject is set; a trailing colon in the text is dropped.
    UndoSupport.setSubject(text, this);
    addActionListener(e -> {
      if (updating) return;
      if (valueSource == null || valueTarget == null) {
        throw new RuntimeException("Checkbox component config was not initialized");
      }
      handler.getUndoManager().bindToggle(valueSource, valueTarget, this, activatorProvider.createViewActivator());
    });
  }

  public void bind(@NotNull ValueSource<Boolean> valueSource, @NotNull ValueTarget<Boolean> valueTarget) {
    this.valueSource = valueSource;
    this.valueTarget = valueTarget;
    // The value is unboxed into setSelected(boolean), so the source must not yield null here.
    setSelected(valueSource.get(false));
  }

  public void bind(@NotNull PrimitiveValueSource<Boolean> valueSource, @NotNull ValueTarget<Boolean> valueTarget) {
    bind(ValueSource.ofPrimitive(valueSource), valueTarget);
  }

  @Override
  public void setSelected(boolean b) {
    // try/finally clears the flag even if the inherited call throws, so later user toggles are
    // still recorded.
    updating = true;
    try {
      super.setSelected(b);
    } finally {
      updating = false;
    }
  }
}
