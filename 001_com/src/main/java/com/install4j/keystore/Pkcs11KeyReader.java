/*
 * Lists a token's objects in two passes over one session. First, every certificate object that has
 * a value is parsed and kept with its label and id. Then every private key object is read and
 * paired with the first certificate whose id equals its own. The result holds both lists, and each
 * key carries the caller's signing session object, typed as S, together with its object handle.
 */
package com.install4j.keystore;

import com.install4j.signing.keystore.entries.KeyEntry;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pkcs11.jacknji11.CKA;
import org.pkcs11.jacknji11.CKK;
import org.pkcs11.jacknji11.CKO;
import org.pkcs11.jacknji11.CryptokiE;

/**
 * Reads the private keys and certificates of a token through an open session. A key gets the
 * certificate with the same PKCS #11 id, and is bound to the signing session it was read for.
 */
public class Pkcs11KeyReader {
    private final CryptokiE cryptokiApi;
    private final long session;

    public Pkcs11KeyReader(CryptokiE cryptokiApi, long session) {
        this.cryptokiApi = cryptokiApi;
        this.session = session;
    }

    public <S> KeyList readKeys(S signingSession) throws CertificateException {
        // The two lists are filled together, so index i of certificateIds is the id of certificate
        // i; the key pass depends on that alignment.
        List<KeyStoreCertificates.Entry> certificates = new ArrayList<>();
        List<byte[]> certificateIds = new ArrayList<>();
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        for (long handle : cryptokiApi.FindObjects(session, new CKA(CKA.CLASS, CKO.CERTIFICATE))) {
            byte[] value = cryptokiApi.GetAttributeValue(session, handle, CKA.VALUE).getValue();
            // Certificate objects whose value reads as null are left out of both lists, so the
            // indexes stay aligned.
            if (value == null) {
                continue;
            }
            // A value that does not parse as an X.509 certificate throws CertificateException out
            // of readKeys, so no partial list is returned.
            X509Certificate certificate = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(value));
            certificates.add(new KeyStoreCertificates.Entry(certificate, cryptokiApi.GetAttributeValue(session, handle, CKA.LABEL).getValueStr()));
            certificateIds.add(cryptokiApi.GetAttributeValue(session, handle, CKA.ID).getValue());
        }
        List<KeyObject<?>> keys = new ArrayList<>();
        for (long handle : cryptokiApi.FindObjects(session, new CKA(CKA.CLASS, CKO.PRIVATE_KEY))) {
            String label = cryptokiApi.GetAttributeValue(session, handle, CKA.LABEL).getValueStr();
            byte[] id = cryptokiApi.GetAttributeValue(session, handle, CKA.ID).getValue();
            Long keyType = cryptokiApi.GetAttributeValue(session, handle, CKA.KEY_TYPE).getValueLong();
            X509Certificate certificate = null;
            for (int i = 0; i < certificateIds.size(); i++) {
                // A key with a null id never matches. Otherwise the first certificate with a
                // byte-equal id wins, e.g. key id 01 02 matches a certificate id 01 02 but not 01
                // 02 03. Without a match, the certificate stays null.
                if (id != null && Arrays.equals(id, certificateIds.get(i))) {
                    certificate = certificates.get(i).getX509Certificate();
                    break;
                }
            }
            // Only a key type equal to CKK.EC gives EC; a missing (null) key type or any other
            // value is treated as RSA.
            keys.add(new KeyObject<>(signingSession, handle, label, id, keyType != null && keyType == CKK.EC ? KeyType.EC : KeyType.RSA, certificate));
        }
        return new KeyList(keys, certificates);
    }

    public enum KeyType {
        RSA, EC
    }

    /**
     * The certificate is passed to KeyEntry and also kept here, and may be null when no
     * certificate id matched.
     */
    public static class KeyObject<S> extends KeyEntry {
        private final S session;
        private final long objectHandle;
        private final KeyType keyType;
        private final X509Certificate certificate;

        public KeyObject(S session, long objectHandle, String label, byte[] id, KeyType keyType, X509Certificate certificate) {
            super(label, id, certificate);
            this.session = session;
            this.objectHandle = objectHandle;
            this.keyType = keyType;
            this.certificate = certificate;
        }

        public S getSession() {
            return session;
        }

        public long getObjectHandle() {
            return objectHandle;
        }

        public KeyType getKeyType() {
            return keyType;
        }

        public X509Certificate getCertificate() {
            return certificate;
        }
    }

    /**
     * Stores the given lists without copying them; the certificates include those that no key
     * matched.
     */
    public static class KeyList {
        private final List<KeyObject<?>> keys;
        private final List<KeyStoreCertificates.Entry> certificates;

        public KeyList(List<KeyObject<?>> keys, List<KeyStoreCertificates.Entry> certificates) {
            this.keys = keys;
            this.certificates = certificates;
        }

        public List<KeyObject<?>> getKeys() {
            return keys;
        }

        public List<KeyStoreCertificates.Entry> getCertificates() {
            return certificates;
        }
    }
}
