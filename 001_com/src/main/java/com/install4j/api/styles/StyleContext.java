package com.install4j.api.styles;

import javax.swing.JComponent;

/**
 * What a style wraps: the content component with its title and subtitle.
 */
public interface StyleContext {
    JComponent getContentComponent();

    String getTitle();

    String getSubTitle();
}
