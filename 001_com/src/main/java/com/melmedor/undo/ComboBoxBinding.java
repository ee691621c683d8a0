/*
 * Connects a JComboBox to a value source and target so that each user selection becomes a change
 * passed to the handler's UndoSupport. The constructor registers an action listener. bind stores
 * the source and target and shows the source's value with the updating flag raised, so the action
 * event that this causes is ignored. On each later selection, the listener passes the source, the
 * target, a getter for the selected item and the combo box's own setter to UndoSupport.bind. That
 * method records an edit only when the value differs.
 */
package com.melmedor.undo;

import javax.swing.JComboBox;

public class ComboBoxBinding<E> {
  private JComboBox<E> comboBox;
  private final ActivatorProvider activatorProvider;
  private final UndoConfigHandler handler;
  private ValueSource<E> valueSource;
  private ValueTarget<E> valueTarget;
  /**
   * True only while bind sets the selection itself; the listener returns early then, so loading a
   * value records nothing.
   */
  private boolean updating;

  public ComboBoxBinding(JComboBox<E> comboBox, ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    this.comboBox = comboBox;
    this.activatorProvider = activatorProvider;
    this.handler = handler;
    bindListener();
  }

  private void bindListener() {
    // With a null handler no listener is added, and selections are never passed on.
    if (handler != null) {
      comboBox.addActionListener(event -> {
        if (updating) return;
        final ViewItemAction viewActivator =
            activatorProvider == null ? null : activatorProvider.createViewActivator();
        // A missing source always throws; a missing target throws only when an activator was
        // created.
        if (valueSource == null || viewActivator != null && valueTarget == null) {
          throw new RuntimeException("Dropdown component config was not initialized");
        }
        // Without an activator provider the description is a fixed text. Otherwise
        // getChangedMessage supplies it, and it throws if the combo box has neither a message nor
        // a subject client property.
        handler.getUndoManager().bind(
            valueSource, valueTarget,
            () -> castElement(comboBox.getSelectedItem()),
            comboBox::setSelectedItem,
            viewActivator, comboBox,
            activatorProvider == null ? "Changed drop-down" : UndoSupport.getChangedMessage(comboBox));
      });
    }
  }

  public void bind(final PrimitiveValueSource<E> initialValue, ValueTarget<E> target) {
    bind(ValueSource.ofPrimitive(initialValue), target);
  }

  public void bind(ValueSource<E> valueSource, ValueTarget<E> valueTarget) {
    this.valueSource = valueSource;
    this.valueTarget = valueTarget;
    updating = true;
    try {
      comboBox.setSelectedItem(valueSource.get(false));
    } finally {
      updating = false;
    }
  }

  @SuppressWarnings("unchecked")
  private E castElement(Object selectedItem) {
    // getSelectedItem returns Object; the cast is unchecked, so an item of another type fails only
    // where it is later used as E.
    return (E) selectedItem;
  }
}
