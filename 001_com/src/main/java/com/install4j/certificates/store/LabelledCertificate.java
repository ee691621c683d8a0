package com.install4j.certificates.store;

import com.install4j.certificates.credentials.SigningCredentials;

/**
 * A certificate of a certificate store, picked by its subject and issuer, with a display label.
 */
public class LabelledCertificate extends SigningCredentials {
    private final String label;

    public LabelledCertificate(String label, String subjectName, String issuerName) {
        super(subjectName, issuerName);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
