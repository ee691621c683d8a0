package com.install4j.api.screens;

import com.install4j.api.beans.AbstractBean;
import com.install4j.api.beans.Anchor;

/**
 * Base of screens: a screen fills the window, may be left in both directions and does nothing
 * when it is shown.
 */
public abstract class AbstractScreen extends AbstractBean implements Screen {

    @Override
    public String getSubTitle() {
        return "";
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
        return Anchor.NORTHWEST;
    }

    @Override
    public boolean isPreviousVisible() {
        return true;
    }

    public boolean isCancelVisible() {
        return true;
    }

    @Override
    public boolean next() {
        return true;
    }

    @Override
    public boolean previous() {
        return true;
    }

    @Override
    public void willActivate() {
    }

    @Override
    public void activated() {
    }
}
