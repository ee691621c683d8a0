package com.install4j.api.screens;

import com.install4j.api.formcomponents.FormEnvironment;

import javax.swing.JPanel;

/**
 * A screen or style that shows a form panel with form components.
 */
public interface FormPanelContainer {
    void setFormPanel(JPanel formPanel, FormEnvironment formEnvironment);

    boolean isScrollFormPanel();
}
