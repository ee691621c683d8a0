/*
 * Base for undo edits tied to a Swing component and an optional view activator. Subclasses supply
 * undoChange and redoChange, while undo and redo are final and keep a fixed order. First
 * adjustView brings the view back and focuses the component, then the change is applied and
 * syncView runs. The inherited step follows, and last the handler's modified flag is restored.
 * wasModified and wasModifiedAfter hold the flag to restore after undo and after redo, and saved
 * updates both.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.w.EditScope;
import com.welneria.internal.gui.undo.UndoableItem;

import javax.swing.JComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public abstract class UndoableComponentEdit extends UndoableItem {

  private String description;
  private boolean wasModified;
  /**
   * Starts true, so a redo marks the configuration modified unless saved changes it.
   */
  private boolean wasModifiedAfter = true;

  private ViewItemAction viewActivator;
  private JComponent focusComponent;

  private UndoConfigHandler undoConfigHandler;

  public UndoableComponentEdit(String description, ViewItemAction viewActivator,
      JComponent focusComponent, UndoConfigHandler undoConfigHandler) {
    // The flag to restore on undo is read from isModifiedSaved when the edit is built.
    this(description, viewActivator, focusComponent, undoConfigHandler, undoConfigHandler.isModifiedSaved());
  }

  public UndoableComponentEdit(String description, ViewItemAction viewActivator,
      JComponent focusComponent, UndoConfigHandler undoConfigHandler, boolean wasModified) {
    super();
    this.description = description;
    this.viewActivator = viewActivator;
    this.focusComponent = focusComponent;
    this.undoConfigHandler = undoConfigHandler;
    this.wasModified = wasModified;
    if (viewActivator != null) {
      // The view state is captured when the edit is recorded, and adjustView restores it before
      // every undo or redo.
      viewActivator.saveState();
    }
  }

  protected abstract void undoChange();

  protected abstract void redoChange();

  @Override
  public final void undo() throws CannotUndoException {
    adjustView();
    undoChange();
    syncView();
    super.undo();
    undoConfigHandler.setModified(wasModified);
  }

  @Override
  public final void redo() throws CannotRedoException {
    adjustView();
    redoChange();
    syncView();
    super.redo();
    undoConfigHandler.setModified(wasModifiedAfter);
  }

  protected void syncView() {
  }

  @Override
  public String getPresentationName() {
    return description;
  }

  protected void adjustView() {
    if (viewActivator != null) {
      viewActivator.activate();
      viewActivator.restoreState();
    }
    // Called without a check, so every edit needs a non-null focus component.
    focusComponent.requestFocus();
  }

  protected JComponent getFocusComponent() {
    return focusComponent;
  }

  protected ViewItemAction getViewActivator() {
    return viewActivator;
  }

  @Override
  public void saved(EditScope scope) {
    super.saved(scope);
    // FIRST_UNDO gives wasModified true and wasModifiedAfter false, so a later redo clears the
    // modified flag. FIRST_REDO does the reverse, and any other scope sets both to true.
    wasModified = scope != EditScope.FIRST_REDO;
    wasModifiedAfter = scope != EditScope.FIRST_UNDO;
  }

  /**
   * Used when merging so that the merged edit shows the later edit's description.
   */
  protected void replaceDescription(UndoableComponentEdit otherValueChange) {
    description = otherValueChange.description;
  }

}
