/*
 * Lists the overloads of a method call and moves the editor to the overload the user selects.
 * showInfo stores the ElementInfo first, then loads its overloads as rows, because the renderer
 * reads the active index and overload count back through getInfo while painting. The same
 * ParameterItemRenderer factory serves as both cell and detail renderer.
 */
package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.analysis.ElementInfo;
import com.welneria.codeeditor.analysis.ParameterEntry;
import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.script.EditorActions;
import com.welneria.codeeditor.script.AbstractScriptEditor;

import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Popup listing available overloads for a method invocation.
 */
public class ParameterListPopup extends ParameterPopupBase {

  /**
   * Set only by showInfo; null until the first call.
   */
  private ElementInfo info;

  public ParameterListPopup(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor) {
    super(editor);
  }

  public void showInfo(ElementInfo elementInfo) {
    this.info = elementInfo;
    // At least one visible row, so 0 overloads still leave room for the empty-message row.
    int visible = Math.max(elementInfo.getOverloads().size(), 1);
    updateItems(elementInfo.getOverloads(), visible, elementInfo.getInitialSelection());
  }

  public ElementInfo getInfo() {
    return info;
  }

  @Override
  protected void onSelectionChanged(Object item) {
    if (item instanceof ParameterEntry) {
      Reference ref = ((ParameterEntry) item).getReference();
      getEditor().getSettings().jumpTo(ref);
    }
  }

  @NotNull
  @Override
  protected AbstractCompletionRenderer createDetailRenderer() {
    // Each call builds a new renderer bound to this popup.
    return new ParameterItemRenderer(this);
  }

  @Override
  public void refresh() {
    // Refreshing closes the parameter hints instead of rebuilding the list.
    getEditor().closeParameterHints();
  }

  @NotNull
  @Override
  protected ListCellRenderer createCellRenderer() {
    // The cell renderer is a fresh instance from the same factory as the detail renderer.
    return createDetailRenderer();
  }
}
