/*
 * Turns a command-based digest signer, configured by a shell command and a certificate directory,
 * into a source of Apple key holders. findKeyHolder searches only the first certificate chain
 * loaded by the parent class for a certificate whose subject matches the requested kind. It wraps
 * that certificate in a KeySigner whose signing calls go back through the inherited sign method.
 * matchesFile tells callers whether an existing instance was built with the same settings.
 */
package com.install4j.codesign.apple;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.authenticode.CommandDigestSigner;
import com.install4j.certificates.CertificateSource;
import com.install4j.codesign.crypto.signer.KeySigner;

public class AppleCertSigner extends CommandDigestSigner implements AppleKeyHolderSource {
    /**
     * When no certificate subject matches, allows findKeyHolder to return the first chain
     * unchanged instead of failing.
     */
    private final boolean fallbackAllowed;

    public AppleCertSigner(File shellCommand, String certDir, boolean promptForPin, File workingDirectory, boolean fallbackAllowed, BiFunction<String, Boolean, Boolean> systemPropertyProvider, Supplier<BuildLogger> logger) throws BuildException, IOException {
        super(shellCommand, certDir, promptForPin, workingDirectory, systemPropertyProvider, logger);
        this.fallbackAllowed = fallbackAllowed;
    }

    @Override
    public KeyHolder findKeyHolder(AppleCertKind appleCertKind) throws BuildException {
        try {
            List<CertificateSource.CertChain> chains = certChains;
            // An empty chain list always fails, whatever the fallback setting.
            if (chains.isEmpty()) {
                throw new BuildException("Could not find " + appleCertKind.getDisplayName() + " cert.");
            }
            // Only the first chain is searched; any later chains are never examined.
            final CertificateSource.CertChain chain = chains.getFirst();
            final List<X509Certificate> certs = chain.getCertificates();
            for (X509Certificate certificate : certs) {
                if (appleCertKind.matchesCertSubject(certificate.getSubjectX500Principal().getName())) {
                    // Signing is deferred to the inherited command-based sign method, which
                    // receives the certificate's common name along with the bytes to sign.
                    KeySigner keySigner = new KeySigner(getKeyAlgorithm(certificate), (algorithmIdentifier, bytesToBeSigned, prehashed) ->
                            sign(algorithmIdentifier, getCommonName(certificate), bytesToBeSigned, prehashed));
                    // The returned chain holds only the matched certificate, not the rest of the
                    // first chain.
                    return new KeyHolder(appleCertKind, this,  new CertificateSource.CertChain(keySigner, Collections.singletonList(certificate)));
                }
            }
            // With fallback, the whole first chain is used even though none of its subjects
            // matched.
            if (fallbackAllowed && !chains.isEmpty()) {
                return new KeyHolder(appleCertKind, this, chains.getFirst());
            }
            throw new BuildException("Could not find " + appleCertKind.getDisplayName() + " cert.");
        } catch (IOException | CertificateException e) {
            // I/O and certificate errors from reading the chain are rethrown as BuildException.
            throw new BuildException(e);
        }
    }

    public boolean matchesFile(File file, String certDir, boolean promptForPin, boolean fallbackAllowed) throws IOException {
        // The fallback flag must match as well, because it changes which key holder findKeyHolder
        // returns for the same certificates.
        return this.fallbackAllowed == fallbackAllowed && isSignatureFor(file, certDir, promptForPin);
    }
}
