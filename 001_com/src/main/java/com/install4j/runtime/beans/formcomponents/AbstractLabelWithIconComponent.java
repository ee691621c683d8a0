package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beans.ExternalFile;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Base of form components whose label can show an image in front of the text.
 */
public abstract class AbstractLabelWithIconComponent extends AbstractLabelComponent {
    private ExternalFile labelIcon;

    public ExternalFile getLabelIcon() {
        return labelIcon;
    }

    public void setLabelIcon(ExternalFile labelIcon) {
        this.labelIcon = labelIcon;
    }

    @Override
    protected JLabel createLabel() {
        JLabel label = super.createLabel();
        if (labelIcon != null && getContext() != null) {
            label.setIcon(new ImageIcon(getContext().getExternalFile(labelIcon, true).getPath()));
        }
        return label;
    }
}
