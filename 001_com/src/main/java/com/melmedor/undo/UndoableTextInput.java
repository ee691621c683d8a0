/*
 * Text input whose undo handling lives in a TextBinding, with the activator provider built from a
 * View2. setText raises the binding's updating flag around the change. setTextSilently calls the
 * inherited setText without raising it.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.TextInput;
import com.welneria.internal.gui.view.View2;

import org.jetbrains.annotations.NotNull;

public class UndoableTextInput extends TextInput {

  private TextBinding binding;

  public UndoableTextInput(int columns, View2 activator, UndoConfigHandler handler) {
    super(columns);
    binding = new TextBinding(this, ViewItemAction.providerForViewSelectorItem(activator, handler), handler);
  }

  public void bind(@NotNull ValueSource<String> valueSource, @NotNull ValueTarget<String> valueTarget) {
    binding.bind(valueSource, valueTarget);
  }

  public void setTextSilently(String text) {
    super.setText(text);
  }

  @Override
  public void setText(String t) {
    binding.setUpdating(true);
    try {
      super.setText(t);
    } finally {
      binding.setUpdating(false);
    }
  }
}
