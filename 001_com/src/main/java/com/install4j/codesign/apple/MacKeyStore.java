/*
 * Extends the file-based keystore so that key holders are gathered per Apple certificate kind, and
 * lets a caller ask for the holder of one kind. Both collecting methods first clear the shared
 * keyHolders collection and fill it their own way. Only when that leaves it empty and fallback is
 * allowed do they hand over to the superclass's generic collection. The fallback flag also takes
 * part in the settings comparison.
 */
package com.install4j.codesign.apple;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.Credentials2;
import com.install4j.codesign.keystore.FileKeyStore;
import com.install4j.signing.keystore.entries.KeyEntry;
import com.install4j.codesign.keystore.entries.KeyRecord;
import com.install4j.codesign.keystore.entries.KeyStoreHandle;
import com.install4j.compiler.MediaCompiler;
import com.install4j.config.signing.KeystoreConfig;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MacKeyStore extends FileKeyStore implements AppleKeyHolderSource {
    private final boolean allowFallback;

    public MacKeyStore(@NotNull File keyStoreFile, int timeoutMillis, KeystoreConfig defaultKeystore, @Nullable File applicationFile, @NotNull Credentials2 decryptCredentials, boolean timestampEnabled, boolean allowFallback) throws IOException, CertificateAccessException {
        super(keyStoreFile, timeoutMillis, defaultKeystore, applicationFile, decryptCredentials, timestampEnabled);
        this.allowFallback = allowFallback;
    }

    @Override
    protected void collectFromCertificates(KeyStoreHandle keyStore, BuildLogger logger, List<X509Certificate> certificates) throws CertificateAccessException {
        // Each certificate found in the keystore gets its own holder, and that holder's chain is
        // just that one certificate; certificates the keystore does not find are skipped.
        keyHolders.clear();
        for (X509Certificate c : certificates) {
            KeyEntry enry = keyStore.findEntry(c);
            if (enry != null) {
                List<X509Certificate> chain = List.of(c);
                addHolder(keyHolders, createHolder(enry, chain, logger), chain);
            }
        }
        if (keyHolders.isEmpty() && allowFallback) {
            super.collectFromCertificates(keyStore, logger, certificates);
        }
    }

    @Override
    protected void collectFromRecords(List<KeyRecord> records, @NotNull BuildLogger logger) throws CertificateAccessException {
        keyHolders.clear();
        // findMatch yields at most one record per kind, so each kind adds at most one holder,
        // carrying the record's full certificate chain, in the enum's declared order.
        for (AppleCertKind certKind : AppleCertKind.values()) {
            findMatch(records, certKind::matchesCertSubject).ifPresent(keyRecord -> addHolder(keyHolders, createHolder(keyRecord, keyRecord.getCertificates(), logger), keyRecord.getCertificates()));
        }
        if (keyHolders.isEmpty() && allowFallback) {
            super.collectFromRecords(records, logger);
        }
    }

    @Override
    public KeyHolder findKeyHolder(AppleCertKind certKind) throws BuildException {
        return AppleKeyHolderSource.getMacosSingleKeyHolder(certKind, this, keyHolders, allowFallback);
    }

    public synchronized boolean matchesSettings(MediaCompiler compiler, @NotNull File keyStoreFile, int timeoutMillis, @Nullable File applicationFile, @NotNull Credentials2 decryptCredentials, boolean allowFallback) throws IOException {
        // The flag comparison runs first, and the remaining settings go to the five-argument
        // overload.
        return this.allowFallback == allowFallback && matchesSettings(compiler, keyStoreFile, timeoutMillis, applicationFile, decryptCredentials);
    }
}
