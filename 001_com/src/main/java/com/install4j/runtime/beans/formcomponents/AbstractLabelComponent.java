/*
 * Stores a label text and builds a JLabel from it, with variables replaced at creation time.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.formcomponents.AbstractFormComponent;

import javax.swing.JLabel;

/**
 * Base of form components that show a label text.
 */
public abstract class AbstractLabelComponent extends AbstractFormComponent {
    private String labelText = "";

    public String getLabelText() {
        return replaceVariables(labelText);
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    /**
     * Protected so that subclasses can call it and adjust the label before returning it.
     */
    protected JLabel createLabel() {
        return new JLabel(getLabelText());
    }
}
