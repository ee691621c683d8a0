package com.melmedor.undo;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Records each user change of a text component's document as an undoable edit of the bound
 * model value. Programmatic text changes run with the updating flag raised and are not recorded.
 */
public class TextBinding {
  private final JTextComponent textComponent;
  private ValueSource<String> valueSource;
  private ValueTarget<String> valueTarget;
  private boolean updating;

  public TextBinding(JTextComponent textComponent, ActivatorProvider activatorProvider, UndoConfigHandler handler) {
    this.textComponent = textComponent;
    textComponent.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }

      private void changed() {
        if (updating || valueSource == null || valueTarget == null || handler == null) return;
        handler.getUndoManager().bindText(valueSource, valueTarget, textComponent,
            activatorProvider == null ? null : activatorProvider.createViewActivator());
      }
    });
  }

  public void bind(ValueSource<String> valueSource, ValueTarget<String> valueTarget) {
    this.valueSource = valueSource;
    this.valueTarget = valueTarget;
    setUpdating(true);
    try {
      String value = valueSource.get(false);
      textComponent.setText(value == null ? "" : value);
    } finally {
      setUpdating(false);
    }
  }

  public void setUpdating(boolean updating) {
    this.updating = updating;
  }
}
