/*
 * Option combo box over enum values that binds its inner combo box, from getComboBox, for undo
 * through a ComboBoxBinding. Both bind overloads forward to the binding; the one taking a
 * primitive source relies on the binding to wrap it.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.gui.view.View2;

public class UndoableEnumComboBox<E extends Enum<E>> extends OptionComboBox<E> {

  private ComboBoxBinding<E> binding;

  public UndoableEnumComboBox(E[] elements, View2 activator, UndoConfigHandler handler) {
    this(elements, ViewItemAction.providerForViewSelectorItem(activator, handler), handler);
  }

  public UndoableEnumComboBox(E[] elements, ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    super(elements);
    binding = new ComboBoxBinding<>(getComboBox(), activatorProvider, handler);
  }

  public void bind(PrimitiveValueSource<E> valueSource, ValueTarget<E> valueTarget) {
    binding.bind(valueSource, valueTarget);
  }

  public void bind(ValueSource<E> valueSource, ValueTarget<E> valueTarget) {
    binding.bind(valueSource, valueTarget);
  }
}
