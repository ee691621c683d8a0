package com.welneria.internal.gui;

/**
 * Marks the application's own frames, whose actions report them as their source window.
 */
public interface ApplicationFrame {
}
