/*
 * Puts the label built by the inherited createLabel in the center of the form row. It also holds a
 * flag for an empty leading label, kept through its getter and setter.
 */
package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;

/**
 * A form component that shows a single label.
 */
public class LabelComponent extends AbstractLabelWithIconComponent {
    private boolean emptyLeadingLabel;
    @Override
    public JComponent createCenterComponent() {
        return createLabel();
    }

    public boolean isEmptyLeadingLabel() {
        return emptyLeadingLabel;
    }

    public void setEmptyLeadingLabel(boolean emptyLeadingLabel) {
        this.emptyLeadingLabel = emptyLeadingLabel;
    }
}
