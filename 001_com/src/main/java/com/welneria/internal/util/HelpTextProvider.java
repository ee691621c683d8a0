package com.welneria.internal.util;

/**
 * A choice with a help text (tool tip) of its own.
 */
public interface HelpTextProvider {
    String getHelpText();
}
