/*
 * Shows quick fixes or refactorings as a list and applies the proposal the user picks through the
 * editor. showSuggestions records which kind is shown so that an empty list can show the matching
 * message, and it preselects the first row. One click accepts a row, and rows display each
 * proposal's display name.
 */
package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.analysis.CorrectionProposal;
import com.welneria.codeeditor.script.EditorActions;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.jidesoft.list.StyledListCellRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Popup that renders a list of quick fixes or refactorings.
 */
public class SuggestionPopup extends AbstractCompletionPopup {

  /**
   * Each kind carries its empty-list message, looked up once when the enum is initialized.
   */
  public enum SuggestionKind {
    QUICK_FIXES(EditorMessages.getString("no.quick.fixes.label", new Object[0])),
    REFACTORINGS(EditorMessages.getString("no.refactorings.label", new Object[0]));

    private final String label;

    SuggestionKind(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }
  }

  /**
   * Set by showSuggestions and read only when the EMPTY_MARKER row is painted, so it must be set
   * before an empty list is drawn.
   */
  private SuggestionKind kind;

  public SuggestionPopup(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor) {
    super(editor);
  }

  public void showSuggestions(List<CorrectionProposal> proposals, SuggestionKind kind) {
    this.kind = kind;
    // Three proposals give three rows with row 0 selected; an empty list gives one marker row and
    // no selection, since updateItems skips the index when there are no items.
    updateItems(proposals, Math.max(proposals.size(), 1), 0);
  }

  @Override
  protected void onItemChosen(Object item) {
    // Non-proposal values, such as the EMPTY_MARKER row, are ignored.
    if (item instanceof CorrectionProposal) {
      getEditor().applyProposal((CorrectionProposal) item);
    }
  }

  @Override
  protected boolean useSingleClick() {
    // A single click applies a proposal.
    return true;
  }

  @NotNull
  @Override
  protected ListCellRenderer createCellRenderer() {
    return new SuggestionItemRenderer();
  }

  /**
   * Turns each row value into text before the styled label is built.
   */
  private class SuggestionItemRenderer extends StyledListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      // Passes isSelected as cellHasFocus so the selected row also draws with the focus look.
      return super.getListCellRendererComponent(list, value, index, isSelected, isSelected);
    }

    @Override
    protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.customizeStyledLabel(list, resolveValue(value), index, isSelected, cellHasFocus);
    }

    /**
     * Proposals show their display name, and the marker shows the current kind's empty message;
     * any other value passes through unchanged.
     */
    private Object resolveValue(Object value) {
      if (value instanceof CorrectionProposal) {
        return ((CorrectionProposal) value).getDisplayName();
      }
      if (value == EMPTY_MARKER) {
        return kind.getLabel();
      }
      return value;
    }
  }
}
