package com.welneria.internal.gui;

/**
 * Reports invalid input at the component that holds it; usable wherever an InvalidDataHandler is
 * asked for.
 */
public interface ErrorHandler extends InvalidDataHandler {
}
