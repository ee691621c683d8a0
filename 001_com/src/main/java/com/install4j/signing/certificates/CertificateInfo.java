package com.install4j.signing.certificates;

/**
 * What identifies a signing certificate in a key store: issuer, subject, serial number and, on
 * tokens, its label.
 */
public interface CertificateInfo {
    String getIssuer();

    String getSubject();

    String getSerial();

    String getLabel();
}
