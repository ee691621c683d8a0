/*
 * Produces detached CMS signatures in DER form over caller-supplied bytes, using the private key
 * and certificate chain that a KeyHolder provides. The constructor loads the chain once into a
 * certificate store, picks the organizational unit and sets the reported maximum signature length.
 * signData holds the CertChain lock and an open session while it builds a generator through
 * createSignedDataGenerator, signs, and optionally adds a timestamp token. When code directory
 * hashes are given, the two cdhash builders turn them into an XML plist attribute and a set of
 * algorithm/hash pairs, and both are signed along with the signing time.
 */
package com.install4j.codesign.apple;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.melmedor.BuildLogger;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.TimestampClient;
import com.install4j.certificates.CertificateSource.CertChain;
import com.install4j.certificates.CertificateSource.Session;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleCodeSigner {

    /**
     * Each branch appends one arc, so the hash attribute is 1.2.840.113635.100.9.1 and the hash
     * algorithm attribute is 1.2.840.113635.100.9.2.
     */
    private static final ASN1ObjectIdentifier appleOid = new ASN1ObjectIdentifier("1.2.840.113635");
    private static final ASN1ObjectIdentifier appleExtensionsOid = appleOid.branch("100");
    private static final ASN1ObjectIdentifier appleSigningOid = appleExtensionsOid.branch("9");
    private static final ASN1ObjectIdentifier cdHashAttributeOid = appleSigningOid.branch("1");
    private static final ASN1ObjectIdentifier cdHashAlgorithmOid = appleSigningOid.branch("2");

    /**
     * Supplies certificates, the private key, the JCA provider, sessions and the error thrown for
     * a rejected chain; every signing step goes through it.
     */
    private final KeyHolder context;
    private final DigestAlgorithm signatureAlgorithm;
    private final TimestampClient timestampClient;
    /**
     * Passed to context.openSession and to the TimestampRequester, so both see the same instance.
     */
    private final BuildLogger keyConfig;
    private final Store certificateStore;
    /**
     * Not final because the constructor first stores the raw value and then doubles it in a later
     * step.
     */
    private int maxSignatureLength;
    /**
     * Can be an empty string when none is passed in and nothing could be read from the chain.
     */
    private final String organizationalUnit;

    /**
     * Any failure here, including the chain check, is wrapped in a CertificateAccessException, so
     * callers see a single exception type.
     */
    public AppleCodeSigner(KeyHolder context, DigestAlgorithm signatureAlgorithm, TimestampClient timestampClient, String organizationalUnit, @NotNull BuildLogger keyConfig) throws CertificateAccessException {
        this.context = context;
        this.signatureAlgorithm = signatureAlgorithm;
        this.timestampClient = timestampClient;
        this.keyConfig = keyConfig;
        try {
            // The cast truncates the long to int, and the value is doubled at the end of the try
            // block, so a result of 1000 becomes 2000.
            maxSignatureLength = (int) context.getTimeoutMillis();
            // Unless the system property install4j.allowAllCertificates is true, a chain of
            // exactly one certificate makes construction fail with the context's own error.
            if (!Boolean.getBoolean("install4j.allowAllCertificates") && context.loadCertificates().size() == 1) {
                throw context.getError();
            }
            List<X509Certificate> certificates;
            certificates = context.loadCertificates();
            // An explicit argument wins, even an empty one; only null falls back to reading the
            // subject of the first certificate.
            this.organizationalUnit = organizationalUnit != null ? organizationalUnit : extractTeamId(certificates);
            this.certificateStore = new JcaCertStore(certificates);
            // Runs only after the store was built, so a failure earlier leaves no half-set length
            // behind because the exception aborts construction.
            maxSignatureLength *= 2;
        } catch (Exception e) {
            throw new CertificateAccessException(e);
        }
    }

    /**
     * Returns an empty string rather than null in every failure case: no certificates, a subject
     * that isAppleSubject rejects, no OU in the subject, or any exception. For a subject holding
     * OU=ABC123, the result is ABC123.
     */
    @NotNull
    private static String extractTeamId(List<X509Certificate> certificates) {
        try {
            if (certificates == null || certificates.isEmpty()) {
                return "";
            }
            // Only the first certificate of the list is looked at; later ones are ignored.
            JcaX509CertificateHolder certificateHolder = new JcaX509CertificateHolder(certificates.getFirst());
            X500Name subject = certificateHolder.getSubject();
            if (!AppleKeyHolderSource.isAppleSubject(subject.toString())) {
                return "";
            }

            // If the subject has several OU entries, the first one is taken, and within a
            // multi-valued RDN its first value.
            RDN[] rdns = subject.getRDNs(BCStyle.OU);
            if (rdns.length > 0) {
                return IETFUtils.valueToString(rdns[0].getFirst().getValue());
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the DER encoding of a CMS SignedData whose content is not embedded, so the signed
     * bytes must be supplied again when it is verified. Passing null for the hashes leaves out
     * both cdhash attributes, while an empty map still adds them with no entries.
     */
    public byte[] signData(byte[] data, @Nullable LinkedHashMap<DigestAlgorithm, byte[]> defaultCdHashes) throws CertificateAccessException {
        try {
            // The lock is taken inside the outer try, and the finally below releases it after the
            // session closes. A failure in lock itself skips the unlock.
            CertChain.lock();
            try (Session ignored = context.openSession(keyConfig)) {
                PrivateKey privateKey = context.getPrivateKey();
                Date signingDate = new Date();
                CMSProcessableByteArray cmsData = new CMSProcessableByteArray(data);
                CMSSignedDataGenerator signedDataGenerator = createSignedDataGenerator(privateKey, signingDate, defaultCdHashes);
                // The false flag leaves the data out of the encapsulated content, giving a
                // detached signature.
                CMSSignedData cmsSignedData = signedDataGenerator.generate(cmsData, false);
                // Timestamping is skipped when there is no client or when the client reports null
                // servers.
                if (timestampClient != null && timestampClient.getServers() != null) {
                    TimestampRequester timestampedDataRequester = new TimestampRequester(timestampClient, keyConfig);
                    // The timestamp token is requested over a digest of the first signer's
                    // signature bytes. That signer is kept as is, so the signature stays the same
                    // as the one the token was requested for.
                    SignerInformation signerInformation = (SignerInformation) cmsSignedData.getSignerInfos().getSigners().iterator().next();
                    // The digest algorithm is the one configured for signing, looked up by name
                    // through MessageDigest.
                    byte[] signerDataSignatureDigest = MessageDigest.getInstance(signatureAlgorithm.getAlgorithmName()).digest(signerInformation.getSignature());
                    byte[] fixedTokenBytes = timestampedDataRequester.requestTimestamp(signerDataSignatureDigest, signatureAlgorithm);
                    if (fixedTokenBytes != null) {
                        // The token is only added as an unsigned attribute to the existing signer.
                        // With no token, the untimestamped signature is returned. Only the first
                        // ASN.1 object in the token bytes is read and wrapped in the attribute set.
                        ASN1EncodableVector tokenVector = new ASN1EncodableVector();
                        tokenVector.add(new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(new ASN1InputStream(new ByteArrayInputStream(fixedTokenBytes)).readObject())));
                        cmsSignedData = CMSSignedData.replaceSigners(cmsSignedData, new SignerInformationStore(SignerInformation.replaceUnsignedAttributes(signerInformation, new AttributeTable(tokenVector))));
                    }
                }
                // Also reached when the requester returns null, in which case the signature
                // carries no timestamp.
                return cmsSignedData.getEncoded("DER");
            } finally {
                CertChain.unlock();
            }
        } catch (Exception e) {
            throw new CertificateAccessException(e);
        }
    }

    /**
     * The signing date is passed in so the signed signingTime attribute and the rest of the
     * signature come from one call.
     */
    private CMSSignedDataGenerator createSignedDataGenerator(PrivateKey privateKey, Date signingDate, LinkedHashMap<DigestAlgorithm, byte[]> defaultCdHashes) throws OperatorCreationException, IOException, CertificateException, CMSException {
        // The first certificate of the chain is the signer identified in the SignerInfo, while the
        // whole stored chain is attached below.
        X509Certificate signingCertificate = (X509Certificate) context.loadCertificates().getFirst();
        // The JCA algorithm name depends on both the configured digest and the type of the private
        // key.
        String signatureAlgorithmName = signatureAlgorithm.getSignatureAlgorithm(privateKey);
        CMSSignedDataGenerator signedDataGenerator = new CMSSignedDataGenerator();
        JcaContentSignerBuilder signerBuilder = new JcaContentSignerBuilder(signatureAlgorithmName).setProvider(context.getProvider());
        ContentSigner sha1Signer = signerBuilder.build(privateKey);
        JcaSignerInfoGeneratorBuilder signerInfoGeneratorBuilder = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(context.getProvider()).build()
        );
        ASN1EncodableVector attributeVector = new ASN1EncodableVector();
        // The signing time comes from the caller's date, not the current time.
        attributeVector.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingDate))));
        // Both cdhash attributes are added together or not at all, and both are built from the
        // same map.
        if (defaultCdHashes != null) {
            attributeVector.add(new Attribute(cdHashAttributeOid, buildCdHashesPlistAttribute(defaultCdHashes)));
            attributeVector.add(new Attribute(cdHashAlgorithmOid, buildCdHashAttributeValues(defaultCdHashes)));
        }
        // The base class still adds its standard attributes, such as content type and message
        // digest, next to the ones given here.
        DefaultSignedAttributeTableGenerator signedAttributeTableGenerator = new DefaultSignedAttributeTableGenerator(new AttributeTable(attributeVector)) {
            @Override
            protected Hashtable createStandardAttributeTable(Map parameters) {
                Hashtable<Object, Object> standardAttributeTable = super.createStandardAttributeTable(parameters);
                // Leave the cmsAlgorithmProtect attribute out of the signed attributes.
                standardAttributeTable.remove(CMSAttributes.cmsAlgorithmProtect);
                return standardAttributeTable;
            }
        };
        signerInfoGeneratorBuilder.setSignedAttributeGenerator(signedAttributeTableGenerator);
        signedDataGenerator.addSignerInfoGenerator(signerInfoGeneratorBuilder.build(sha1Signer, signingCertificate));
        signedDataGenerator.addCertificates(certificateStore);
        return signedDataGenerator;
    }

    /**
     * Builds one SEQUENCE of algorithm OID and raw hash per map entry, with the hashes left at
     * full length, unlike the plist form. Two entries give a set of two sequences.
     */
    private ASN1Set buildCdHashAttributeValues(LinkedHashMap<DigestAlgorithm, byte[]> defaultCdHashes) {
        ASN1Encodable[] attributeValues = new ASN1Encodable[defaultCdHashes.size()];
        int i=0;
        for (Map.Entry<DigestAlgorithm, byte[]> entry : defaultCdHashes.entrySet()) {
            attributeValues[i++] = new DLSequence(new ASN1Encodable[]{
                    entry.getKey().getOid(),
                    new DEROctetString(entry.getValue())
            });
        }
        return new DERSet(attributeValues);
    }

    /**
     * Writes the hashes into the cdhashes array in the map's insertion order, one base64 data
     * element per entry, each cut down by CodeSigner.truncateHash. An empty map gives an empty
     * array.
     */
    private DERSet buildCdHashesPlistAttribute(LinkedHashMap<DigestAlgorithm, byte[]> defaultCdHashes) {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n")
                .append("<plist version=\"1.0\">\n")
                .append("<dict>\n")
                .append("\t<key>cdhashes</key>\n")
                .append("\t<array>\n");
        for (byte[] defaultCdHash : defaultCdHashes.values()) {
            String encodedCdHash = Base64.getEncoder().encodeToString(CodeSigner.truncateHash(defaultCdHash));
            sb.append("\t\t<data>\n")
                    .append("\t\t").append(encodedCdHash).append("\n")
                    .append("\t\t</data>\n");
        }
        sb.append("\t</array>\n")
                .append("</dict>\n")
                .append("</plist>\n");
        // The whole UTF-8 XML text becomes a single octet string, which is the only value of the
        // attribute's set.
        return new DERSet(new DEROctetString(sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Holds the timeout value read in the constructor multiplied by two.
     */
    public int getMaxSignatureLength() {
        return maxSignatureLength;
    }

    /**
     * Either the caller's value or the unit read from the first certificate, possibly an empty
     * string.
     */
    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    public KeyHolder getContext() {
        return context;
    }

    public DigestAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm;
    }
}
