/*
 * Text area whose undo handling lives in a TextBinding on itself. The two constructors differ only
 * in how the activator provider is obtained. setText raises the binding's updating flag around the
 * change so that text set by code is not treated as a user edit. setTextSilently calls the
 * inherited setText directly and does not touch the flag.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.view.View2;

import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

/**
 * Extension of a regular text area that commits all
 * changes into a common undo manager
 */
public class UndoableTextArea extends JTextArea {

  private TextBinding binding;

  public UndoableTextArea(ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    initBinding(activatorProvider, handler);
  }

  public UndoableTextArea(View2 activator, UndoConfigHandler handler) {
    initBinding(ViewItemAction.providerForViewSelectorItem(activator, handler), handler);
  }

  private void initBinding(ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    // Built in each constructor, after the implicit super call, so the binding exists before bind
    // or setText is used.
    binding = new TextBinding(this, activatorProvider, handler);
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
