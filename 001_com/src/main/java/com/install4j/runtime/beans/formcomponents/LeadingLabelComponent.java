package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;

/**
 * Base of form components with a label in the left column; no label is shown for an empty text.
 */
public abstract class LeadingLabelComponent extends AbstractLabelWithIconComponent {
    @Override
    public JComponent createLeftComponent() {
        return getLabelText().isEmpty() ? null : createLabel();
    }
}
