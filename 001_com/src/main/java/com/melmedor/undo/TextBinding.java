package com.melmedor.undo;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Records the edits of a text component: every change of its document that is not made by a
 * programmatic setText writes the trimmed text to the target and posts an edit.
 */
public class TextBinding implements DocumentListener {

  private final JTextComponent textComponent;
  private final ActivatorProvider activatorProvider;
  private final UndoConfigHandler handler;
  private ValueSource<String> valueSource;
  private ValueTarget<String> valueTarget;
  private boolean updating;

  public TextBinding(JTextComponent textComponent, ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    this.textComponent = textComponent;
    this.activatorProvider = activatorProvider;
    this.handler = handler;
    textComponent.getDocument().addDocumentListener(this);
    textComponent.addPropertyChangeListener("document", e -> textComponent.getDocument().addDocumentListener(this));
  }

  public void bind(ValueSource<String> valueSource, ValueTarget<String> valueTarget) {
    this.valueSource = valueSource;
    this.valueTarget = valueTarget;
    String value = valueSource.get(false);
    updating = true;
    try {
      textComponent.setText(value == null ? "" : value);
    } finally {
      updating = false;
    }
  }

  public void setUpdating(boolean updating) {
    this.updating = updating;
  }

  private void textChanged() {
    if (updating || valueSource == null || valueTarget == null) return;
    // Posted after the document has notified its listeners: an edit that combines with the last one
    // undoes it, which sets the text. By then blanks may follow the typed value, so the text is only
    // set where it shows another value.
    SwingUtilities.invokeLater(() -> handler.getUndoManager().bind(valueSource, valueTarget,
        () -> textComponent.getText().trim(), this::showText,
        activatorProvider == null ? null : activatorProvider.createViewActivator(), textComponent,
        UndoSupport.getChangedMessage(textComponent)));
  }

  private void showText(String text) {
    if (!textComponent.getText().trim().equals(text)) {
      textComponent.setText(text);
    }
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    textChanged();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    textChanged();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    textChanged();
  }
}
