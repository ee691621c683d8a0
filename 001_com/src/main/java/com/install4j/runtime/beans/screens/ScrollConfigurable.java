package com.install4j.runtime.beans.screens;

/**
 * A screen whose form can be shown in a scroll pane.
 */
public interface ScrollConfigurable {
    boolean isScrollable();

    void setScrollable(boolean scrollable);
}
