package com.install4j.config.settings;

/**
 * Where a signing certificate is picked: from a key file (private keys) or from a certificate
 * store (certificates).
 */
public enum CertificateSource {
    FILE("Private key file"),
    STORE("Certificate store");

    private final String displayName;

    CertificateSource(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
