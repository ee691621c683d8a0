/*
 * Text field whose undo handling lives in a TextBinding on itself. The three constructors differ
 * in the column count and in whether they take a provider or wrap a View2 into one. setText raises
 * the binding's updating flag around the change so that text set by code is not treated as a user
 * edit. setTextSilently calls the inherited setText directly and does not touch the flag.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.view.View2;

import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Extension of a regular text field that commits all
 * changes into a common undo manager
 */
public class UndoableTextField extends JTextField {

  private TextBinding binding;

  public UndoableTextField(ActivatorProvider activator, UndoConfigHandler handler) {
    initBinding(activator, handler);
  }

  public UndoableTextField(View2 activator, UndoConfigHandler handler) {
    initBinding(ViewItemAction.providerForViewSelectorItem(activator, handler), handler);
  }

  public UndoableTextField(int columns, View2 activator, UndoConfigHandler handler) {
    super(columns);
    // The binding is built after the superclass constructor, whatever the column count.
    initBinding(ViewItemAction.providerForViewSelectorItem(activator, handler), handler);
  }

  private void initBinding(ActivatorProvider activator, UndoConfigHandler handler) {
    binding = new TextBinding(this, activator, handler);
  }

  public void bind(@NotNull ValueSource<String> valueSource, @NotNull ValueTarget<String> valueTarget) {
    binding.bind(valueSource, valueTarget);
  }

  public void bind(@NotNull PrimitiveValueSource<String> valueSource, @NotNull ValueTarget<String> valueTarget) {
    binding.bind(ValueSource.ofPrimitive(valueSource), valueTarget);
  }

  public void setTextSilently(String text) {
    super.setText(text);
  }

  @Override
  public void setText(String t) {
    // try/finally clears the flag even if setting the text throws, so later typing is still
    // handled.
    binding.setUpdating(true);
    try {
      super.setText(t);
    } finally {
      binding.setUpdating(false);
    }
  }
}
