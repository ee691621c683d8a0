package com.install4j.keystore;

import com.install4j.signing.certificates.Certificate;

import java.security.cert.X509Certificate;

/**
 * The certificates of a key store or token.
 */
public class KeyStoreCertificates {

    /**
     * A certificate with the alias it has in the key store (on tokens: its label).
     */
    public static class Entry extends Certificate {
        public Entry(X509Certificate certificate, String alias) {
            super(certificate, alias);
        }

        public String getAlias() {
            return getLabel();
        }
    }
}
