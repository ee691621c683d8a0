package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;

/**
 * Base of form components with a label in the left column; no label is shown for an empty text.
 */
public abstract class LeadingLabelComponent extends AbstractLabelWithIconComponent {
    private String helpText = "";
    private boolean requestFocus;
    @Override
    public JComponent createLeftComponent() {
        return getLabelText().isEmpty() ? null : createLabel();
    }

    public String getHelpText() {
        return replaceVariables(helpText);
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public boolean isRequestFocus() {
        return requestFocus;
    }

    public void setRequestFocus(boolean requestFocus) {
        this.requestFocus = requestFocus;
    }
}
