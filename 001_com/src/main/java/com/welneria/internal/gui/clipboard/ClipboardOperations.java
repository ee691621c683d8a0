package com.welneria.internal.gui.clipboard;

/**
 * The copy, cut and paste operations the clipboard actions run.
 */
public interface ClipboardOperations {
    void copy();

    void cut();

    void paste();
}
