package com.install4j.codesign.keystore;

import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.DigestAlgorithm;

/**
 * Runs one signature operation with a signing key and reports a failure with the digest
 * algorithm it was made for.
 */
public class SigningHelper {

    public interface SignOperation {
        byte[] sign() throws Exception;
    }

    public static byte[] sign(DigestAlgorithm digestAlgorithm, SignOperation operation) throws CertificateAccessException {
        try {
            return operation.sign();
        } catch (CertificateAccessException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateAccessException("Signing with " + digestAlgorithm.getAlgorithmName() + " failed: " + e.getMessage(), e);
        }
    }
}
