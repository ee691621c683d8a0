/*
 * Opens a PKCS #11 token at construction and waits for a PIN through reloadIfNeeded. That call
 * opens a session when needed, logs in to get the key list and, unless the store is list-only,
 * selects a key. Selection walks the token's keys and takes each chain either from the certificate
 * file (FILE) or by linking the key's certificate to its issuers among the token's certificates;
 * the first key the credentials match is kept. The chosen key is a DelegatingKey whose function
 * sends each digest to the token, and getProvider wraps it in a DigestSignerProvider. listKeys and
 * listCertificates fail until a login has happened.
 */
package com.install4j.certificates.keystore;

import com.melmedor.BuildLogger;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.Credentials2;
import com.install4j.compiler.MediaCompiler;
import com.install4j.keystore.KeySource;
import com.install4j.keystore.KeyStoreCertificates;
import com.install4j.keystore.Pkcs11KeyReader;
import com.install4j.keystore.Pkcs11Slots;
import com.install4j.keystore.Pkcs11Token;
import com.install4j.signing.keystore.entries.KeyEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keys and certificates of a token in a slot of a PKCS #11 library. The PIN is the password
 * of the key store; signatures are made by the token. With the STORE source the certificate of
 * the key comes from the token, with the FILE source from a PEM certificate file. A store that is
 * only opened to list its keys does not select one.
 */
public class Pkcs11KeyStore extends CertificateSource implements KeySource {
    private final File libraryFile;
    private final int slotIndex;
    /**
     * Settings enum: FILE takes the certificate from certificateFile, and otherwise the token
     * supplies it.
     */
    private final com.install4j.config.settings.CertificateSource source;
    @Nullable
    private final File certificateFile;
    private final Credentials2 credentials;
    /**
     * When true, login only fills keyList: no session is opened and no key is chosen.
     */
    private final boolean listOnly;
    private final BuildLogger logger;
    /**
     * Opened in the constructor and released by close().
     */
    private final Pkcs11Token token;
    /**
     * Null until loginWithPin returns; getKeyList treats null as meaning no PIN has been entered
     * yet.
     */
    private Pkcs11KeyReader.KeyList keyList;

    protected Pkcs11KeyStore(@Nullable MediaCompiler compiler, @NotNull File libraryFile, int slotIndex, com.install4j.config.settings.CertificateSource source, @Nullable File certificateFile, @NotNull Credentials2 credentials, boolean listOnly) throws CertificateAccessException, IOException {
        this.libraryFile = libraryFile;
        this.slotIndex = slotIndex;
        this.source = source;
        this.certificateFile = certificateFile;
        this.credentials = credentials;
        this.listOnly = listOnly;
        // Without a compiler, the default logger receives the token's signing messages.
        this.logger = compiler != null ? compiler.getLogger() : BuildLogger.DEFAULT;
        this.token = Pkcs11Slots.openToken(libraryFile, slotIndex);
    }

    public static CertificateSource create(@Nullable MediaCompiler compiler, @NotNull File libraryFile, int slotIndex, com.install4j.config.settings.CertificateSource source, @Nullable File certificateFile, @NotNull Credentials2 credentials, boolean listOnly) throws CertificateAccessException, IOException {
        return new Pkcs11KeyStore(compiler, libraryFile, slotIndex, source, certificateFile, credentials, listOnly);
    }

    public static void setKeepAlive(boolean keepAlive, boolean loginOnce) {
        Pkcs11Token.setSessionOptions(keepAlive, loginOnce);
    }

    @Override
    public Provider getProvider() {
        // Builds a new provider on each call, around the currently selected key.
        return new DigestSignerProvider(signingKey, "Pkcs11Install4j", "install4j PKCS #11 signer provider");
    }

    @Override
    public String getDescription() {
        // Example: label credentials "abc" in slot 0 describe themselves as "label abc in slot 0
        // of" followed by the library path.
        return credentials.getDescription(source) + " in slot " + slotIndex + " of " + libraryFile;
    }

    @Override
    public boolean needsPasswordNow() {
        // A token that still has no PIN needs the password, which also makes isLocked return true.
        return token.hasNoPin();
    }

    @Override
    public void reloadIfNeeded(String password, @NotNull BuildLogger logger) throws CertificateAccessException, CertificateLoadException {
        // Returns at once when the token already has a PIN, so a later call neither logs in again
        // nor reselects a key.
        if (!token.hasNoPin()) {
            return;
        }
        // List-only stores do not open a session; a signing store opens one before login if it has
        // none.
        if (!listOnly && !token.hasSession()) {
            try {
                token.openSession();
            } catch (CertificateException e) {
                throw new CertificateAccessException(e);
            }
        }
        // Replaces the key list with the keys and certificates the token reports for this PIN.
        keyList = token.loginWithPin(password);
        if (!listOnly) {
            // Throws CertificateAccessException when no key matches; unlock turns that into a
            // SigningException.
            selectKey();
        }
    }

    @Override
    public void close() {
        // The base close ends batch processes before the token is closed.
        super.close();
        token.close();
    }

