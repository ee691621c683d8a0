/*
 * Radio button group over enum values whose selection changes are recorded as undoable. The
 * setSelected override runs the inherited selection first and then, unless updating, passes the
 * source, the target, getSelectedElement and selectElement to UndoSupport.bind. It also passes an
 * "Activated" description and the selected button as the focus component. ValueChangeEdit treats
 * radio buttons with the same group property as one target, so successive picks in the group can
 * merge into one edit.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.view.View2;

import javax.swing.ButtonModel;

public class UndoableEnumRadioGroup<E extends Enum<E>> extends EnumRadioButtonGroup<E> {

  private ActivatorProvider activatorProvider;
  private UndoConfigHandler handler;
  private ValueSource<E> valueSource;
  private ValueTarget<E> valueTarget;
  private boolean updating;

  public UndoableEnumRadioGroup(E[] elements, View2 activator, UndoConfigHandler handler) {
    super(elements);
    configure(ViewItemAction.providerForViewSelectorItem(activator, handler), handler);
  }

  public UndoableEnumRadioGroup(E[] elements, ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    super(elements);
    configure(activatorProvider, handler);
  }

  private void configure(ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    this.activatorProvider = activatorProvider;
    this.handler = handler;
  }

  public void bind(PrimitiveValueSource<E> valueSource, ValueTarget<E> valueTarget) {
    bind(ValueSource.ofPrimitive(valueSource), valueTarget);
    updating = true;
    try {
      // Only this overload loads the value into the group, with updating raised; the ValueSource
      // overload only stores the source and target.
      selectElement(valueSource.get());
    } finally {
      updating = false;
    }
  }

  public void bind(ValueSource<E> valueSource, ValueTarget<E> valueTarget) {
    this.valueSource = valueSource;
    this.valueTarget = valueTarget;
  }

  @Override
  public void setSelected(ButtonModel m, boolean b) {
    super.setSelected(m, b);
    // Checked after the inherited call so that getSelectedElement already returns the newly
    // selected element.
    if (updating) return;
    String desc = "Activated \"" + describeElement(getSelectedElement()) + "\"";
    handler.getUndoManager().bind(valueSource, valueTarget, this::getSelectedElement, this::selectElement,
        activatorProvider.createViewActivator(), getSelectedButton(), desc);
  }

  /**
   * Subclasses can override this to change the name shown in the undo description; the default
   * uses toString.
   */
  protected String describeElement(E selectedElement) {
    return selectedElement.toString();
  }
}
