package com.install4j.certificates;

/**
 * A key store or certificate store could not be opened or read.
 */
public class CertificateStoreException extends CertificateAccessException {
    public CertificateStoreException(String message) {
        super(message);
    }

    public CertificateStoreException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
