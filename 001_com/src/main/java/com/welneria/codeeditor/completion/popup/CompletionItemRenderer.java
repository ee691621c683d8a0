/*
 * Fills completion rows from Reference values, coloring the part of each name that matches text
 * already typed in the document. The match runs from the reference offset up to the caret and is
 * shown only when the document text there equals the start of the display name. Keywords, and
 * local variables whose names are among the editor's imported names, are drawn bold. Each common
 * reference kind gets its own icon, and other kinds get a default.
 */
package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.Icons;
import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.IconColor;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.Icon;
import javax.swing.text.BadLocationException;

import org.eclipse.jdt.core.CompletionProposal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionItemRenderer extends AbstractCompletionRenderer {

  /**
   * Icons are built once per class and shared by every renderer instance.
   */
  private static final Icon methodIcon = Icons.getIcon("completion_method.svg").withColor(IconColor.method);
  private static final Icon classIcon = Icons.getIcon("completion_class.svg").withColor(IconColor.type);
  private static final Icon packageIcon = Icons.getIcon("completion_package.svg").withColor(IconColor.package_);
  private static final Icon variableIcon = Icons.getIcon("completion_variable.svg").withColor(IconColor.local);
  private static final Icon fieldIcon = Icons.getIcon("completion_field.svg").withColor(IconColor.static_);
  /**
   * Color for the already-typed prefix of a suggestion.
   */
  private static final Color matchColor = new Color(176, 0, 176);

  public CompletionItemRenderer(AbstractScriptEditor editor) {
    super(editor);
  }

  /**
   * prefixLen is the count of characters typed since the reference offset. With offset 10, caret
   * 13 and name "println", the document text at 10..13 is compared with "pri"; if they are equal
   * (case-sensitive), "pri" is drawn in matchColor and "ntln" in the normal style. Otherwise the
   * whole name is added in one style.
   */
  @Override
  protected void renderContent(StyledLabelBuilder builder, Reference ref) {
    AbstractScriptEditor editor = getEditor();
    int caretPosition = editor.getCaretPosition();
    int offset = ref.getOffset();
    int prefixLen = caretPosition - offset;
    int style = getHighlightStyle(ref);
    String displayName = getDisplayText(ref);

    // Highlight the part of the suggestion that has already been typed
    if (offset >= 0 && prefixLen > 0 && prefixLen <= displayName.length()) {
      String typed = displayName.substring(0, prefixLen);
      try {
        String textInDoc = editor.getDocument().getText(offset, prefixLen);
        if (!textInDoc.isEmpty() && textInDoc.equals(typed)) {
          builder.add(typed, style, matchColor);

          String remainder = displayName.substring(prefixLen);
          if (!remainder.isEmpty()) {
            builder.add(remainder, style);
          }
          return;
        }
      } catch (BadLocationException ex) {
        // If the document read fails, the trace is printed and the row falls back to the
        // unhighlighted name.
        ex.printStackTrace();
      }
    }

    // An empty display name adds no text.
    if (!displayName.isEmpty()) {
      builder.add(displayName, style);
    }
  }

  @NotNull
  @Override
  protected String getEmptyMessage() {
    return EditorMessages.getString("no.suggestions.label", new Object[0]);
  }

  @Nullable
  @Override
  protected Reference toSuggestion(Object obj) {
    // Any non-Reference value, EMPTY_MARKER included, returns null so the base renderer can show
    // the empty message.
    return obj instanceof Reference ? (Reference) obj : null;
  }

  /**
   * KEYWORD is always bold; LOCAL_VARIABLE_REF is bold only when its name is among the editor's
   * imported names.
   */
  private int getHighlightStyle(Reference ref) {
    int type = ref.getKind();

    if (type == CompletionProposal.KEYWORD) {
      return Font.BOLD;
    }

    if (type == CompletionProposal.LOCAL_VARIABLE_REF) {
      // A null list of names counts as no match.
      List<String> importStatements = getEditor().getImportedNames();
      if (importStatements != null && importStatements.contains(String.valueOf(ref.getName()))) {
        return Font.BOLD;
      }
    }

    return Font.PLAIN;
  }

  @Nullable
  @Override
  protected Icon getIcon(int type) {
    // Kinds not listed, such as keywords and templates, get the default icon.
    switch (type) {
      case CompletionProposal.LOCAL_VARIABLE_REF:
        return variableIcon;
      case CompletionProposal.PACKAGE_REF:
        return packageIcon;
      case CompletionProposal.TYPE_REF:
        return classIcon;
      case CompletionProposal.FIELD_REF:
        return fieldIcon;
      case CompletionProposal.METHOD_REF:
        return methodIcon;
      default:
        return BorderUtils.DEFAULT_ICON;
    }
  }
}
