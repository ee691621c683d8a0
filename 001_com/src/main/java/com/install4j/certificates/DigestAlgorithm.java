/*
 * Describes the three supported digest algorithms. Each constant carries a user-facing display
 * name, an ASN.1 OID, a JCA digest name, a prefix for JCA signature names and a digest length.
 * From these it builds signature algorithm names that match a key type, and it encodes or decodes
 * DER DigestInfo structures. Users pick algorithms by display name, either one at a time or as a
 * comma-separated list.
 */
package com.install4j.certificates;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.jetbrains.annotations.NotNull;

public enum DigestAlgorithm {
    /**
     * Arguments are display name, OID, JCA digest name, signature name prefix and digest size in
     * bits.
     */
    MD5("MD5", PKCSObjectIdentifiers.md5, "MD5", "MD5with", 128),
    SHA1("SHA-1", X509ObjectIdentifiers.id_SHA1, "SHA1", "SHA1with", 160),
    SHA2("SHA-2", NISTObjectIdentifiers.id_sha256, "SHA256", "SHA256with", 256);

    static {
        // ensures the shared provider is initialized
        CertificateSource.PROVIDER.getName();
    }

    private final String displayName;
    private final String algorithmName;
    private final String signaturePrefix;
    private final int digestLength;
    private final ASN1ObjectIdentifier oid;

    DigestAlgorithm(String displayName, ASN1ObjectIdentifier oid, String algorithmName, String signaturePrefix, int digestBits) {
        this.displayName = displayName;
        this.oid = oid;
        this.algorithmName = algorithmName;
        this.signaturePrefix = signaturePrefix;
        // Bits are stored as bytes, e.g. 256 gives 32, 160 gives 20 and 128 gives 16.
        this.digestLength = digestBits / 8;
    }

    public int getDigestLength() {
        return digestLength;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    public String getSignatureAlgorithm(PrivateKey key) {
        String keyAlgorithmName = key.getAlgorithm();
        // Only the exact name "EC" selects ECDSA, e.g. SHA2 gives "SHA256withECDSA". Every other
        // key algorithm falls through to the RSA suffix, giving "SHA256withRSA".
        if ("EC".equals(keyAlgorithmName)) {
            return signaturePrefix + "ECDSA";
        }
        return signaturePrefix + "RSA";
    }

    public ASN1ObjectIdentifier getOid() {
        return oid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        return displayName;
    }

    public byte[] encodeDigestInfo(byte[] digest) throws IOException {
        // The algorithm identifier carries an explicit NULL parameter, and the result is the DER
        // encoding of the DigestInfo SEQUENCE. The digest length is not checked against
        // getDigestLength.
        return new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), digest).getEncoded(ASN1Encoding.DER);
    }

    public @NotNull byte[] extractDigest(byte[] digestInfo) throws IOException {
        // The OID inside the structure is not compared with this constant; only the digest octets
        // are returned.
        DigestInfo digestInfoAsn1 = DigestInfo.getInstance(ASN1Primitive.fromByteArray(digestInfo));
        return digestInfoAsn1.getDigest();
    }

    public static @NotNull List<DigestAlgorithm> parseList(String list) {
        // Items are not trimmed, so "SHA-1,SHA-2" gives [SHA1, SHA2] but "SHA-1, SHA-2" fails on "
        // SHA-2". An empty string splits to a single empty item and also throws.
        return Arrays.stream(list.split(","))
                .map(DigestAlgorithm::fromDisplayName)
                .collect(Collectors.toList());
    }

    public static DigestAlgorithm fromDisplayName(String name) {
        // Matching is exact and case-sensitive. The builder collects the names checked so far only
        // for the error text, which lists all of them ("MD5, SHA-1, SHA-2") when nothing matches.
        StringBuilder builder = new StringBuilder();
        for (DigestAlgorithm algorithm : DigestAlgorithm.values()) {
            if (algorithm.getDisplayName().equals(name))
                return algorithm;
            if (!builder.isEmpty())
                builder.append(", ");
            builder.append(algorithm.getDisplayName());
        }
        throw new IllegalArgumentException("Unknown digest algorithm: " + name + ". Known algorithms are " + builder + ".");
    }
}
