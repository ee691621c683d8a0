/*
 * Checked exception for a failed certificate file load, built from a message and optionally a
 * cause.
 */
package com.install4j.certificates;

public class CertificateLoadException extends Exception {
    public CertificateLoadException(String message) {
        super(message);
    }

    public CertificateLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
