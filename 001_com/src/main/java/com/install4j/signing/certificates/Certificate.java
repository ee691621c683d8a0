package com.install4j.signing.certificates;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * A certificate found in a key store or on a token, with its label there (may be null).
 */
public class Certificate implements CertificateInfo {
    private final X509Certificate certificate;
    private final String label;

    public Certificate(X509Certificate certificate, String label) {
        this.certificate = certificate;
        this.label = label;
    }

    public X509Certificate getX509Certificate() {
        return certificate;
    }

    @Override
    public String getIssuer() {
        return certificate.getIssuerX500Principal().getName();
    }

    @Override
    public String getSubject() {
        return certificate.getSubjectX500Principal().getName();
    }

    /**
     * The serial number in hex, e.g. "1a2b".
     */
    @Override
    public String getSerial() {
        return certificate.getSerialNumber().toString(16);
    }

    @Override
    public String getLabel() {
        return label;
    }

    public boolean hasLabel() {
        return label != null && !label.isEmpty();
    }

    public Date getNotBefore() {
        return certificate.getNotBefore();
    }

    public Date getNotAfter() {
        return certificate.getNotAfter();
    }
}
