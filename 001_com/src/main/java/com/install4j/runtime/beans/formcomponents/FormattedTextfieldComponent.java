/*
 * Builds a JFormattedTextField in place of the plain field of its parent, with the same columns
 * and initial text, using the Format from createFormat when there is one; the allows-invalid flag
 * is only stored here.
 */
package com.install4j.runtime.beans.formcomponents;

import java.text.Format;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;

/**
 * A text field that only accepts text matching its format.
 */
public class FormattedTextfieldComponent extends TextfieldComponent {
    private boolean allowsInvalid;

    /**
     * Returns null here, so the field is built with no format; a subclass can override it to
     * supply one.
     */
    protected Format createFormat() {
        return null;
    }

    @Override
    protected JTextField createTextField() {
        Format format = createFormat();
        JFormattedTextField textField = format == null ? new JFormattedTextField() : new JFormattedTextField(format);
        textField.setColumns(getColumns());
        textField.setText(getInitialText());
        return textField;
    }

    public boolean isAllowsInvalid() {
        return allowsInvalid;
    }

    public void setAllowsInvalid(boolean allowsInvalid) {
        this.allowsInvalid = allowsInvalid;
    }
}
