/*
 * Adds to the list recorder a record for an element whose text changed, such as a rename. It posts
 * a TextChange2 holding the element, its old text, the selector, a fresh view activator and the
 * selector's undo text for that element. Nothing is posted when the activator provider returns
 * null.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.config.RootedConfig;
import com.melmedor.undo.list.TextChange2;

import org.jetbrains.annotations.NotNull;

public class ElementChangeRecorder<E extends RootedConfig> extends ListChangeRecorder<E> {

  public ElementChangeRecorder(ElementSelector<E> displayTarget, UndoConfigHandler handler, ActivatorProvider getter) {
    super(displayTarget, handler, getter);
  }

  public void recordElementChange(@NotNull E element, @NotNull String oldText) {
    ViewItemAction viewAction = getActivatorProvider().createViewActivator();
    if (viewAction != null) {
      final UndoConfigHandler handler = getHandler();
      ElementSelector<E> displayTarget = getDisplayTarget();
      handler.getUndoManager().postEdit(new TextChange2<>(element, oldText, displayTarget,
          viewAction, displayTarget.getDisplayComponent(), displayTarget.getUndoEditedText(element), handler));
    }
  }
}
