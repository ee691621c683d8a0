package com.melmedor.config;

/**
 * A message reference (${i18n:key}) of a text names no message of the project's languages.
 */
public class TranslationException extends RuntimeException {
    public TranslationException(String message) {
        super(message);
    }
}
