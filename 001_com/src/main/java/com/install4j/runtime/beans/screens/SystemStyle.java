/*
 * Holds the Context and StyleContext passed in through the setters and returns them through
 * getters. Answers the layout questions with fixed values: not standalone, fills both directions
 * and is anchored at the center. The activation callbacks do nothing. FormStyle overrides
 * isStandalone with a settable flag.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.api.beans.AbstractBean;
import com.install4j.api.beans.Anchor;
import com.install4j.api.context.Context;
import com.install4j.api.styles.Style;
import com.install4j.api.styles.StyleContext;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Base of the built-in screen styles: keeps the context and the style context and fills the
 * space it is given.
 */
public abstract class SystemStyle extends AbstractBean implements Style, SystemLoaded {
    /**
     * Both fields stay null until their setters are called.
     */
    private Context context;
    private StyleContext styleContext;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setStyleContext(StyleContext styleContext) {
        this.styleContext = styleContext;
    }

    public StyleContext getStyleContext() {
        return styleContext;
    }

    @Override
    public boolean isStandalone() {
        return false;
    }

    @Override
    public boolean isFillHorizontal() {
        return true;
    }

    @Override
    public boolean isFillVertical() {
        return true;
    }

    @Override
    public Anchor getAnchor() {
        return Anchor.CENTER;
    }

    /**
     * Both callbacks are empty; a subclass can override either one alone.
     */
    @Override
    public void willActivate() {
    }

    @Override
    public void activated() {
    }
}
