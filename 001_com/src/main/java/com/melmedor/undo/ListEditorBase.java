/*
 * Base for config list editors that record their list operations as undo edits. setupControls
 * creates an ElementChangeRecorder and then runs the inherited setup. The overridden callbacks for
 * added, removed, moved and renamed elements forward to that recorder. By default the activator
 * provider returns null, so nothing is recorded until a subclass overrides activatorProvider.
 */
package com.melmedor.undo;

import com.melmedor.config.RootedConfig;
import com.melmedor.ui.variables.editor.ConfigListEditor;

import java.awt.Component;
import java.util.List;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

/**
 * Element list with undo support
 *
 * @param <E> type of undoable element
 */
public abstract class ListEditorBase<E extends RootedConfig> extends ConfigListEditor<E> {
  private ElementChangeRecorder<E> recorder;
  private UndoConfigHandler handler;

  public ListEditorBase(Component component, UndoConfigHandler handler) {
    super(component);
    this.handler = handler;
  }

  @Override
  protected void setupControls() {
    // The recorder is created before the inherited setup so it exists for any callback fired from
    // then on; the callbacks use it without a null check.
    recorder = new ElementChangeRecorder<>(this, handler, activatorProvider(handler));
    super.setupControls();
  }

  @Nullable
  protected ActivatorProvider activatorProvider(UndoConfigHandler handler) {
    // A provider that always yields null makes every record call post nothing.
    return () -> null;
  }

  protected void recordAdd(E element) {
    recorder.recordAdd(element);
  }

  /**
   * The raw List from the inherited signature is passed on as a List of E without a check.
   */
  @Override
  protected void elementsRemoved(int[] indices, List elements) {
    recorder.recordRemove(indices, elements);
  }

  @Override
  protected void elementsMovedUp(int[] indices, List elements) {
    recorder.recordMoveUp(indices, elements);
  }

  @Override
  protected void elementsMovedDown(int[] indices, List elements) {
    recorder.recordMoveDown(indices, elements);
  }

  @Override
  protected void onElementRenamed(@NotNull E element, @NotNull String text) {
    recorder.recordElementChange(element, text);
  }

  @Override
  protected void elementAdded(E element) {
    recordAdd(element);
  }
}
