/*
 * Checked exception raised when keys or certificates cannot be obtained from a certificate source,
 * built from a message, a cause, or both.
 */
package com.install4j.certificates;

public class CertificateAccessException extends Exception {
    public CertificateAccessException(String message) {
        super(message);
    }

    public CertificateAccessException(String message, Throwable cause) {
        super(message, cause);
    }

    public CertificateAccessException(Throwable cause) {
        super(cause);
    }
}
