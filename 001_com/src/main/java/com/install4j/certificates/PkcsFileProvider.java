/*
 * Loads key entries from a PKCS#12 file, first without a password. A CertificateLoadException on
 * that attempt marks the provider as needing a password instead of failing, and reloadIfNeeded
 * supplies the password later. Parsing first uses the shared provider; if that raises
 * ProviderFallbackException, it drops the provider for good and re-parses a fresh stream with
 * none. Subclasses can change the empty-file message and the alias filter, and can defer loading
 * through the protected constructor.
 */
package com.install4j.certificates;

import com.melmedor.BuildLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Provider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PkcsFileProvider extends FileBackedProvider {
    /**
     * Set after a passwordless load fails; cleared only after a reload with a password succeeds.
     */
    private boolean needsPassword;

    /**
     * The provider used for parsing; reset to {@code null} if parsing with it fails.
     */
    private @Nullable Provider fallbackProvider = PROVIDER;

    public PkcsFileProvider(File file) throws CertificateAccessException, IOException {
        this(file, true);
    }

    /**
     * Reusable for a build that names the same key store file, unchanged since it was read.
     */
    public boolean matches(File file) throws IOException {
        // File.equals compares abstract paths, so the same file reached through a different path
        // does not match.
        return this.file.equals(file) && isUnchanged(file);
    }

    protected PkcsFileProvider(File file, boolean load) throws CertificateAccessException, IOException {
        super(file);
        // Passing false lets a subclass finish its own setup before it calls load itself.
        if (load) {
            load();
        }
    }

    protected void load() throws CertificateAccessException {
        try {
            loadEntries(null);
        } catch (CertificateLoadException e) {
            needsPassword = true;
        }
        // When a password is needed, validate is a no-op, so an encrypted file is accepted without
        // checking its contents.
        validate();
    }

    private void validate() throws CertificateAccessException {
        // Readable means at least one entry, and the first entry's alias is not empty.
        if (!needsPassword && (entries.isEmpty() || entries.getFirst().alias.isEmpty())) {
            throw new CertificateAccessException(file + " does not contain readable certificates");
        }
    }

    protected void loadEntries(String password) throws CertificateAccessException, CertificateLoadException {
        BufferedInputStream inputStream = openStream();
        // Cleared before parsing, so a parse that throws leaves the list empty.
        entries.clear();

        try {
            entries.addAll(parseStream(inputStream, true, configureProvider(fallbackProvider), password, noKeysMessage(), this::acceptAlias).getEntries());
        } catch (ProviderFallbackException e) {
            // The null provider persists, so later loads, including those with a password, skip
            // the shared provider, and getLoadingProvider reports null.
            fallbackProvider = null;
            try {
                // The first stream may be partly consumed, so it is closed, any close error is
                // ignored, and parsing restarts on a new stream.
                inputStream.close();
            } catch (IOException ignore) {

            }
            entries.addAll(parseStream(openStream(), true, null, password, noKeysMessage(), this::acceptAlias).getEntries());
        }
    }

    protected final @NotNull BufferedInputStream openStream() throws CertificateLoadException {
        try {
            return new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new CertificateLoadException("The certificate file could not be found.");
        }
    }

    @Override
    protected @Nullable Provider getLoadingProvider() {
        return fallbackProvider;
    }

    /**
     * The message used if the certificate file contains no keys.
     */
    protected String noKeysMessage() {
        return "No keys found in PKCS12 file";
    }

    protected boolean acceptAlias(String alias) {
        return true;
    }

    @Override
    public boolean needsPasswordNow() {
        return needsPassword;
    }

    @Override
    public void reloadIfNeeded(String password, @NotNull BuildLogger logger) throws CertificateAccessException, CertificateLoadException {
        if (needsPassword) {
            loadEntries(password);
            // Reached only if loadEntries did not throw, so a wrong password leaves needsPassword
            // true for another try. validate then runs with the flag cleared and rejects a file
            // without readable entries.
            needsPassword = false;
            validate();
        }
    }

    /**
     * Unchecked signal that loadEntries catches in order to retry parsing without a provider.
     */
    public static class ProviderFallbackException extends RuntimeException {

    }
}
