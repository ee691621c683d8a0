/*
 * Enhanced combo box that passes its undo handling to a ComboBoxBinding on itself. The View2
 * constructor wraps the view in a view-selector activator provider. Both bind overloads forward
 * unchanged to the binding.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.EnhancedComboBox;
import com.welneria.internal.gui.view.View2;

public class UndoableComboBox<E> extends EnhancedComboBox<E> {

  private ComboBoxBinding<E> binding;

  public UndoableComboBox(E[] elements, View2 activator, UndoConfigHandler handler) {
    this(elements, ViewItemAction.providerForViewSelectorItem(activator, handler), handler);
  }

  public UndoableComboBox(E[] elements, ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    super(elements);
    binding = new ComboBoxBinding<>(this, activatorProvider, handler);
  }

  public void bind(final PrimitiveValueSource<E> initialValue, ValueTarget<E> target) {
    binding.bind(initialValue, target);
  }

  public void bind(ValueSource<E> valueSource, ValueTarget<E> valueTarget) {
    binding.bind(valueSource, valueTarget);
  }
}
