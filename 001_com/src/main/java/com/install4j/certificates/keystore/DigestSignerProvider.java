/*
 * Lets JCA Signature objects sign with keys that do not sign in-process. The constructor registers
 * a Signature service for every digest with RSA and with ECDSA, plus the NONE variants, and each
 * service creates a DelegatingSignature. That class buffers the data, computes the digest itself,
 * wraps it in DigestInfo for RSA, and hands the result to the DelegatingKey's SignFunction, which
 * returns the signature bytes. Only DelegatingKey instances can sign, and verification is refused.
 */
package com.install4j.certificates.keystore;

import com.install4j.certificates.DigestAlgorithm;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * A JCA provider whose signatures are made by a {@link DelegatingKey}: the digest is computed
 * here and handed to the key's signing function (an outside command or device).
 */
public class DigestSignerProvider extends Provider {

    public interface SignFunction {
        /**
         * DelegatingSignature always passes true for doNotEncodeDigestInfo.
         */
        byte[] sign(DigestAlgorithm algorithm, byte[] data, boolean doNotEncodeDigestInfo) throws Exception;
    }

    public static class DelegatingKey implements PrivateKey {
        private final String algorithm;
        private final SignFunction function;

        public DelegatingKey(String algorithm, SignFunction function) {
            this.algorithm = algorithm;
            this.function = function;
        }

        @Override
        public String getAlgorithm() {
            return algorithm;
        }

        @Override
        public String getFormat() {
            // No encoded form exists for this key; only its signing function is kept.
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }

        public byte[] sign(DigestAlgorithm digestAlgorithm, byte[] data, boolean doNotEncodeDigestInfo) throws SignatureException {
            try {
                // A SignatureException passes through unchanged, and any other failure is wrapped,
                // so JCA callers see a single exception type.
                return function.sign(digestAlgorithm, data, doNotEncodeDigestInfo);
            } catch (SignatureException e) {
                throw e;
            } catch (Exception e) {
                throw new SignatureException(e.getMessage(), e);
            }
        }
    }

    public DigestSignerProvider(PrivateKey key, String name, String info) {
        super(name, "1.0", info);
        // For each DigestAlgorithm value D, this registers D's algorithm name followed by
        // "withRSA" and by "withECDSA", then NONEwithRSA and NONEwithECDSA, giving 2 × (number of
        // values + 1) services.
        for (String keyAlgorithm : new String[] {"RSA", "ECDSA"}) {
            for (DigestAlgorithm digestAlgorithm : DigestAlgorithm.values()) {
                addSignature(digestAlgorithm.getAlgorithmName() + "with" + keyAlgorithm, digestAlgorithm, keyAlgorithm.equals("ECDSA"));
            }
            addSignature("NONEwith" + keyAlgorithm, null, keyAlgorithm.equals("ECDSA"));
        }
    }

    private void addSignature(String name, DigestAlgorithm digestAlgorithm, boolean ec) {
        // The anonymous Service builds the SPI directly instead of by reflection on the class
        // name, and binds the digest and key type chosen here.
        putService(new Service(this, "Signature", name, DelegatingSignature.class.getName(), null, null) {
            @Override
            public Object newInstance(Object constructorParameter) {
                return new DelegatingSignature(digestAlgorithm, ec);
            }
        });
    }

    private static class DelegatingSignature extends SignatureSpi {
        private final DigestAlgorithm digestAlgorithm;
        private final boolean ec;
        /**
         * Collects all update bytes until engineSign. It is reset on init and again at each sign,
         * so one instance can sign repeatedly.
         */
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();
        private DelegatingKey key;

        DelegatingSignature(DigestAlgorithm digestAlgorithm, boolean ec) {
            this.digestAlgorithm = digestAlgorithm;
            this.ec = ec;
        }

        @Override
        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
            throw new InvalidKeyException("verification not supported");
        }

        @Override
        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
            // Only a DelegatingKey can sign here, because the signing itself is done by its
            // function.
            if (!(privateKey instanceof DelegatingKey)) {
                throw new InvalidKeyException("not a delegating key");
            }
            key = (DelegatingKey)privateKey;
            data.reset();
        }

        @Override
        protected void engineUpdate(byte b) {
            data.write(b);
        }

        @Override
        protected void engineUpdate(byte[] b, int off, int len) {
            data.write(b, off, len);
        }

        @Override
        protected byte[] engineSign() throws SignatureException {
            try {
                byte[] bytes = data.toByteArray();
                // Reset before signing, so the buffer is empty even when the sign call throws.
                data.reset();
                // Without a digest algorithm, the algorithm handed to the key is inferred from the
                // input: by byte length for EC, or by parsing the DigestInfo for RSA.
                if (digestAlgorithm == null) {
                    // NONEwith: the caller passes the encoded DigestInfo (RSA) or the bare digest (EC)
                    return key.sign(ec ? byLength(bytes.length) : fromDigestInfo(bytes), bytes, true);
                }
                // The digest is looked up by its OID text through the installed providers.
                byte[] digest = MessageDigest.getInstance(digestAlgorithm.getOid().getId()).digest(bytes);
                // EC signs the bare digest; RSA gets it wrapped in a DigestInfo first, as RSA PKCS
                // #1 v1.5 signing expects.
                return ec ? key.sign(digestAlgorithm, digest, true) : key.sign(digestAlgorithm, digestAlgorithm.encodeDigestInfo(digest), true);
            } catch (SignatureException e) {
                throw e;
            } catch (Exception e) {
                throw new SignatureException(e.getMessage(), e);
            }
        }

        private static DigestAlgorithm byLength(int length) {
            // Example: a 32-byte input picks the first value whose digest length is 32; a length
            // that no value has falls back to SHA2.
            for (DigestAlgorithm algorithm : DigestAlgorithm.values()) {
                if (algorithm.getDigestLength() == length) {
                    return algorithm;
                }
            }
            return DigestAlgorithm.SHA2;
        }

        private static DigestAlgorithm fromDigestInfo(byte[] digestInfo) {
            for (DigestAlgorithm algorithm : DigestAlgorithm.values()) {
                try {
                    // Tries each algorithm's parser in order, and a parse failure moves on to the
                    // next. The first algorithm whose extracted digest has its own length wins,
                    // otherwise SHA2.
                    if (algorithm.extractDigest(digestInfo).length == algorithm.getDigestLength()) {
                        return algorithm;
                    }
                } catch (Exception ignored) {
                }
            }
            return DigestAlgorithm.SHA2;
        }

        @Override
        protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
            throw new SignatureException("verification not supported");
        }

        @Override
        @Deprecated
        protected void engineSetParameter(String param, Object value) {
        }

        @Override
        @Deprecated
        protected Object engineGetParameter(String param) {
            return null;
        }
    }
}
