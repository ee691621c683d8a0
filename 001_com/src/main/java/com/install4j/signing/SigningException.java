package com.install4j.signing;

/**
 * Signing failed: a key could not be used, a key store could not be decrypted or a signature
 * could not be made.
 */
public class SigningException extends Exception {
    public SigningException(String message) {
        super(message);
    }

    public SigningException(String message, Throwable cause) {
        super(message, cause);
    }

    public SigningException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
