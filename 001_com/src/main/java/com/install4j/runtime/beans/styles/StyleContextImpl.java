/*
 * Holds the content component, title and subtitle given to the constructor in final fields. Each
 * getter returns its value unchanged, null included.
 */
package com.install4j.runtime.beans.styles;

import com.install4j.api.styles.StyleContext;

import javax.swing.JComponent;

/**
 * The content, title and subtitle that a style wraps.
 */
public class StyleContextImpl implements StyleContext {
    private final JComponent contentComponent;
    private final String title;
    private final String subTitle;

    public StyleContextImpl(JComponent contentComponent, String title, String subTitle) {
        this.contentComponent = contentComponent;
        this.title = title;
        this.subTitle = subTitle;
    }

    @Override
    public JComponent getContentComponent() {
        return contentComponent;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }
}
