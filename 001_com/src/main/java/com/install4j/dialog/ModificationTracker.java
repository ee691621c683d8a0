/*
 * Reports edits in a text component to a ModificationListener, or marks the main frame modified
 * when no listener is given. It works as a key listener. Typed characters, Backspace and Delete
 * are reported directly, and Escape offers to revert to getOriginalText. Any other key press
 * attaches document and focus listeners so that document changes during the press are reported.
 * Key release or focus loss detaches them again. The editing flag records whether those listeners
 * are currently attached.
 */
package com.install4j.dialog;

import com.welneria.internal.util.ModificationListener;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class ModificationTracker extends KeyAdapter implements FocusListener, DocumentListener {

    private MainFrame frame;
    private ModificationListener modificationNotifier;
    private boolean editing;

    protected ModificationTracker(MainFrame frame, ModificationListener modificationNotifier) {
        this.frame = frame;
        this.modificationNotifier = modificationNotifier;
    }

    public abstract String getOriginalText();

    @Override
    public void keyTyped(KeyEvent e) {
        // All three key handlers ignore events from non-editable components.
        if (!isEditableEvent(e)) {
            return;
        }

        if ((e.getModifiersEx() | KeyEvent.SHIFT_DOWN_MASK) != KeyEvent.SHIFT_DOWN_MASK) {
            // only keys typed without modifiers other than shift are considered as editing
            return;
        }

        int keyCode = e.getKeyCode();
        char keyChar = e.getKeyChar();
        // Any defined character or Backspace counts as an edit, but Escape does not, because
        // keyPressed handles it as a revert.
        if ((Character.isDefined(keyChar) || keyCode == KeyEvent.VK_BACK_SPACE)
                && keyChar != KeyEvent.VK_ESCAPE) {
            notifyModified();
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (!isEditableEvent(e)) {
            return;
        }
        JTextComponent textComponent = getComponent(e);
        int keyCode = e.getKeyCode();
        if (keyCode == KeyEvent.VK_DELETE) {
            notifyModified();
        } else if (keyCode == KeyEvent.VK_ESCAPE) {
            String originalText = getOriginalText();
            // The revert question is asked only when the text differs from the original. The event
            // is consumed even when nothing changes.
            if (!originalText.equals(textComponent.getText())) {
                if (Dialogs.confirmRevert()) {
                    textComponent.setText(originalText);
                    notifyModified();
                }
            }
            e.consume();
        } else if (!editing) {
            startTracking(textComponent);
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (!isEditableEvent(e)) {
            return;
        }
        if (editing) {
            stopTracking(getComponent(e));
        }
    }

    private void startTracking(JTextComponent textComponent) {
        // The listeners are added to the same component they are removed from in stopTracking.
        textComponent.getDocument().addDocumentListener(this);
        textComponent.addFocusListener(this);
        editing = true;
    }

    private void stopTracking(JTextComponent textComponent) {
        textComponent.getDocument().removeDocumentListener(this);
        textComponent.removeFocusListener(this);
        editing = false;
    }

    private boolean isEditableEvent(KeyEvent e) {
        return getComponent(e).isEditable();
    }

    private JTextComponent getComponent(KeyEvent e) {
        return (JTextComponent) e.getSource();
    }

    private void notifyModified() {
        if (modificationNotifier != null) {
            modificationNotifier.modified();
        } else {
            frame.setModified(true);
        }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        notifyModified();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        notifyModified();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        notifyModified();
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (editing) {
            stopTracking((JTextComponent) e.getComponent());
        }
    }
}
