package com.install4j.codesign.apple;

import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.PkcsFileProvider;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The macOS signing identities of a PKCS #12 file: each key entry is one identity, and the one
 * whose certificate subject fits the requested kind signs (Developer ID application, installer,
 * ...). With fallback allowed, the first identity serves any kind.
 */
public class Pkcs12MacKeyStore extends PkcsFileProvider implements AppleKeyHolderSource {
    private final boolean fallbackAllowed;

    public Pkcs12MacKeyStore(File file, boolean fallbackAllowed) throws CertificateAccessException, IOException {
        super(file);
        this.fallbackAllowed = fallbackAllowed;
    }

    @Override
    public KeyHolder findKeyHolder(AppleCertKind kind) throws BuildException {
        List<CertificateSource.CertChain> chains = entries.stream().filter(entry -> entry.getKey() != null)
                .map(entry -> new CertificateSource.CertChain(entry.getKey(), entry.getChain())).toList();
        return AppleKeyHolderSource.getMacosSingleKeyHolder(kind, this, chains, fallbackAllowed);
    }

    /**
     * Reusable for a build with the same file (unchanged since it was read) and fallback setting.
     */
    public boolean matches(File file, boolean fallbackAllowed) throws IOException {
        return this.fallbackAllowed == fallbackAllowed && this.file.equals(file) && isUnchanged(file);
    }
}
