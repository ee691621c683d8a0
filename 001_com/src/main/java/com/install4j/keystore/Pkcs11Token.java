/*
 * Drives one PKCS#11 token slot through the jacknji11 bindings to list keys and sign with them.
 * selectSlot must run first to resolve the slot id and read the slot info, which also classifies
 * the token. loginWithPin then logs in on either the open signing session or a temporary one,
 * reads and filters the keys, and remembers the PIN. openSession creates the single SigningSession
 * that sign requires, and closing that session ends the native session unless session reuse is
 * enabled. Calls that fail with user-not-logged-in are retried once after a forced re-login with
 * the stored PIN.
 */
package com.install4j.keystore;

import com.melmedor.BuildLogger;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.codesign.signing.KeySession;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.jetbrains.annotations.NotNull;
import org.pkcs11.jacknji11.Buf;
import org.pkcs11.jacknji11.CKF;
import org.pkcs11.jacknji11.CKM;
import org.pkcs11.jacknji11.CKR;
import org.pkcs11.jacknji11.CKRException;
import org.pkcs11.jacknji11.CKU;
import org.pkcs11.jacknji11.CK_SLOT_INFO;
import org.pkcs11.jacknji11.Cryptoki;
import org.pkcs11.jacknji11.CryptokiE;

public class Pkcs11Token {
    private static final long LOGIN_REQUIRED_FLAG = 4L;
    private static final long PROTECTED_AUTH_FLAG = 0x100;

    /**
     * Global switches shared by every token and set through setSessionOptions. The first keeps a
     * signing session open for reuse; the second skips logging in again on a session that already
     * holds keys.
     */
    private static volatile boolean reuseSessions;
    private static volatile boolean skipRepeatLogin;

    private final CryptokiE cryptokiApi;
    private final Cryptoki cryptoki;
    private final String tokenLabel;
    private final int slotIndex;

    /**
     * Set only after a login with it has succeeded; used for the forced re-login after
     * user-not-logged-in errors.
     */
    private String pin;

    private Pkcs11KeyReader.KeyList keyEntries;
    /**
     * The one open signing session, if any; openSession never creates a second while this is set.
     */
    private SigningSession session;
    /**
     * Null until selectSlot succeeds; requireSlotId turns null into a CertificateAccessException.
     */
    private Long slotId;

    @NotNull
    private CK_SLOT_INFO slotInfo;

    @NotNull
    private TokenType slotType = TokenType.UNKNOWN;

    /**
     * Set by a successful login; consulted only when the install4j.p11SingleLogin system property
     * is true.
     */
    private boolean loggedIn;

    static {
        // Runs the Pkcs11Slots setup once, when the class loads.
        Pkcs11Slots.Setup.init();
    }

    public Pkcs11Token(CryptokiE cryptokiApi, Cryptoki cryptoki, String tokenLabel, int slotIndex) {
        this.cryptokiApi = cryptokiApi;
        this.cryptoki = cryptoki;
        this.tokenLabel = tokenLabel;
        this.slotIndex = slotIndex;
        // Placeholder slot info used until selectSlot runs. Only the login-required flag is set,
        // so the optional login-required check does not skip login and the protected-path branch
        // is not taken.
        this.slotInfo = new CK_SLOT_INFO();
        this.slotInfo.slotDescription = "unknown".getBytes();
        this.slotInfo.manufacturerID = "unknown".getBytes();
        this.slotInfo.flags = LOGIN_REQUIRED_FLAG;
    }

    public static void setSessionOptions(boolean reuseSessions, boolean skipRepeatLogin) {
        Pkcs11Token.reuseSessions = reuseSessions;
        Pkcs11Token.skipRepeatLogin = skipRepeatLogin;
    }

    public synchronized boolean hasNoPin() {
        return pin == null;
    }

    public synchronized Pkcs11KeyReader.KeyList loginWithPin(String pin) throws CertificateLoadException, CertificateAccessException {
        // Clearing the flag stops the single-login shortcut in loginSession from skipping this
        // login.
        loggedIn = false;
        runWithSession(pin, handle -> {
            // Runs only after loginSession succeeded, so a rejected PIN is never stored.
            this.pin = pin;
            loadKeys(handle);
        });
        return keyEntries;
    }

    public synchronized Pkcs11KeyReader.KeyList reloadKeys() throws CertificateLoadException, CertificateAccessException {
        // Without a stored PIN nothing is reloaded, and the previous list, possibly null, is
        // returned.
        if (pin != null) {
            runWithSession(pin, this::loadKeys);
        }
        return keyEntries;
    }

