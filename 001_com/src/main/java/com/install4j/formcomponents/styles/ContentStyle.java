/*
 * Style that shows only the content component from the style context and stretches it in both
 * directions. Calls meant to change control buttons do nothing.
 */
package com.install4j.formcomponents.styles;

import com.install4j.api.context.ControlButtonType;
import com.install4j.api.styles.StyleContext;
import com.install4j.runtime.beans.screens.SystemStyle;

import javax.swing.JComponent;

public class ContentStyle extends SystemStyle {
    private JComponent contentComponent;

    @Override
    public void setStyleContext(StyleContext context) {
        this.contentComponent = context.getContentComponent();
    }

    /**
     * Returns null until setStyleContext has run.
     */
    public JComponent createComponent() {
        return contentComponent;
    }

    public boolean isFillHorizontal() {
        return true;
    }

    public boolean isFillVertical() {
        return true;
    }

    /**
     * This style does not manage control buttons, so this call and the next three are ignored.
     */
    public void setControlButtonEnabled(ControlButtonType type, boolean enabled) {
    }

    public void setControlButtonVisible(ControlButtonType type, boolean visible) {
    }

    public void setControlButtonText(ControlButtonType type, String text) {
    }

    public void focusControlButton(ControlButtonType type) {
    }
}
