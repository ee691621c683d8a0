/*
 * Ties an Apple certificate kind to a certificate source and one chain taken from it, and forwards
 * each call. Certificates and the private key come from the chain, while errors, the provider,
 * sessions and resolution come from the source. The kind is used only to look a holder up again
 * through the source.
 */
package com.install4j.codesign.apple;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.CertificateSource;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

public class KeyHolder {
    private final AppleCertKind certKind;
    private final CertificateSource source;
    private final CertificateSource.CertChain chain;

    public KeyHolder(AppleCertKind certKind, CertificateSource source, CertificateSource.CertChain chain) {
        this.certKind = certKind;
        this.source = source;
        this.chain = chain;
    }

    public long getTimeoutMillis() throws CertificateException, IOException {
        // The certificates are loaded before the offset is read, and the list is discarded. The
        // result is 12000 plus the chain's expiry offset, so an offset of 3000 gives 15000.
        loadCertificates();
        return 12000 + chain.getExpiryOffset();
    }

    public List<X509Certificate> loadCertificates() throws CertificateException, IOException {
        return chain.getCertificates();
    }

    public BuildException getError() {
        return source.getError();
    }

    public PrivateKey getPrivateKey() {
        return chain.getPrivateKey();
    }

    public Provider getProvider() {
        return source.getProvider();
    }

    public CertificateSource.Session openSession(BuildLogger logger) throws CertificateLoadException, CertificateAccessException {
        return source.openSession(logger);
    }

    public CertificateSource.Resolved resolve(BuildLogger logger) throws CertificateLoadException, CertificateAccessException, CertificateException {
        return source.resolve(logger);
    }

    public KeyHolder resolveKeyHolder() throws BuildException {
        // The source must be an AppleKeyHolderSource, or the cast throws ClassCastException; the
        // lookup may return a different holder than this one.
        return ((AppleKeyHolderSource) source).findKeyHolder(certKind);
    }
}