    private void recoverFromError(CKRException e, long session) throws CKRException {
        // Only this error is recovered, and only when a PIN is known. Returning normally tells the
        // caller to retry once, while a failed re-login rethrows the original error.
        if (e.getCKR() == 0x101) { // user not logged in
            if (this.pin != null) {
                loggedIn = false;
                try {
                    // loggedIn was just cleared and force is set, so no skip rule in loginSession
                    // applies.
                    loginSession(session, this.session, this.pin, true);
                    // retry
                    return;
                } catch (CertificateLoadException e2) {
                    // throw original
                }
            }
        }
        throw e;
    }

    private void loadKeys(long session) throws CertificateException {
        Pkcs11KeyReader p11ll = new Pkcs11KeyReader(cryptokiApi, session);
        Pkcs11KeyReader.KeyList keys;
        try {
            // Passes the open signing session, which is null when running on a temporary session.
            keys = p11ll.readKeys(this.session);
        } catch (CKRException e) {
            recoverFromError(e, session);
            // problem solved, retry
            keys = p11ll.readKeys(this.session);
        }
        // The slot type may drop keys, as the YUBIKEY type does for its attestation key.
        keyEntries = slotType.filterKeys(keys);
    }

    public synchronized boolean hasSession() {
        return session != null;
    }

    public synchronized SigningSession openSession() throws CertificateLoadException, CertificateAccessException, CertificateException {
        if (session != null) {
            // With reuse enabled the existing session is handed out again; otherwise a second open
            // is rejected until the first is closed.
            if (reuseSessions) {
                return session;
            } else {
                throw new IllegalStateException("there is an unclosed signing session");
            }
        }
        try {
            long sessionHandle = cryptokiApi.OpenSession(requireSlotId(), CKF.SERIAL_SESSION, null, null);
            session = new SigningSession(sessionHandle, this);
            return session;
        } catch (CKRException e) {
            // throwSessionError always throws, so null is never returned.
            throwSessionError(e);
            return null;
        }
    }

    private synchronized long requireSlotId() throws CertificateAccessException {
        if (slotId == null) {
            throw new CertificateAccessException("did not find token at slot index " + slotIndex);
        } else {
            return slotId;
        }
    }

    public synchronized Pkcs11Token selectSlot() throws CertificateAccessException {
        long[] slotIds = Pkcs11Slots.getSlotIds(cryptokiApi);
        // Indexes into the slot list from Pkcs11Slots; with two slots, only 0 and 1 are accepted.
        if (slotIndex < 0 || slotIndex >= slotIds.length) {
            throw new CertificateAccessException("did not find slot index " + slotIndex + " for " + tokenLabel);
        }
        this.slotId = slotIds[slotIndex];
        this.slotInfo = Pkcs11Slots.getSlotInfo(cryptokiApi, this.slotId);
        this.slotType = TokenType.classify(slotInfo);
        return this;
    }

    private synchronized void runWithSession(String pin, SessionAction action) throws CertificateLoadException, CertificateAccessException {
        try {
            // An open signing session is used and stays open. Otherwise a temporary serial session
            // is opened and then closed in finally, even when login or the action fails.
            if (session != null) {
                loginSession(session.handle, session, pin, false);
                action.consume(session.handle);
            } else {
                long sessionHandle = cryptokiApi.OpenSession(requireSlotId(), CKF.SERIAL_SESSION, null, null);
                try {
                    loginSession(sessionHandle, null, pin, false);
                    action.consume(sessionHandle);
                } finally {
                    cryptokiApi.CloseSession(sessionHandle);
                }
            }
        } catch (CKRException e) {
            throwSessionError(e);
        } catch (CertificateException e) {
            throw new CertificateAccessException(e);
        }
    }

    private static void throwSessionError(CKRException e) throws CertificateAccessException {
        if (e.getCKR() == 0xE0) {
            throw new CertificateAccessException("Token not present. The slot index might be wrong.");
        } else {
            throw new CertificateAccessException(e);
        }
    }

