/*
 * Defines how signing code obtains a KeyHolder for a given Apple certificate kind. Two static
 * helpers support it: one tests whether a subject string belongs to any Apple kind, and one
 * selects a chain from chains that are already loaded.
 */
package com.install4j.codesign.apple;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateSource;

public interface AppleKeyHolderSource {
    KeyHolder findKeyHolder(AppleCertKind type) throws BuildException;

    /**
     * Returns true if the subject matches the prefixes of any AppleCertKind constant.
     */
    static boolean isAppleSubject(String subjectName) {
        return Arrays.stream(AppleCertKind.values()).anyMatch(kind -> kind.matchesCertSubject(subjectName));
    }

    @NotNull
    static KeyHolder getMacosSingleKeyHolder(AppleCertKind kind, CertificateSource certificateSource, List<CertificateSource.CertChain> certChains, boolean fallbackAllowed) throws BuildException {
        try {
            for (CertificateSource.CertChain certChain : certChains) {
                List<X509Certificate> certs = certChain.getCertificates();
                // Chains without certificates are skipped, and only the first certificate of each
                // chain is compared.
                if (!certs.isEmpty()) {
                    Principal subjectName = certs.getFirst().getSubjectX500Principal();
                    if (kind.matchesCertSubject(subjectName.getName())) {
                        return new KeyHolder(kind, certificateSource, certChain);
                    }
                }
            }
            // Without a match, fallback returns the first chain whatever its subject; an empty
            // list, or no fallback, fails with the kind's display name.
            if (fallbackAllowed && !certChains.isEmpty()) {
                return new KeyHolder(kind, certificateSource, certChains.getFirst());
            }
            throw new BuildException("Could not find " + kind.getDisplayName() + " cert.");
        } catch (IOException | CertificateException e) {
            throw new BuildException(e);
        }
    }
}
