/*
 * Small button that opens a dialog for editing the text of an attached text field; Alt+L does the
 * same while the field has focus. After OK the dialog text is written back into the field.
 * refreshParents then ends any table cell edit and refreshes the enclosing wizard step. The inner
 * dialog refuses text that contains line breaks.
 */
package com.install4j.dialog;

import com.welneria.codeeditor.editor.EditorTextPanel;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.SmallButton;
import com.melmedor.undo.UndoableTextField;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.WizardStep;
import com.install4j.propertyeditor.VariableEditorHost;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public abstract class EditableTextField extends SmallButton implements VariableEditorHost {

    /**
     * Alt+L. Its key code and modifiers are registered on the text field, and its text is appended
     * to the tooltip.
     */
    private static final KeyStroke editShortcut = KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.ALT_DOWN_MASK);

    private JTextField textField;
    private FrameProvider owner;

    public EditableTextField(JTextField textField, FrameProvider owner) {
        this.textField = textField;
        this.owner = owner;
        addActionListener(e -> openEditor());
        // The shortcut fires this button's action listeners, so it reaches openEditor the same way
        // a click does.
        ActionBindings.registerShortcut(JComponent.WHEN_FOCUSED, this, textField, e -> fireActionPerformed(e),
                editShortcut.getKeyCode(), editShortcut.getModifiers());
        setToolTipText("Edit in dialog" + ActionBindings.getShortcutText(editShortcut));
    }

    private void openEditor() {
        // The dialog starts with null text and receives the current field text through setText
        // right after.
        SingleLineEditDialog dialog = new SingleLineEditDialog(this, null);
        dialog.setText(textField.getText());
        dialog.setVisible(true);
        if (!dialog.isCanceled()) {
            String text = dialog.getEditedText();
            // Undoable fields get setTextSilently and plain fields setText. A canceled dialog
            // changes nothing and skips the refresh.
            if (textField instanceof UndoableTextField) {
                ((UndoableTextField) textField).setTextSilently(text);
            } else {
                textField.setText(text);
            }
            refreshParents();
        }
    }

    @Override
    public MainFrame getFrame() {
        return owner.getFrame();
    }

    protected String getEditorHint() {
        return null;
    }

    protected void refreshParents() {
        // When the button sits inside a table, the cell editor is stopped so the new text is
        // committed to the table.
        JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, this);
        if (table != null) {
            TableCellEditor cellEditor = table.getCellEditor();
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }

        WizardStep parentWizardStep = (WizardStep) SwingUtilities.getAncestorOfClass(WizardStep.class, this);
        if (parentWizardStep != null) {
            parentWizardStep.refresh();
        }
    }

    private class SingleLineEditDialog extends VariableAwareEditorDialog {
        public SingleLineEditDialog(VariableEditorHost variableEditorHost, String text) {
            super(variableEditorHost, text);
        }

        @Override
        protected void doOk() {
            // Text with a line break is rejected and the dialog stays open. The caret goes just
            // past the first break, so "ab\ncd" gives index 2 and caret 3, the start of the second
            // line. The message body comes from getEditorHint, which is null unless a subclass
            // overrides it.
            if (getEditedText().contains("\n")) {
                Dialogs.showInfoDialog(this, "Line breaks are not allowed", EditableTextField.this.getEditorHint(), JOptionPane.WARNING_MESSAGE);
                EditorTextPanel textPanel = (EditorTextPanel) getEditor();
                textPanel.setCaretPosition(getEditedText().indexOf("\n") + 1);
                textPanel.focusEditor();
                return;
            }
            super.doOk();
        }
    }
}
