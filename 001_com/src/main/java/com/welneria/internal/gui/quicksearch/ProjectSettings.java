package com.welneria.internal.gui.quicksearch;

/**
 * A tree node that gives the text a quick search matches directly instead of its rendered text.
 */
public interface ProjectSettings {
    String getDisplayText();
}
