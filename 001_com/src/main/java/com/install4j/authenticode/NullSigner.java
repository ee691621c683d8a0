/*
 * A certificate source with no signing material: it reports no external tool, does nothing on
 * prepare, and returns null for both the digest algorithm and the provider.
 */
package com.install4j.authenticode;

import com.melmedor.BuildLogger;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.CertificateSource;

import java.security.Provider;

import org.jetbrains.annotations.NotNull;

public class NullSigner extends CertificateSource {
    @Override
    public boolean usesExternalTool() {
        return false;
    }

    @Override
    public void onPrepare(String id, @NotNull BuildLogger buildLogger) throws CertificateAccessException, CertificateLoadException {
    }

    @Override
    public String getDigestAlgorithm() {
        return null;
    }

    @Override
    public Provider getProvider() {
        return null;
    }
}
