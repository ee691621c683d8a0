/*
 * Holds the state shared by every source of a signing key: the candidate entries read from a
 * store, the chosen private key with a copy of its certificate chain, and the list of CertChain
 * objects built from them. A key becomes chosen through applyChain, which is reached from unlock
 * with a password, from the lazy first-key pick inside getCertificates and getPrivateKey, or from
 * subclasses. parseStream turns a PKCS #12 stream into Selection entries, and chooseEntry picks
 * one of them. Subclasses override the hooks for login, provider and password state, and closing
 * either a Session or the source ends in terminateBatchProcesses.
 */
package com.install4j.certificates;

import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.install4j.codesign.crypto.signer.KeySigner;
import com.install4j.compiler.files.KeyStorePlatform;
import com.install4j.signing.SigningException;
import com.install4j.signing.keystore.entries.KeyEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jetbrains.annotations.NotNull;

/**
 * Base of every source of a signing key and its certificate chain (key store files, PKCS #11
 * tokens, the Windows store, external signing commands).
 */
public abstract class CertificateSource {
    /**
     * Registered once by the static block when the class loads; getLoadingProvider returns this
     * same instance unless a subclass overrides it.
     */
    public static final Provider PROVIDER = new BouncyCastleProvider();

    static {
        // signers and converters look the provider up by its name "BC"
        Security.addProvider(PROVIDER);
    }

    /**
     * 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. The 30L makes the product
     * a long, since it is above the int maximum of 2,147,483,647.
     */
    private static final long EXPIRY_WARNING_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Candidate entries of the store; unlock and useFirstKeyEntry pick from them only while no
     * signing key is set.
     */
    protected final List<Selection> entries = new ArrayList<>();
    /**
     * applyChain clears this list and adds one chain for the chosen key; subclasses pass it on,
     * for example to the Apple key holder lookup.
     */
    protected final List<CertChain> certChains = new ArrayList<>();
    /**
     * Null until a key is chosen; once it is set, unlock and useFirstKeyEntry no longer change it.
     */
    protected PrivateKey signingKey;
    /**
     * Copy of the chosen chain. Its first element is treated as the signing certificate by
     * getDescription and getExpirationWarning, and it stays empty until a key is chosen.
     */
    private List<X509Certificate> certificates = new ArrayList<>();
    private List<File> certificateDirs = new ArrayList<>();
    private BuildException error;
    private DigestAlgorithm signingDigestAlgorithm;

    /**
     * True if signing runs an outside tool instead of using the key here.
     */
    public boolean usesExternalTool() {
        return false;
    }

    /**
     * Called before a signing run for the media file with this id.
     */
    public void onPrepare(String id, @NotNull BuildLogger buildLogger) throws CertificateAccessException, CertificateLoadException {
    }

    public abstract Provider getProvider();

    public String getDigestAlgorithm() {
        // Returns the key's algorithm name once a key is chosen, and falls back to the description
        // text before that.
        return signingKey == null ? describe() : signingKey.getAlgorithm();
    }

    /**
     * The digest algorithm of the signatures made with this source.
     */
    public void setDigestAlgorithm(DigestAlgorithm digestAlgorithm) {
        this.signingDigestAlgorithm = digestAlgorithm;
    }

    public String describe() {
        return getDescription();
    }

    public String getDescription() {
        // Uses the subject distinguished name of the first certificate of the chosen chain; before
        // any key is chosen it falls back to the simple class name.
        return certificates.isEmpty() ? getClass().getSimpleName() : certificates.getFirst().getSubjectX500Principal().getName();
    }

    /**
     * True for a token whose login has ended, so the PIN must be given again.
     */
    public boolean isLoggedOut() {
        return false;
    }

    public boolean needsPasswordNow() {
        return false;
    }

    /**
     * The base class logs in again only when isLoggedOut reports an ended login; the PKCS #11
     * store replaces this test with its own PIN check.
     */
    public void reloadIfNeeded(String password, @NotNull BuildLogger logger) throws CertificateAccessException, CertificateLoadException {
        if (isLoggedOut()) {
            login(password, logger);
        }
    }

