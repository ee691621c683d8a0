package com.install4j.api.styles;

import com.install4j.api.beans.VisualContainerBean;
import com.install4j.api.context.Context;

import javax.swing.JComponent;

/**
 * A screen style: the frame around screens. A standalone style can be used without a screen.
 */
public interface Style extends VisualContainerBean {
    void setContext(Context context);

    void setStyleContext(StyleContext styleContext);

    JComponent createComponent();

    boolean isStandalone();

    void willActivate();

    void activated();
}
