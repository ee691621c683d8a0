package com.install4j.runtime.beans.formcomponents;

import javax.swing.JComponent;

/**
 * A form component that shows a single label.
 */
public class LabelComponent extends AbstractLabelWithIconComponent {
    @Override
    public JComponent createCenterComponent() {
        return createLabel();
    }
}
