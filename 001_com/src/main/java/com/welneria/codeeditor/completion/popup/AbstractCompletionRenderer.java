/*
 * Renders one Reference per list row: the subclass writes the main label, and the kind of the
 * reference decides what fills the detail label. Method detail text is styled twice, once into the
 * main label with the parameter names as highlight words, and once into the detail label.
 * Subclasses supply the main text, icons, the empty-list message and the mapping from a list value
 * to a Reference. The DescriptionStyler is built in the constructor from the highlighter
 * createStyler returns.
 */
package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.ItemRendererBase;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.Icon;

import org.eclipse.jdt.core.CompletionProposal;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides styling primitives for popup renderers that need to present reference data.
 */
public abstract class AbstractCompletionRenderer extends ItemRendererBase {

  private AbstractScriptEditor editor;
  /**
   * Built once in the constructor; every styled detail string goes through it.
   */
  private DescriptionStyler styler;

  public AbstractCompletionRenderer(AbstractScriptEditor editor) {
    this.editor = editor;
    // createStyler runs inside this constructor, before subclass fields are assigned, so an
    // override must not read those fields until the highlighter is invoked.
    styler = new DescriptionStyler(editor.getSettings(), createStyler());
    initialize();
  }

  /**
   * Default highlighter adds each segment unstyled and ignores its index.
   */
  protected DescriptionStyler.Highlighter createStyler() {
    return (b, s, index) -> b.add(s);
  }

  protected abstract void renderContent(StyledLabelBuilder builder, Reference ref);

  @NotNull
  protected abstract String getEmptyMessage();

  @Nullable
  protected abstract Reference toSuggestion(Object item);

  @Nullable
  protected abstract Icon getIcon(int kind);

  protected AbstractScriptEditor getEditor() {
    return editor;
  }

  @Override
  protected StyledLabel configureLabel(StyledLabel label) {
    // Rows use the editor's font so they match the code text.
    label.setFont(editor.getFont());
    return super.configureLabel(label);
  }

  @Override
  protected void renderItem(StyledLabel label, StyledLabel detailLabel, Object value) {
    Reference ref = toSuggestion(value);
    if (ref != null) {
      StyledLabelBuilder labelBuilder = new StyledLabelBuilder();
      renderContent(labelBuilder, ref);
      int type = ref.getKind();
      switch (type) {
        case CompletionProposal.METHOD_REF:
          renderParameters(labelBuilder, ref, detailLabel);
          break;
        case CompletionProposal.FIELD_REF:
          setDocumentation(ref, detailLabel);
          break;
        case CompletionProposal.LOCAL_VARIABLE_REF:
          setDescription(ref, detailLabel);
          break;
        case Reference.TEMPLATE:
          setPlainText(ref, detailLabel);
          break;
        case CompletionProposal.TYPE_REF:
          appendQualifier(labelBuilder, ref);
          break;
      }
      labelBuilder.configure(label);
      label.setIcon(getIcon(type));
    } else if (value == AbstractCompletionPopup.EMPTY_MARKER) {
      label.setText(getEmptyMessage());
      label.setIcon(null);
    }

    String text = detailLabel.getText();
    if (!text.isEmpty()) {
      detailLabel.setText("  " + text);
    }
  }

  /**
   * METHOD_REF and TEMPLATE show the full text. TYPE_REF drops its qualifier plus one separator
   * character, so name "a.b.C" with qualifier "a.b" gives "C". All other kinds show the name.
   */
  protected String getDisplayText(Reference ref) {
    int type = ref.getKind();
    if (type == CompletionProposal.METHOD_REF || type == Reference.TEMPLATE) {
      return String.valueOf(ref.getText());
    }

    String name = String.valueOf(ref.getName());

    if (type == CompletionProposal.TYPE_REF) {
      String qualifier = String.valueOf(ref.getQualifier());
      // An empty qualifier, or a name that does not start with it, returns the full name.
      if (!qualifier.isEmpty() && name.startsWith(qualifier)) {
        return name.substring(qualifier.length() + 1);
      }
    }

    return name;
  }

  /**
   * Adds the qualifier in gray after the name, so qualifier "java.util" adds " (java.util)".
   */
  private void appendQualifier(StyledLabelBuilder builder, Reference ref) {
    String qualifier = String.valueOf(ref.getQualifier());
    if (!qualifier.isEmpty()) {
      builder.add(" (", dimColor).add(qualifier, dimColor).add(")", dimColor);
    }
  }

  /**
   * Formats the local variable's detail through the editor settings; an empty detail leaves the
   * detail label untouched.
   */
  private void setDescription(Reference ref, StyledLabel label) {
    String comment = String.valueOf(ref.getDetail());
    if (!comment.isEmpty()) {
      label.setText(editor.getSettings().format(comment));
    }
  }

  /**
   * Parameter names become the highlight words, so names {"a","b"} give ["a","b"]; with no names
   * the array passed on is null. An empty detail adds nothing to either label.
   */
  private void renderParameters(StyledLabelBuilder builder, Reference ref, StyledLabel detailLabel) {
    String detail = String.valueOf(ref.getDetail());
    if (!detail.isEmpty()) {
      String[] highlightWords;
      char[][] paramNames = ref.getParameterNames();
      if (paramNames != null) {
        highlightWords = new String[paramNames.length];
        Arrays.setAll(highlightWords, i -> new String(paramNames[i]));
      } else {
        highlightWords = null;
      }
      appendHighlighted(builder, detail, highlightWords);

      StyledLabelBuilder dlgBuilder = new StyledLabelBuilder();
      styler.style(dlgBuilder, detail);
      dlgBuilder.configure(detailLabel);
    }
  }

  /**
   * Override point for how method detail text is styled into the main label.
   */
  protected void appendHighlighted(StyledLabelBuilder b, String s, String[] highlightWords) {
    styler.style(b, s, highlightWords);
  }

  /**
   * Same treatment as setDescription, for field references.
   */
  private void setDocumentation(Reference ref, StyledLabel label) {
    String documentation = String.valueOf(ref.getDetail());
    if (!documentation.isEmpty()) {
      label.setText(editor.getSettings().format(documentation));
    }
  }

  private void setPlainText(Reference ref, StyledLabel label) {
    // Template detail is shown unformatted and set even when it is empty.
    label.setText(new String(ref.getDetail()));
  }

  @Override
  protected int getMaxWidth() {
    return 600;
  }

  /**
   * Gray used for the qualifier suffix of type references.
   */
  private static final Color dimColor = new Color(160, 160, 160);
}
