package com.install4j.api.screens;

import com.install4j.api.beans.VisualContainerBean;

import javax.swing.JComponent;

/**
 * A screen of an installer, uninstaller or custom application.
 */
public interface Screen extends VisualContainerBean {
    JComponent createComponent();

    String getTitle();

    String getSubTitle();

    boolean isPreviousVisible();

    boolean next();

    boolean previous();

    void willActivate();

    void activated();
}
