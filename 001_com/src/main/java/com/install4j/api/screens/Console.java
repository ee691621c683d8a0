package com.install4j.api.screens;

import com.install4j.api.context.UserCanceledException;

import java.io.IOException;

/**
 * Text input and output of an installer in console mode.
 */
public interface Console {
    void println();

    void println(Object text);

    String askPassword(String message, String defaultValue) throws UserCanceledException, IOException;
}
