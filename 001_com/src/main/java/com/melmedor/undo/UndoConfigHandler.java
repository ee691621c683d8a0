/*
 * Gives undo code the shared UndoSupport, the modified flag and a hook to stop editing.
 */
package com.melmedor.undo;

import com.welneria.internal.gui.view.View2;

public interface UndoConfigHandler {
  void stopEditing();

  boolean isModifiedSaved();

  void setModified(boolean wasModified);

  UndoSupport getUndoManager();

  void setActivator(View2 activator);
}