    private synchronized void loginSession(long sessionHandle, SigningSession session, String pin, boolean force) throws CertificateLoadException {
        // This property skips even a forced login, which is why recoverFromError clears loggedIn
        // before forcing.
        if (Boolean.getBoolean("install4j.p11SingleLogin") && loggedIn) {
            return;
        }
        // With skipRepeatLogin, a signing session whose keys field is set counts as already logged
        // in.
        if (!force && skipRepeatLogin && session != null && session.keys != null) {
            return;
        }
        boolean checkLoginRequired = Boolean.getBoolean("install4j.p11CheckLoginRequired");
        // Only when the install4j.p11CheckLoginRequired property is true can a slot without the
        // login-required flag skip login.
        if (!force && checkLoginRequired) {
            if (!slotInfo.isFlagSet(LOGIN_REQUIRED_FLAG)) {
                return;
            }
        }

        // On a protected authentication path the PIN is not sent; the token collects it itself.
        if (slotInfo.isFlagSet(PROTECTED_AUTH_FLAG)) {
            pin = null;
        }

        try {
            loginToken(sessionHandle, pin);
            loggedIn = true;
        } catch (CKRException e) {
            // These return codes become a CertificateLoadException carrying the message; any other
            // code propagates as the unchecked CKRException.
            if (e.getCKR() == 0xA0 || e.getCKR() == 7 || e.getCKR() == 0xA2) {
                throw new CertificateLoadException(e.getMessage());
            } else {
                throw e;
            }
        }
    }