    public void login(String password, @NotNull BuildLogger logger) throws CertificateAccessException, CertificateLoadException {
    }

    protected Provider getLoadingProvider() {
        return PROVIDER;
    }

    protected Provider configureProvider(Provider provider) {
        return provider;
    }

    public void terminateBatchProcesses() {
    }

    public void close() {
        terminateBatchProcesses();
    }

    public boolean isLocked() {
        // Both hooks return false in the base class, so a source is locked only when a subclass
        // overrides one of them.
        return needsPasswordNow() || isLoggedOut();
    }

    public String getPasswordPrompt(KeyStorePlatform platform) {
        // describe() is appended as it is, so the prompt names the chosen certificate's subject
        // or, before a choice, the class name.
        return "Enter the password for the " + platform.getDisplayName() + " key store " + describe();
    }

    /**
     * Unlocks with a password. The first entry with a private key becomes the signing key.
     */
    public void unlock(String password, @NotNull BuildLogger logger) throws SigningException {
        try {
            // Runs first so that a token can log in and select its own key before the entry list
            // is consulted.
            reloadIfNeeded(password, logger);
            // Picks from the entries only when nothing has chosen a key yet; the same password is
            // used as both the store password and the key password of the selection.
            if (signingKey == null && !entries.isEmpty()) {
                Selection selection = chooseEntry(entries, password, password);
                // chooseEntry falls back to the first entry even when that entry has no key, so
                // this check keeps a key-less entry from becoming the chain.
                if (selection.key != null) {
                    applyChain(selection.key, selection.chain);
                }
            }
        } catch (CertificateAccessException | CertificateLoadException e) {
            // Both checked failures are wrapped, so callers only handle SigningException.
            throw new SigningException(e);
        }
    }

    /**
     * Prepares the source for one signing run; the returned session ends it.
     */
    public Session unlock(@NotNull BuildLogger logger) throws CertificateAccessException, CertificateLoadException {
        // Runs the preparation hook with the description as id. The returned Session must be
        // closed to end the batch processes.
        onPrepare(describe(), logger);
        return new Session();
    }

    public Session openSession(@NotNull BuildLogger logger) throws CertificateStoreException {
        try {
            return unlock(logger);
        } catch (CertificateStoreException e) {
            throw e;
        } catch (CertificateAccessException | CertificateLoadException e) {
            throw new CertificateStoreException(e);
        }
    }

    public Resolved resolve(BuildLogger logger) throws CertificateLoadException, CertificateAccessException, CertificateException {
        onPrepare(describe(), logger);
        // Arguments run left to right, so getPrivateKey makes the lazy first-key choice and
        // getCertificates then returns the chain of that same key.
        return new Resolved(getPrivateKey(), getCertificates(), getProvider());
    }

    public List<X509Certificate> getCertificates() {
        // Triggers the lazy first-key choice so that callers see the chain of that key; the
        // internal list itself is returned.
        useFirstKeyEntry();
        return certificates;
    }

    public PrivateKey getPrivateKey() {
        useFirstKeyEntry();
        return signingKey;
    }

    /**
     * A store that opened without a password has no chosen key yet: its first key entry is used.
     */
    private void useFirstKeyEntry() {
        // Runs only while no key is chosen. When no entry holds a key, the key and certificates
        // stay unchanged, null and empty.
        if (signingKey == null) {
            entries.stream().filter(entry -> entry.key != null).findFirst().ifPresent(entry -> applyChain(entry.key, entry.chain));
        }
    }

    public BuildException getError() {
        return error;
    }

    protected void setError(BuildException error) {
        this.error = error;
    }

    public void setCertificateDirs(List<File> certificateDirs) {
        this.certificateDirs = certificateDirs;
    }

    public List<File> getCertificateDirs() {
        return certificateDirs;
    }

