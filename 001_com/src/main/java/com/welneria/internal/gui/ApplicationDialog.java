package com.welneria.internal.gui;

/**
 * Marks the application's own dialogs, whose actions report them as their source window.
 */
public interface ApplicationDialog {
}