    private void loginToken(long sessionHandle, String pin) {
        // The raw Cryptoki call returns the code instead of throwing, so the already-logged-in
        // case can be handled here.
        long ckr = cryptoki.Login(sessionHandle, CKU.USER, Buf.c2b(pin));
        if (ckr == 256) {
            // already logged in: log out and try once more
            try {
                cryptokiApi.Logout(sessionHandle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ckr = cryptoki.Login(sessionHandle, CKU.USER, Buf.c2b(pin));
        }
        // After the retry, an already-logged-in result is still accepted as success.
        if (ckr != CKR.OK && ckr != CKR.USER_ALREADY_LOGGED_IN) {
            throw new CKRException(ckr);
        }
    }

    public int getSlotIndex() {
        return slotIndex;
    }

    public String getTokenLabel() {
        return tokenLabel;
    }

    private Signature createVerifier(boolean ec, X509Certificate certificate, BuildLogger logger) {
        if (certificate != null) {
            try {
                // The NONE variants verify exactly the bytes sent to the token: for RSA that is
                // the block built in sign, and for EC it is the data as given.
                Signature verifySignature = Signature.getInstance(ec ? "NONEWithECDSA" : "NONEWithRSA");
                verifySignature.initVerify(certificate);
                return verifySignature;
            } catch (InvalidKeyException | NoSuchAlgorithmException e) {
                if (logger != null) {
                    logger.warning("Failed to initialize signature for verification: " + e, "pkcs11SignatureVerificationFailed");
                } else {
                    e.printStackTrace();
                }
            }
        }
        // Null when there is no certificate or when initialization failed, in which case sign
        // skips verification.
        return null;
    }

    public synchronized byte[] sign(Pkcs11KeyReader.KeyObject<?> key, DigestAlgorithm digestAlgorithm, byte[] data, boolean rawData, X509Certificate certificate, BuildLogger logger)
        throws IOException, CertificateLoadException, CertificateAccessException {

        // Keys must belong to the current signing session, compared by identity; any other key is
        // rejected.
        if (key.getSession() != null && key.getSession() == session) {
            boolean ec = key.getKeyType() == Pkcs11KeyReader.KeyType.EC;
            byte[] toSign = data;
            CKM mech;
            if (ec) {
                mech = new CKM(CKM.ECDSA);
            } else {
                mech = new CKM(CKM.RSA_PKCS);

                //with CKM_RSA_PKCS, the container must conform to PKCS#1v1.5
                if (!rawData) {
                    toSign = digestAlgorithm.encodeDigestInfo(data);
                }
            }
            // login failures are ignored here and only printed in debug mode
            try {
                loginSession(session.handle, session, pin, false);
            } catch (Exception e) {
                if (Boolean.getBoolean("install4j.debugPkcs11Login")) {
                    e.printStackTrace();
                }
            }

            byte[] signature;
            try {
                signature = cryptokiApi.Sign(session.handle, mech, key.getObjectHandle(), toSign);
            } catch (CKRException e) {
                // Recovers only from user-not-logged-in with a stored PIN and then retries once; a
                // second failure propagates.
                recoverFromError(e, session.handle);
                // retry
                signature = cryptokiApi.Sign(session.handle, mech, key.getObjectHandle(), toSign);
            }

            if (ec) {
                // The token returns r and s concatenated, while the NONEWithECDSA verification
                // below expects the DER form.
                signature = toDerSignature(signature);
            }

            Signature verifySignature = createVerifier(ec, certificate, logger);
            if (verifySignature != null) {
                // A signature that fails verification raises CertificateAccessException instead of
                // being returned.
                verifySignature(verifySignature, toSign, signature, certificate, logger);
            }

            return signature;
        } else {
            throw new IllegalArgumentException("key with signing session must be used");
        }
    }

    private void verifySignature(Signature verifySignature, byte[] toSign, byte[] signature, X509Certificate certificate, BuildLogger logger) throws CertificateAccessException {
        try {
            verifySignature.update(toSign);
            if (verifySignature.verify(signature)) {
                if (logger != null) {
                    logger.verbose("Signature verified against certificate.");
                }
            } else {
                throw new CertificateAccessException("The PKCS#11 signature could not be verified against the certificate " + certificate);
            }
        } catch (SignatureException e) {
            throw new CertificateAccessException("The C_Sign function did not provide a valid signature.", e);
        }
    }

    private synchronized void closeSessionFor(SigningSession session) {
        // Closing a session that is not the current one is an error; closing when none is open is
        // allowed.
        if (this.session != null && this.session != session) {
            throw new IllegalStateException("there is a different signing session");
        }
        // With session reuse the session stays open until close.
        if (!reuseSessions) {
            closeSession();
        }
    }

    private synchronized void closeSession() {
        SigningSession current = session;
        if (current != null) {
            // The field is cleared before the native close, so the token no longer refers to the
            // session even if closing it fails.
            session = null;
            cryptokiApi.CloseSession(current.handle);
        }
    }

    // converts a raw r|s ECDSA signature to a DER sequence
    private static byte[] toDerSignature(byte[] signature) throws IOException {
        // Each half is one value: a 64-byte P-256 signature gives r from bytes 0 to 31 and s from
        // bytes 32 to 63, both read as unsigned.
        int sLength = signature.length >> 1;
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, sLength));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, sLength, signature.length));

        ASN1Encodable[] v = {new ASN1Integer(r), new ASN1Integer(s)};
        // DER INTEGER encoding adds a leading zero byte wherever the high bit is set, so the
        // result length varies.
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }

    public synchronized void close() {
        // Closes the session whatever the reuse setting is.
        closeSession();
    }

    /**
     * Handle to an open native session, bound to the token that opened it; close hands it back to
     * that token and prints, rather than throws, any failure.
     */
    public static final class SigningSession implements KeySession {
        private final long handle;
        private final Pkcs11Token token;
        /**
         * Package-visible and volatile; when set, loginSession with skipRepeatLogin treats the
         * session as logged in.
         */
        volatile Pkcs11KeyReader.KeyList keys;

        private SigningSession(long handle, Pkcs11Token token) {
            this.handle = handle;
            this.token = token;
        }

        @Override
        public void close() {
            try {
                token.closeSessionFor(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (o == null || o.getClass() != this.getClass()) return false;
            var that = (SigningSession) o;
            // Pkcs11Token does not override equals, so tokens compare by identity.
            return this.handle == that.handle &&
                   Objects.equals(this.token, that.token);
        }

        @Override
        public int hashCode() {
            return Objects.hash(handle, token);
        }

        @Override
        public String toString() {
            return "SigningSession[" +
                   "session=" + handle + ", " +
                   "token=" + token + ']';
        }
    }

    /**
     * Token kinds recognized from slot info, each able to filter the key list read from the token.
     */
    private enum TokenType {
        UNKNOWN,
        YUBIKEY {
            @Override
            public Pkcs11KeyReader.KeyList filterKeys(Pkcs11KeyReader.KeyList keys) {
                // Drops only keys with this exact label and keeps every certificate.
                return new Pkcs11KeyReader.KeyList(keys.getKeys().stream().filter(k -> !"Private key for PIV Attestation".equals(k.getLabel())).toList(), keys.getCertificates());
            }
        };

        public Pkcs11KeyReader.KeyList filterKeys(Pkcs11KeyReader.KeyList keys) {
            return keys;
        }

        public static TokenType classify(CK_SLOT_INFO slotInfo) {
            try {
                if (slotInfo != null && slotInfo.manufacturerID != null) {
                    // Case-insensitive match on the manufacturer ID; missing data or any failure
                    // yields UNKNOWN.
                    return new String(slotInfo.manufacturerID).toLowerCase().contains("yubico") ? YUBIKEY : UNKNOWN;
                } else {
                    return UNKNOWN;
                }
            } catch (Exception e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * Work run with a session handle; a CKRException it throws is mapped by runWithSession to
     * CertificateAccessException.
     */
    public interface SessionAction {
        void consume(long handle) throws CertificateException, CKRException;
    }
}