    public BuildException incompleteChainException() {
        return new BuildException("The certificate chain of " + describe() + " is incomplete. Add the intermediate certificates to the key store or to the chained certificates directory.");
    }

    /**
     * Returns a warning if the signing certificate expires within 30 days or has expired.
     */
    public String getExpirationWarning() {
        // Goes through getCertificates so that the first key entry is chosen if needed.
        List<X509Certificate> certificates = getCertificates();
        if (certificates.isEmpty()) {
            return null;
        }
        Date notAfter = certificates.getFirst().getNotAfter();
        // The notAfter date has already passed.
        if (notAfter.getTime() < System.currentTimeMillis()) {
            return "The certificate " + describe() + " expired on " + notAfter + ".";
        } else if (notAfter.getTime() - System.currentTimeMillis() < EXPIRY_WARNING_MILLIS) {
            // Reached when less than EXPIRY_WARNING_MILLIS is left. Example: notAfter 10 days
            // ahead leaves 864,000,000 ms, which is below 2,592,000,000, so this warning is
            // returned; 40 days ahead returns null.
            return "The certificate " + describe() + " expires on " + notAfter + ".";
        }
        return null;
    }

    protected void setKeyAndCertificates(PrivateKey key, List<X509Certificate> certificates) {
        applyChain(key, certificates);
    }

    protected void applyChain(PrivateKey key, List<X509Certificate> chain) {
        this.signingKey = key;
        // Copies the chain, so later changes to the caller's list do not alter certificates. The
        // CertChain below keeps the caller's list object itself.
        this.certificates = new ArrayList<>(chain);
        // Clearing first leaves exactly one chain in the list, the one for the current key.
        certChains.clear();
        certChains.add(new CertChain(key, chain));
    }

    protected static Selection createSelection(String alias, X509Certificate certificate) {
        // An entry that only shows a certificate, with no key and no passwords, so chooseEntry
        // passes over it whenever another entry has a key.
        return new Selection(alias, null, Collections.singletonList(certificate), null, null);
    }

    /**
     * The first entry that carries a private key, else the first entry.
     */
    protected static Selection chooseEntry(List<Selection> selections, String password, String keyPassword) throws CertificateAccessException {
        // An empty list is reported as an access failure rather than returning null.
        if (selections.isEmpty()) {
            throw new CertificateAccessException("no certificates found");
        }
        // Example: entries [cert-only A, keyed B, keyed C] yield B; a list holding only cert-only
        // A yields A with a null key.
        Selection chosen = selections.stream().filter(s -> s.key != null).findFirst().orElse(selections.getFirst());
        // Builds a new Selection carrying the given passwords; the chosen entry itself is not
        // modified.
        return new Selection(chosen.alias, chosen.key, chosen.chain, password, keyPassword);
    }

