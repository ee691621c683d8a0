/*
 * Builds an editable combo box whose editor is a FilterTextField and whose list is a history of
 * entered values. addToHistory casts the model to ListDataModel, so the model must stay the one
 * given to the constructor. The editor wrapper shows the whole FilterTextField but reads, writes
 * and listens through its inner text field.
 */
package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;

/**
 * An editable combo box whose editor is a filter text field and whose drop-down list holds the
 * values entered before, most recent first.
 */
public class EditableComboBox extends JComboBox<String> {

    public EditableComboBox(FilterTextField textField, ListDataModel<String> model) {
        super(model);
        // The editor is set before the box is made editable, so the FilterTextField is used from
        // the start.
        setEditor(new FilterFieldEditor(textField));
        setEditable(true);
    }

    /** Puts value first in the drop-down list, removing an earlier occurrence. */
    public void addToHistory(String value) {
        ListDataModel<String> model = (ListDataModel<String>) getModel();
        // Removing first keeps each value in the list once; for example, with history [b, a],
        // adding a gives [a, b].
        model.removeElement(value);
        model.insertElementAt(value, 0);
    }

    private static class FilterFieldEditor implements ComboBoxEditor {
        private final FilterTextField textField;

        FilterFieldEditor(FilterTextField textField) {
            this.textField = textField;
        }

        @Override
        public Component getEditorComponent() {
            return textField;
        }

        @Override
        public void setItem(Object item) {
            // A null item clears the field instead of showing "null".
            textField.getTextField().setText(item == null ? "" : item.toString());
        }

        @Override
        public Object getItem() {
            return textField.getTextField().getText();
        }

        @Override
        public void selectAll() {
            textField.getTextField().selectAll();
        }

        @Override
        public void addActionListener(ActionListener listener) {
            // Listeners go to the inner text field, so pressing Enter there fires the combo box's
            // action.
            textField.getTextField().addActionListener(listener);
        }

        @Override
        public void removeActionListener(ActionListener listener) {
            textField.getTextField().removeActionListener(listener);
        }
    }
}
