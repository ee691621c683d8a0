/*
 * Shows a fixed value, after variable replacement, as a JLabel in the center of a form row. The
 * inherited leading label is shown on the left only when its text is not empty.
 */
package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows a value next to its key label.
 */
public class KeyValuePairComponent extends LeadingLabelComponent {
    private String valueText = "";

    public String getValueText() {
        return replaceVariables(valueText);
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    @Override
    public JComponent createCenterComponent() {
        return new JLabel(getValueText());
    }
}
