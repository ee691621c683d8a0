/*
 * Turns list operations on an ElementSelector into undo edits posted to the handler's UndoSupport:
 * add, remove, move up, move down and enable or disable. Each record method first asks the
 * activator provider for a new view activator and posts nothing when it gets null, so a provider
 * that always returns null turns recording off. Every edit gets the selector, its display
 * component as the focus component, and a description the selector builds from a count and the
 * elements. Subclasses reach the stored selector, handler and provider through the protected
 * getters.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.selector2.ElementSelector;
import com.melmedor.undo.list.AddElementChange;
import com.melmedor.undo.list.EnabledChange;
import com.melmedor.undo.list.MoveDownChange;
import com.melmedor.undo.list.MoveUpChange;
import com.melmedor.undo.list.RemoveElementsChange;

import java.util.List;

public class ListChangeRecorder<E> {

  private ElementSelector<E> displayTarget;
  private UndoConfigHandler handler;
  private ActivatorProvider activatorProvider;

  public ListChangeRecorder(ElementSelector<E> displayTarget, UndoConfigHandler handler,
      ActivatorProvider getter) {
    this.displayTarget = displayTarget;
    this.handler = handler;
    activatorProvider = getter;
  }

  public void recordAdd(E element) {
    // A new activator is created for each edit, and UndoableComponentEdit saves its state when
    // constructed, so each edit remembers the view as it was when recorded.
    final ViewItemAction viewAction = activatorProvider.createViewActivator();
    if (viewAction != null) {
      handler.getUndoManager().postEdit(new AddElementChange<>(element, displayTarget,
          viewAction, displayTarget.getDisplayComponent(),
          displayTarget.getUndoAddedText(element), handler));
    }
  }

  public void recordRemove(int[] indices, List<E> elements) {
    final ViewItemAction viewAction = activatorProvider.createViewActivator();
    if (viewAction != null) {
      // The count for the description is indices.length, not elements.size(); removing rows 2 and
      // 5 gives a count of 2.
      handler.getUndoManager().postEdit(new RemoveElementsChange<>(indices, elements,
          displayTarget, viewAction, displayTarget.getDisplayComponent(),
          displayTarget.getUndoRemovedText(indices.length, elements), handler));
    }
  }

  public void recordMoveUp(int[] indices, List<E> elements) {
    final ViewItemAction viewAction = activatorProvider.createViewActivator();
    if (viewAction != null) {
      // The move edits receive only the indices; the elements are used just for the description
      // text.
      handler.getUndoManager().postEdit(new MoveUpChange<>(indices, displayTarget,
          viewAction, displayTarget.getDisplayComponent(),
          displayTarget.getUndoMovedUpText(indices.length, elements), handler));
    }
  }

  public void recordMoveDown(int[] indices, List<E> elements) {
    final ViewItemAction viewAction = activatorProvider.createViewActivator();
    if (viewAction != null) {
      handler.getUndoManager().postEdit(new MoveDownChange<>(indices, displayTarget,
          viewAction, displayTarget.getDisplayComponent(),
          displayTarget.getUndoMovedDownText(indices.length, elements), handler));
    }
  }

  public void recordEnabledChange(int[] indices, List<E> elements, boolean enabled) {
    final ViewItemAction viewAction = activatorProvider.createViewActivator();
    if (viewAction != null) {
      handler.getUndoManager().postEdit(new EnabledChange<>(indices, enabled, displayTarget,
          viewAction, displayTarget.getDisplayComponent(),
          enabled? displayTarget.getUndoEnabledText(indices.length, null)
              : displayTarget.getUndoDisabledText(indices.length, elements), handler));
    }
  }

  protected ElementSelector<E> getDisplayTarget() {
    return displayTarget;
  }

  protected UndoConfigHandler getHandler() {
    return handler;
  }

  protected ActivatorProvider getActivatorProvider() {
    return activatorProvider;
  }
}
