/*
 * Renders method overload rows for a ParameterListPopup, reading the popup's current ElementInfo
 * on every paint. The detail highlighter bolds the segment whose index equals the info's active
 * index. Moving between rows is allowed only when there are at least two overloads.
 */
package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.analysis.ParameterEntry;
import com.welneria.codeeditor.analysis.Reference;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Font;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renderer used by {@link ParameterListPopup} to present parameter overloads.
 */
public class ParameterItemRenderer extends AbstractCompletionRenderer {

  /**
   * Source of the active index and overload count; both are read at render time, not stored.
   */
  @NotNull
  private final ParameterListPopup popup;

  public ParameterItemRenderer(ParameterListPopup popup) {
    super(popup.getEditor());
    this.popup = popup;
  }

  @Override
  protected DescriptionStyler.Highlighter createStyler() {
    return (b, s, index) -> {
      Integer activeIndex = popup.getInfo().getActiveIndex();
      // The null check comes first because comparing a null Integer with the int index would unbox
      // and throw.
      if (activeIndex != null && activeIndex == index) {
        b.add(s, Font.BOLD);
      } else {
        b.add(s);
      }
    };
  }

  @Override
  protected void renderContent(StyledLabelBuilder builder, Reference ref) {
    // Overload rows show plain text, with no typed-prefix highlighting.
    builder.add(getDisplayText(ref), Font.PLAIN);
  }

  @NotNull
  @Override
  protected String getEmptyMessage() {
    return EditorMessages.getString("no.parameters.label", new Object[0]);
  }

  @Nullable
  @Override
  protected Reference toSuggestion(Object item) {
    // Each row value is a ParameterEntry; the Reference inside it is what gets rendered.
    return item instanceof ParameterEntry ? ((ParameterEntry) item).getReference() : null;
  }

  @Nullable
  @Override
  protected Icon getIcon(int kind) {
    // Overload rows carry no icon.
    return null;
  }

  @Override
  protected boolean canMoveNext(boolean fk, int index) {
    // Allowed only when the base class allows it and more than one overload exists.
    return super.canMoveNext(fk, index) && hasMultipleOverloads();
  }

  @Override
  protected boolean canMovePrevious(boolean fk, int index) {
    return super.canMovePrevious(fk, index) && hasMultipleOverloads();
  }

  private boolean hasMultipleOverloads() {
    return popup.getInfo().getOverloads().size() > 1;
  }
}
