/*
 * Base for numeric value editors built on a JFormattedTextField whose integer formatter does not
 * group digits. Each subclass supplies a digit limit, which sets both the formatter's maximum
 * integer digits and the field width, plus a range check on the parsed long. The input verifier
 * checks the text when focus leaves the field, getValue commits the edit before reading it, and
 * invalid text brings up the error dialog.
 */
package com.install4j.variable.editor;

import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.ModificationTracker;

import java.awt.Dimension;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public abstract class NumberValueEditor extends ValueEditor {
    private JFormattedTextField formattedField;

    protected abstract int getMaxDigits();
    protected abstract boolean isValidNumber(long value);

    protected DefaultFormatter createFormatter() {

        // With grouping turned off, values are shown without separators, for example 1234567
        // rather than 1,234,567.
        java.text.NumberFormat nf = java.text.NumberFormat.getIntegerInstance();
        nf.setMaximumIntegerDigits(getMaxDigits());
        nf.setGroupingUsed(false);
        return new NumberFormatter(nf);
    }

    protected NumberValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        formattedField = new JFormattedTextField();
        DefaultFormatter f = createFormatter();
        formattedField.setFormatterFactory(new DefaultFormatterFactory(f));
        formattedField.setColumns(getMaxDigits());
        // Pins the size to the preferred size for the given column count, so the field neither
        // shrinks nor stretches in the layout.
        Dimension d = formattedField.getPreferredSize();
        formattedField.setMinimumSize(d);
        formattedField.setMaximumSize(d);
        formattedField.addKeyListener(new ModificationTracker(getProject(), this) {
            @Override
            public String getOriginalText() {
                return getCurrentValue();
            }
        });
        formattedField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                // Returning false keeps focus in the field until the text is valid.
                if (!isInputValid()) {
                    showInvalidValueMessage();
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected void setValueText(String text) {
        try {
            // Text that Long.parseLong rejects, including null, leaves the field's displayed value
            // as it was.
            formattedField.setValue(Long.parseLong(text));
        } catch (NumberFormatException e) {
        }
    }

    public String getValue() {
        try {
            formattedField.commitEdit();
        } catch (ParseException e) {
            showInvalidValueMessage();
        }
        // If the commit failed, this is the last value that was committed successfully, so invalid
        // text is never returned; if no value was ever set, the result is "0".
        Object value = formattedField.getValue();

        return value == null ? "0" : value.toString();
    }

    @Override
    protected boolean isComponentGrowing() {
        return false;
    }

    @Override
    protected JComponent createEditorComponent() {
        return formattedField;
    }

    private boolean isInputValid() {
        JFormattedTextField.AbstractFormatter formatter = formattedField.getFormatter();
        if (formatter != null) {
            try {
                long l = (Long) formatter.stringToValue(formattedField.getText());
                return isValidNumber(l);
            } catch (ParseException e) {
                return false;
            }
        }
        return true;
    }
}
