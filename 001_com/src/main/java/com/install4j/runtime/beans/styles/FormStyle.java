/*
 * A SystemStyle whose component is the form panel given to setFormPanel, placed in the center of a
 * BorderLayout panel and never put in a scroll pane. isStandalone follows a settable flag instead
 * of the inherited fixed false.
 */
package com.install4j.runtime.beans.styles;

import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.runtime.beans.screens.SystemStyle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A screen style built from form components; the content of the screen is one of them.
 */
public class FormStyle extends SystemStyle implements FormPanelContainer {
    /**
     * Starts false, matching the inherited default.
     */
    private boolean standalone;
    private JPanel formPanel;

    @Override
    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    @Override
    public void setFormPanel(JPanel formPanel, FormEnvironment formEnvironment) {
        // The form environment is not kept; only the panel is used later.
        this.formPanel = formPanel;
    }

    @Override
    public boolean isScrollFormPanel() {
        // Fixed to false, unlike FormScreen, where it follows the scrollable flag.
        return false;
    }

    @Override
    public JComponent createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        // Without an earlier setFormPanel call the result is an empty panel.
        if (formPanel != null) {
            panel.add(formPanel, BorderLayout.CENTER);
        }
        return panel;
    }
}