    @Override
    public boolean matches(@Nullable MediaCompiler compiler, @NotNull File libraryFile, int slotIndex, @Nullable File certificateFile, @NotNull Credentials2 credentials) throws IOException {
        // Library files are compared by canonical path, so two spellings of the same file match,
        // and this can throw IOException; certificateFile is compared as it was given.
        return this.slotIndex == slotIndex && this.libraryFile.getCanonicalFile().equals(libraryFile.getCanonicalFile())
                && Objects.equals(this.certificateFile, certificateFile) && this.credentials.equals(credentials);
    }

    @Override
    public List<? extends KeyEntry> listKeys() throws CertificateLoadException, CertificateAccessException {
        return getKeyList().getKeys();
    }

    @Override
    public List<KeyStoreCertificates.Entry> listCertificates() throws CertificateLoadException, CertificateAccessException {
        return getKeyList().getCertificates();
    }

    private Pkcs11KeyReader.KeyList getKeyList() throws CertificateAccessException {
        if (keyList == null) {
            throw new CertificateAccessException("must enter PIN");
        }
        return keyList;
    }

    private void selectKey() throws CertificateAccessException {
        // Read once per selection and used as the chain for every key; null for the token source.
        List<X509Certificate> fileCertificates = source == com.install4j.config.settings.CertificateSource.FILE ? readCertificateFile() : null;
        for (Pkcs11KeyReader.KeyObject<?> key : keyList.getKeys()) {
            // In the token source, keys without a certificate get a null chain and are passed
            // over.
            List<X509Certificate> chain = fileCertificates != null ? fileCertificates : key.getCertificate() != null ? buildChain(key.getCertificate()) : null;
            // The first match wins; with a certificate file, the file's chain goes to whichever
            // key matches first.
            if (chain != null && !chain.isEmpty() && matches(key)) {
                X509Certificate certificate = chain.getFirst();
                // EC keys get the algorithm "EC" and every other key type "RSA". Signing goes to
                // the token with this key and the chain's first certificate.
                applyChain(new DigestSignerProvider.DelegatingKey(key.getKeyType() == Pkcs11KeyReader.KeyType.EC ? "EC" : "RSA",
                        (digestAlgorithm, data, bareDigest) -> token.sign(key, digestAlgorithm, data, true, certificate, logger)), chain);
                return;
            }
        }
        // Reached when no key has both a chain and a match; the message names the wanted
        // certificate, the slot and the library.
        throw new CertificateAccessException("did not find " + getDescription());
    }

    private boolean matches(KeyEntry key) {
        boolean fileSource = source == com.install4j.config.settings.CertificateSource.FILE;
        // An empty label matches every key.
        if (credentials instanceof Credentials2.LabelCredentials labelCredentials) {
            return labelCredentials.getLabel().isEmpty() || labelCredentials.getLabel().equals(key.getLabel());
        } else if (credentials instanceof Credentials2.SerialCredentials serialCredentials) {
            if (serialCredentials.getSerial().isEmpty()) {
                return true;
            } else if (fileSource) {
                return serialCredentials.getSerial().equalsIgnoreCase(key.getId());
            }
            // Token source: the serial must match ignoring case, and the issuer must also match
            // when one is given.
            return serialCredentials.getSerial().equalsIgnoreCase(key.getSerial()) && (serialCredentials.getIssuerName().isEmpty() || serialCredentials.getIssuerName().equals(key.getIssuer()));
        }
        // && binds tighter than ||, so this reads: FILE, or an empty subject, or (the subject
        // matches and (no issuer or the issuer matches)). Example: subject "CN=A" with issuer ""
        // matches any key whose subject is "CN=A".
        return fileSource || credentials.getSubjectName().isEmpty() || credentials.getSubjectName().equals(key.getSubject()) && (credentials.getIssuerName().isEmpty() || credentials.getIssuerName().equals(key.getIssuer()));
    }

    private List<X509Certificate> buildChain(X509Certificate certificate) {
        List<X509Certificate> chain = new ArrayList<>();
        chain.add(certificate);
        X509Certificate current = certificate;
        // Stops at a self-signed certificate, whose issuer equals its subject.
        while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
            X509Certificate issuer = null;
            for (KeyStoreCertificates.Entry entry : keyList.getCertificates()) {
                X509Certificate candidate = entry.getX509Certificate();
                // Skipping certificates already in the chain prevents a loop; for two certificates
                // issued by each other, the walk stops after adding the second.
                if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal()) && !chain.contains(candidate)) {
                    issuer = candidate;
                    break;
                }
            }
            // When no issuer is found on the token, the chain ends early, without its root.
            if (issuer == null) {
                break;
            }
            chain.add(issuer);
            current = issuer;
        }
        return chain;
    }

    private List<X509Certificate> readCertificateFile() throws CertificateAccessException {
        if (certificateFile == null) {
            throw new CertificateAccessException("no certificate file configured for " + getDescription());
        }
        try (InputStream in = new FileInputStream(certificateFile)) {
            List<X509Certificate> certificates = new ArrayList<>();
            // generateCertificates reads every certificate in the stream, so a file with several
            // certificates yields all of them in file order.
            for (java.security.cert.Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certificates.add((X509Certificate)certificate);
            }
            return certificates;
        } catch (IOException | CertificateException e) {
            // Read and parse failures both become a CertificateAccessException naming the file.
            throw new CertificateAccessException("could not read certificate file " + certificateFile, e);
        }
    }
}
