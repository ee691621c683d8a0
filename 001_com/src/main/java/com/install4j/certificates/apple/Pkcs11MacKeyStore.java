/*
 * Extends the PKCS #11 token store for macOS signing. findKeyHolder hands this store, its selected
 * chains and the fallback flag to the Apple key holder lookup. matches adds the fallback flag to
 * the inherited comparison, so two configurations that differ only in the flag do not match.
 */
package com.install4j.certificates.apple;

import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.Credentials2;
import com.install4j.certificates.keystore.Pkcs11KeyStore;
import com.install4j.codesign.apple.AppleCertKind;
import com.install4j.codesign.apple.AppleKeyHolderSource;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.compiler.MediaCompiler;
import com.install4j.config.settings.CertificateSource;

import java.io.File;
import java.io.IOException;

/**
 * The macOS signing identity on a PKCS #11 token. With fallback allowed, the selected key serves
 * any kind of certificate.
 */
public class Pkcs11MacKeyStore extends Pkcs11KeyStore implements AppleKeyHolderSource {
    private final boolean fallbackAllowed;

    public Pkcs11MacKeyStore(File libraryFile, int slotIndex, CertificateSource source, File certificateFile, Credentials2 credentials, boolean listOnly, boolean fallbackAllowed) throws CertificateAccessException, IOException {
        // No compiler is passed, so the parent store uses BuildLogger.DEFAULT.
        super(null, libraryFile, slotIndex, source, certificateFile, credentials, listOnly);
        this.fallbackAllowed = fallbackAllowed;
    }

    @Override
    public KeyHolder findKeyHolder(AppleCertKind kind) throws BuildException {
        // certChains holds the chain selected after the PIN login and stays empty before that.
        return AppleKeyHolderSource.getMacosSingleKeyHolder(kind, this, certChains, fallbackAllowed);
    }

    public boolean matches(MediaCompiler compiler, File libraryFile, int slotIndex, File certificateFile, Credentials2 credentials, boolean fallbackAllowed) throws IOException {
        // Compares the flag first; the inherited matches resolves canonical paths and can throw
        // IOException.
        return this.fallbackAllowed == fallbackAllowed && matches(compiler, libraryFile, slotIndex, certificateFile, credentials);
    }
}
