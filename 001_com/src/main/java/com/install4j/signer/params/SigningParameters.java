package com.install4j.signer.params;

import com.install4j.certificates.credentials.SigningCredentials;

/**
 * Subject and issuer of the certificate to sign with, as entered on the code signing page.
 */
public class SigningParameters extends SigningCredentials {
    public SigningParameters(String subjectName, String issuerName) {
        super(subjectName, issuerName);
    }
}
