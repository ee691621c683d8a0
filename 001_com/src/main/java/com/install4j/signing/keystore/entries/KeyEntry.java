package com.install4j.signing.keystore.entries;

import com.install4j.signing.certificates.CertificateInfo;

import java.security.cert.X509Certificate;
import java.util.HexFormat;

/**
 * A private key on a token: its label and id, and the certificate that belongs to it if any.
 */
public class KeyEntry implements CertificateInfo {
    private final String label;
    private final byte[] id;
    private final X509Certificate certificate;

    public KeyEntry(String label, byte[] id, X509Certificate certificate) {
        this.label = label;
        this.id = id;
        this.certificate = certificate;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * The key id in hex.
     */
    public String getId() {
        return id == null ? "" : HexFormat.of().formatHex(id);
    }

    @Override
    public String getIssuer() {
        return certificate == null ? "" : certificate.getIssuerX500Principal().getName();
    }

    @Override
    public String getSubject() {
        return certificate == null ? "" : certificate.getSubjectX500Principal().getName();
    }

    /**
     * The key id serves as serial when there is no certificate.
     */
    @Override
    public String getSerial() {
        return certificate == null ? getId() : certificate.getSerialNumber().toString(16);
    }
}
