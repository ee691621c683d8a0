/*
 * Undo edit for one value change. It holds a target, the old and new value, and an updater that
 * pushes a value back into the component. Undo and redo both write the target first and then the
 * component. Later changes to the same target merge into this edit, through both addEdit and
 * isCombineAndDiscard. Two edits have the same target when the component type is supported, the
 * component or radio group is the same, and both view activators report an equal edited object.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.EnumButtonGroup;
import com.welneria.internal.gui.undo.UndoableItem;

import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

public class ValueChangeEdit<T> extends UndoableComponentEdit {

  /**
   * Receives the value on undo and redo, before the component does.
   */
  private ValueTarget<T> target;
  private T oldValue;
  private T newValue;
  private ValueUpdater<T> updater;

  public ValueChangeEdit(ValueTarget<T> target, T oldValue, T newValue,
      ValueUpdater<T> updater, ViewItemAction viewActivator, JComponent focusComponent,
      String description, UndoConfigHandler undoConfigHandler) {
    super(description, viewActivator, focusComponent, undoConfigHandler);
    this.target = target;
    this.oldValue = oldValue;
    this.newValue = newValue;
    this.updater = updater;
  }

  @Override
  protected void undoChange() throws CannotUndoException {
    applyValue(oldValue);
  }

  @Override
  protected void redoChange() throws CannotRedoException {
    applyValue(newValue);
  }

  @SuppressWarnings("rawtypes")
  @Override
  public boolean addEdit(UndoableEdit anEdit) {
    // A later change to the same target is absorbed into this edit. This edit keeps its old value
    // and takes the later edit's new value and description.
    if (anEdit instanceof ValueChangeEdit) {
      final ValueChangeEdit otherValueChange = (ValueChangeEdit) anEdit;
      if (sameTarget(otherValueChange)) {
        // For example, edit A holds old "a" and new "b", and edit B changes "b" to "c". After
        // merging, A holds old "a" and new "c" with B's description.
        newValue = castValue(otherValueChange.newValue);
        replaceDescription(otherValueChange);
        return true;
      }
    }
    return super.addEdit(anEdit);
  }

  @SuppressWarnings("rawtypes")
  private boolean sameTarget(ValueChangeEdit otherValueChange) {
    final JComponent focusComponent = getFocusComponent();
    final JComponent otherFocusComponent = otherValueChange.getFocusComponent();
    return isSupportedComponent(focusComponent) &&
        // same component, or radio buttons of the same group
        sameComponent(focusComponent, otherFocusComponent) &&
        // editing the same object
        Objects.equals(getViewActivator().getEditedObject(),
            otherValueChange.getViewActivator().getEditedObject());
  }

  private boolean sameComponent(JComponent component1, JComponent component2) {
    if (component1 instanceof JRadioButton && component2 instanceof JRadioButton) {
      // Radio buttons match when their group client properties are equal; two buttons that both
      // lack the property also match.
      return Objects.equals(
          component1.getClientProperty(EnumButtonGroup.GROUP_PROPERTY),
          component2.getClientProperty(EnumButtonGroup.GROUP_PROPERTY));
    } else {
      return component1 == component2;
    }
  }

  private boolean isSupportedComponent(final JComponent focusComponent) {
    // Components of any other type never merge, so each of their changes stays a separate edit.
    return focusComponent instanceof JTextComponent ||
        focusComponent instanceof JCheckBox ||
        focusComponent instanceof JComboBox ||
        focusComponent instanceof JRadioButton ||
        focusComponent instanceof JSpinner;
  }

  @SuppressWarnings("unchecked")
  private T castValue(Object value) {
    return (T) value;
  }

  private void applyValue(T value) {
    // The target is written first, so the stored value is already current when the updater sets
    // the component.
    target.set(value);
    updater.update(value);
  }

  @Override
  public <I extends UndoableItem> boolean isCombineAndDiscard(I item) {
    if (item instanceof ValueChangeEdit) {
      final ValueChangeEdit<?> otherValueChange = (ValueChangeEdit<?>) item;
      if (sameTarget(otherValueChange)) {
        // newValue is taken over even when the result is false. Returns true when the merge brings
        // the value back to where it started: old 5, then 7, then back to 5.
        newValue = castValue(otherValueChange.newValue);
        return Objects.equals(newValue, oldValue);
      }
    }
    return super.isCombineAndDiscard(item);
  }
}