    /**
     * Reads a PKCS #12 stream. A wrong or missing password is reported as CertificateLoadException.
     */
    protected static ParseResult parseStream(InputStream in, boolean close, Provider provider, String password, String noKeysMessage, Predicate<String> aliasFilter) throws CertificateLoadException {
        try {
            // With a null provider, the JCA uses the first installed provider that supports
            // PKCS12.
            KeyStore keyStore = provider == null ? KeyStore.getInstance("PKCS12") : KeyStore.getInstance("PKCS12", provider);
            // getKey below receives an empty array in place of a null password.
            char[] chars = password == null ? null : password.toCharArray();
            keyStore.load(in, chars);
            List<Selection> result = new ArrayList<>();
            for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                // Skips aliases the filter rejects and entries that hold only a certificate, so
                // only wanted key entries become selections.
                if (!aliasFilter.test(alias) || !keyStore.isKeyEntry(alias)) {
                    continue;
                }
                Key key = keyStore.getKey(alias, chars == null ? new char[0] : chars);
                List<X509Certificate> chain = new ArrayList<>();
                Certificate[] certificateChain = keyStore.getCertificateChain(alias);
                // An entry without a stored chain still becomes a selection, with an empty chain.
                if (certificateChain != null) {
                    for (Certificate certificate : certificateChain) {
                        chain.add((X509Certificate) certificate);
                    }
                }
                // The store password also serves as the key password.
                result.add(new Selection(alias, (PrivateKey) key, chain, password, password));
            }
            // The exception thrown here is rethrown unchanged by the first catch, so the caller's
            // message is kept.
            if (result.isEmpty()) {
                throw new CertificateLoadException(noKeysMessage);
            }
            return new ParseResult(result);
        } catch (CertificateLoadException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a wrong password or a key that is not a private key (a
            // failed cast), becomes a CertificateLoadException with the cause's message.
            throw new CertificateLoadException(e.getMessage(), e);
        } finally {
            // The stream is closed only when the caller asks for it, and then also on failure; any
            // error from close is dropped.
            if (close) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * As built by parseStream, the list is never empty, because parseStream throws instead.
     */
    public record ParseResult(List<Selection> getEntries) {
    }

    /**
     * One key store entry: alias, its key (if loaded) and certificate chain, with the passwords
     * that open it.
     */
    public static class Selection extends KeyEntry {
        public final String alias;
        private final PrivateKey key;
        private final List<X509Certificate> chain;
        private final String password;
        private final String keyPassword;

        public Selection(String alias, PrivateKey key, List<X509Certificate> chain, String password, String keyPassword) {
            // The parent entry receives the chain's first certificate, or null when the chain is
            // null or empty.
            super(alias, null, chain == null || chain.isEmpty() ? null : chain.getFirst());
            this.alias = alias;
            this.key = key;
            this.chain = chain;
            this.password = password;
            this.keyPassword = keyPassword;
        }

        public String getAlias() {
            return alias;
        }

        public PrivateKey getKey() {
            return key;
        }

        public String getPassword() {
            return password;
        }

        public String getKeyPassword() {
            return keyPassword;
        }

        public List<X509Certificate> getChain() {
            return chain;
        }
    }

    /**
     * A signing key with its certificates. Use of any signing key is serialized by lock/unlock.
     */
    public static class CertChain {
        /**
         * Static, so a single lock is shared by every CertChain of every source.
         */
        private static final ReentrantLock LOCK = new ReentrantLock();
        private final PrivateKey privateKey;
        private final KeySigner keySigner;
        private final List<X509Certificate> certificates;

        /**
         * No key signer is kept, so getExpiryOffset returns 0.
         */
        public CertChain(PrivateKey privateKey, List<X509Certificate> certificates) {
            this.privateKey = privateKey;
            this.keySigner = null;
            this.certificates = certificates;
        }

        public CertChain(KeySigner keySigner, List<X509Certificate> certificates) {
            // The assignment compiles only because KeySigner is a PrivateKey. Also keeping the
            // signer in keySigner makes getExpiryOffset return 30000.
            this.privateKey = keySigner;
            this.keySigner = keySigner;
            this.certificates = certificates;
        }

        /**
         * Each lock must be paired with an unlock on the same thread. The lock is reentrant, so
         * nested locks need the same number of unlocks.
         */
        public static void lock() {
            LOCK.lock();
        }

        public static void unlock() {
            LOCK.unlock();
        }

        public List<X509Certificate> getCertificates() throws CertificateException, IOException {
            return certificates;
        }

        public PrivateKey getPrivateKey() {
            return privateKey;
        }

        /**
         * Extra time in ms for signers that run an outside command.
         */
        public long getExpiryOffset() {
            // 30000 ms is 30 seconds for chains built with the KeySigner constructor, and 0
            // otherwise.
            return keySigner != null ? 30000 : 0;
        }
    }

    public record Resolved(PrivateKey privateKey, List<X509Certificate> certificates, Provider provider) {
    }

    /**
     * An inner class bound to its source, so closing it, for example in try-with-resources, ends
     * that source's batch processes.
     */
    public class Session implements AutoCloseable {
        @Override
        public void close() {
            terminateBatchProcesses();
        }
    }
}
