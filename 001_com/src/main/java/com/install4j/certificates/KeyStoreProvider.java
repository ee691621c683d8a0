package com.install4j.certificates;


import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Abstracts the operations on {@link KeyStore} instances.
 */
public abstract class KeyStoreProvider extends CertificateSource {
    /** The security provider. */
    protected @NotNull Provider provider = PROVIDER;
    /** The managed key store. */
    protected KeyStore keyStore;
    /** The credentials used by the key store. */
    protected @NotNull Credentials2.Pair credentials;
    /** The alias for the selected key. */
    protected String alias;

    public KeyStoreProvider(@NotNull Credentials2.Pair credentials) {
        this.credentials = credentials;
    }

    @Override
    public @NotNull Provider getProvider() {
        return provider;
    }

    /**
     * Loads the private key and its certificate chain for the resolved alias from the given key store.
     */
    protected synchronized void loadPrivateKeyChain(KeyStore store) throws CertificateAccessException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // May choose and remember an alias when none is set yet.
        String alias = resolveAlias(store);
        // The key is requested with a null password.
        PrivateKey privateKey = (PrivateKey) store.getKey(alias, null);

        List<X509Certificate> chain = new ArrayList<>();
        Certificate[] certificates = store.getCertificateChain(alias);
        if (certificates == null)
            throw new CertificateAccessException("no certificate chain found for " + alias);
        for (Certificate certificate : certificates) {
            chain.add((X509Certificate) certificate);
        }
        applyChain(privateKey, chain);
    }

    /**
     * Shares the instance lock with resolveAlias and loadPrivateKeyChain, so alias, credentials
     * and the loaded chain change together.
     */
    public synchronized void selectEntry(@NotNull CertificateSource.Selection selection)
            throws UnrecoverableKeyException, CertificateAccessException, NoSuchAlgorithmException, KeyStoreException {
        // The alias is set before loading, so resolveAlias uses it instead of choosing one.
        this.alias = selection.getAlias();
        // The selection's passwords replace the current credentials.
        this.credentials = new Credentials2.Pair(selection.getPassword(), selection.getKeyPassword());
        loadPrivateKeyChain(keyStore);
    }

    /**
     * @return {@code true} if the passed {@linkplain Credentials2 credentials}
     * match the {@linkplain #credentials present credentials}.
     */
    protected boolean checkCredentials(@NotNull Credentials2 newCredentials) {
        return newCredentials.matches(credentials);
    }

    protected boolean allowsEmptyAlias() {
        return false;
    }

    /**
     * @return The alias of the selected private key, resolved from the given key store if not yet known.
     */
    protected synchronized String resolveAlias(KeyStore store) throws CertificateAccessException, KeyStoreException {
        // Once set, the alias is returned without consulting the store, even for a different
        // store.
        if (this.alias == null) {
            if (usesKeyStore()) {
                /* try and read the first key. */
                if (!allowsEmptyAlias())
                    throw new CertificateAccessException("certificate identifiers cannot be empty");
                List<String> aliases = Collections.list(store.aliases());
                if (aliases.isEmpty())
                    throw new CertificateAccessException("did not find " + describe());
                this.alias = aliases.getFirst();
            } else {
                /* try and read the first (or the chosen) key */
                List<Selection> selections = listEntries(store);
                // Otherwise only aliases with X.509 certificates are candidates, and chooseEntry
                // picks among them using the current passwords.
                this.alias = chooseEntry(selections, credentials.getPassword(), credentials.getKeyPassword()).getAlias();
            }
        }
        return this.alias;
    }

    /** @return {@code true} if the {@linkplain #credentials credentials} support the key store source. */
    protected boolean usesKeyStore() {
        return credentials.supports(com.install4j.config.settings.CertificateSource.STORE);
    }

    /** @return The list of available certificates. */
    public @NotNull List<Selection> listKeys() throws CertificateAccessException {
        // Listing is refused while a password is still required.
        if (needsPasswordNow()) {
            throw new CertificateAccessException("must enter password");
        }
        return listEntries(keyStore);
    }

    /**
     * @return The list of available certificates in the given key store.
     */
    protected static List<Selection> listEntries(KeyStore keyStore) throws CertificateAccessException {
        List<Selection> entries = new ArrayList<>();
        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                Certificate certificate = keyStore.getCertificate(alias);
                // Aliases with no certificate or a non-X.509 one are skipped.
                if (certificate instanceof X509Certificate) {
                    entries.add(createSelection(alias, (X509Certificate) certificate));
                }
            }
        } catch (KeyStoreException e) {
            throw new CertificateAccessException(e);
        }
        return entries;
    }
}
