/*
 * Variable chooser button for Swing text components. It either inserts at the caret, replacing any
 * selection, or replaces the whole text, and it then refreshes an enclosing WizardStep if there is
 * one. The createButton factories place a button beside a text field and keep its enabled state
 * tied to the field's enabled and editable properties. They also bind the shortcut on the field
 * and wrap the field in a hint panel when a hint text is set.
 */
package com.install4j.editor.variables;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentPanels;
import com.welneria.internal.gui.HintTextPanel;
import com.melmedor.undo.UndoableTextField;
import com.install4j.concepts.WizardStep;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class VariableChooserButton extends AbstractVariableChooserButton<JTextComponent> {
    public static final String BUTTON_NAME_SUFFIX = ".variableChooserButton";
    public static final String BUTTON_CLIENT_PROPERTY = "variableChooserButton";

    public static JPanel createButton(JTextField textField, VariableDialogFactory context) {
        return createButton(textField, context, false);
    }

    public static JPanel createButton(JTextField textField, VariableDialogFactory context, boolean replaceSelection) {
        // A replaceAll client property forces whole-text replacement even when false is passed in.
        if (getBooleanProperty(textField, "replaceAll")) {
            replaceSelection = true;
        }

        VariableChooserButton button = new VariableChooserButton(textField, context, replaceSelection);
        // The button is enabled only while the field is both enabled and editable; the listener
        // below keeps this in step with later changes.
        button.setEnabled(textField.isEnabled() && textField.isEditable());

        // Pressing the shortcut while the field has focus acts like clicking the button.
        ActionBindings.registerKeyAction(JComponent.WHEN_FOCUSED, button, textField, button::fireActionPerformed,
                shortcut.getKeyCode(), shortcut.getModifiers());

        textField.addPropertyChangeListener(evt -> {
            String property = evt.getPropertyName();
            if (property.equals("enabled") || property.equals("editable")) {
                button.setEnabled(textField.isEnabled() && textField.isEditable());
            }
        });

        return ComponentPanels.createWithButton(wrapWithHint(textField), button);
    }

    private static JComponent wrapWithHint(JTextField textField) {
        // The hintText client property must be a String when present.
        String hintText = (String) textField.getClientProperty("hintText");
        if (hintText != null) {
            return new HintTextPanel(hintText, textField);
        }
        return textField;
    }

    /**
     * The button is made square, with its side set to the field's preferred height; for example, a
     * field 24 pixels high gives a 24 by 24 button.
     */
    public VariableChooserButton(JTextField textField, VariableDialogFactory context, boolean replaceSelection) {
        super(textField, context, replaceSelection, true);

        Dimension preferredSize = getPreferredSize();
        preferredSize.height = textField.getPreferredSize().height;
        preferredSize.width = preferredSize.height;

        setPreferredSize(preferredSize);

        String name = textField.getName();
        // The button is named and registered on the field under BUTTON_CLIENT_PROPERTY only when
        // the field has a name.
        if (name != null) {
            setName(name + BUTTON_NAME_SUFFIX);
            textField.putClientProperty(BUTTON_CLIENT_PROPERTY, this);
        }

        BorderUtils.setFlatBorder(this);

        // Only an explicit Boolean.FALSE changes focusability or visibility; a missing property
        // keeps the defaults.
        if (Boolean.FALSE.equals(textField.getClientProperty("buttonFocussable"))) {
            setFocusable(false);
        }

        if (Boolean.FALSE.equals(textField.getClientProperty("buttonVisible"))) {
            setVisible(false);
        }
    }

    /**
     * Text areas never use replaceSelection, get a text label, and keep their default size.
     */
    public VariableChooserButton(JTextArea textArea, VariableDialogFactory context) {
        super(textArea, context, false, false);
    }


    @Override
    protected void insertText(String text) {
        JTextComponent textComponent = getComponent();
        Document document = textComponent.getDocument();
        int selectionStart = textComponent.getSelectionStart();
        int selectionEnd = textComponent.getSelectionEnd();
        try {
            // Any selected range is removed first; with no selection, start equals end and zero
            // characters are removed. If a BadLocationException occurs, nothing more is inserted,
            // but the ancestor is still refreshed.
            if (selectionStart > -1 && selectionEnd > -1) {
                document.remove(selectionStart, selectionEnd - selectionStart);
            }
            document.insertString(textComponent.getCaretPosition(), text, null);
        } catch (BadLocationException e) {
            // ignored
        }
        revalidateAncestor();
    }

    @Override
    protected void replaceText(String text) {
        JTextComponent textComponent = getComponent();
        // UndoableTextField gets setTextSilently; every other component gets setText.
        if (textComponent instanceof UndoableTextField) {
            ((UndoableTextField) textComponent).setTextSilently(text);
        } else {
            textComponent.setText(text);
        }
        revalidateAncestor();
    }

    @Override
    protected String getComponentText() {
        return getComponent().getText();
    }

    private void revalidateAncestor() {
        // Only a WizardStep ancestor is refreshed; without one, nothing happens.
        WizardStep wizardStep = (WizardStep) SwingUtilities.getAncestorOfClass(WizardStep.class, getComponent());
        if (wizardStep != null) {
            wizardStep.refresh();
        }
    }
}
