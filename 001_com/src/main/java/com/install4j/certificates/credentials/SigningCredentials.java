package com.install4j.certificates.credentials;

import com.install4j.certificates.Credentials2;

/**
 * A certificate named by subject and issuer in a certificate store that needs no password (the
 * Windows store); empty names take the first certificate.
 */
public class SigningCredentials extends Credentials2.Pair {
    private final String subjectName;
    private final String issuerName;

    public SigningCredentials(String subjectName, String issuerName) {
        super(null, null);
        this.subjectName = subjectName == null ? "" : subjectName;
        this.issuerName = issuerName == null ? "" : issuerName;
    }

    @Override
    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public String getIssuerName() {
        return issuerName;
    }
}
