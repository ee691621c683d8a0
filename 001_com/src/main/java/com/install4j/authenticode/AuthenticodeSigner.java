/*
 * Produces the DER bytes of an Authenticode CMS signature for a digest that callers build up
 * beforehand. The constructor creates a MessageDigest for the configured algorithm; callers feed
 * the signed file through updateDigest or write straight into getDigest, and must finish that
 * before sign. sign finishes the hash, wraps it in an AuthenticodeContent, signs it with the key
 * and certificate chain from the CertificateSource while a global chain lock is held, then
 * addCounterSignature optionally posts the signature value to a timestamp service and attaches the
 * reply as an unsigned counter-signature attribute. The MessageDigest is the only state carried
 * between calls.
 */
package com.install4j.authenticode;

import com.melmedor.BuildLogger;
import com.install4j.api.context.UserCanceledException;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateSource;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.certificates.TimestampClient;
import com.melmedor.launcher.BuildException;
import com.install4j.runtime.installer.helper.content.Downloader;
import com.install4j.runtime.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates Authenticode signatures.
 *
 * The signature is CMS signed data whose content wraps the digest of the signed file,
 * optionally with a counter signature from a timestamp service.
 */
public class AuthenticodeSigner {

    @SuppressWarnings("SpellCheckingInspection")
    private static final ASN1ObjectIdentifier STATEMENT_TYPE_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.11");

    @SuppressWarnings("SpellCheckingInspection")
    private static final ASN1ObjectIdentifier INDIVIDUAL_STATEMENT_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.21");

    @SuppressWarnings("SpellCheckingInspection")
    private static final ASN1ObjectIdentifier COMMERCIAL_STATEMENT_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.22");

    @SuppressWarnings("SpellCheckingInspection")
    private static final ASN1ObjectIdentifier TIMESTAMP_REQUEST_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.3.2.1");

    @SuppressWarnings("SpellCheckingInspection")
    private static final ASN1ObjectIdentifier OPUS_INFO_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.12");

    /**
     * Supplies the certificate list, private key and JCA provider; sign reads them only while it
     * is unlocked.
     */
    private CertificateSource signerConfig;

    /**
     * Supplies the digest algorithm name, its OID and the signature algorithm that fits the
     * private key.
     */
    private DigestAlgorithm signatureSettings;

    private boolean commercial;

    private BuildLogger log;

    private final boolean allowSelfSigned;

    /**
     * When null, or when it reports no servers, addCounterSignature returns the signature without
     * a timestamp.
     */
    private final TimestampClient timestampConfig;

    /**
     * Accumulates every update from updateDigest and from callers holding getDigest until sign
     * finishes it.
     */
    private MessageDigest digest;

    /**
     * Fails with CertificateAccessException when no installed JCA provider knows the algorithm
     * name.
     */
    public AuthenticodeSigner(CertificateSource signerConfig, DigestAlgorithm signatureSettings, boolean commercial, TimestampClient timestampConfig, @NotNull BuildLogger log, boolean allowSelfSigned) throws CertificateAccessException {
        this.signerConfig = signerConfig;
        this.signatureSettings = signatureSettings;
        this.timestampConfig = timestampConfig;
        this.commercial = commercial;
        this.log = log;
        this.allowSelfSigned = allowSelfSigned;

        try {
            digest = MessageDigest.getInstance(signatureSettings.getAlgorithmName());
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateAccessException(e);
        }
    }

    /**
     * usePeImage is passed to AuthenticodeContent unchanged; a null fileDescription leaves out the
     * description attribute.
     */
    public byte[] sign(boolean usePeImage, @Nullable String fileDescription) throws CertificateAccessException, BuildException {
        try {
            // digest() finishes the hash and resets the MessageDigest, so every update must
            // precede this call; calling sign twice in a row signs the hash of empty input the
            // second time.
            byte[] data = digest.digest();

            CMSSignedData signed;
            // The chain lock is taken before the try, and the finally releases it whether signing
            // succeeds or throws.
            CertificateSource.CertChain.lock();
            // The handle returned by unlock is closed at the end of this block, before the finally
            // below releases the chain lock.
            try (var unlocked = signerConfig.unlock(log)) {
                if (signerConfig.getCertificates().isEmpty()) {
                    throw new BuildException(signerConfig.getDigestAlgorithm() + " contains no certificates.");
                }
                // A lone certificate is rejected with incompleteChainException when
                // allowSelfSigned is false and its issuer differs from its subject; for example a
                // single CA-issued leaf fails unless allowSelfSigned is true.
                if (signerConfig.getCertificates().size() == 1) {
                    X509Certificate signingCert = signerConfig.getCertificates().getFirst();
                    if (!allowSelfSigned && !Objects.equals(signingCert.getIssuerX500Principal(), signingCert.getSubjectX500Principal())) {
                        throw signerConfig.incompleteChainException();
                    }
                }
                // The first certificate is the signer; the whole list goes into the certificate
                // store embedded in the output.
                X509Certificate certificate = signerConfig.getCertificates().getFirst();
                JcaCertStore certStore = new JcaCertStore(signerConfig.getCertificates());

                JcaSignerInfoGeneratorBuilder gen = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build());
                ASN1EncodableVector attrVector = new ASN1EncodableVector();
                // The statement type value is a one-element sequence inside a one-element set.
                attrVector.add(new Attribute(STATEMENT_TYPE_OID, new DERSet(new DERSequence(commercial ? COMMERCIAL_STATEMENT_OID : INDIVIDUAL_STATEMENT_OID))));
                if (fileDescription != null) {
                    // The description is an implicit [0] BMP string inside explicit [0], wrapped
                    // in a sequence and a set.
                    attrVector.add(new Attribute(OPUS_INFO_OID,
                            new DERSet(
                                    new DERSequence(
                                            new DERTaggedObject(0, new DERTaggedObject(false, 0, new DERBMPString(fileDescription)))
                                    )
                            )
                    ));
                }
                // The default generator places these attributes alongside the content-type and
                // message-digest attributes it adds itself.
                gen.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attrVector)));
                PrivateKey key = signerConfig.getPrivateKey();
                // The provider comes from signerConfig, so the key is used by the provider that
                // owns it rather than by the default providers.
                ContentSigner contentSigner = new JcaContentSignerBuilder(signatureSettings.getSignatureAlgorithm(key)).setProvider(signerConfig.getProvider()).build(key);
                CMSSignedDataGenerator cmsGen = new CMSSignedDataGenerator();
                cmsGen.addSignerInfoGenerator(gen.build(contentSigner, certificate));

                cmsGen.addCertificates(certStore);

                // true encapsulates the content, so the DER bytes of the AuthenticodeContent are
                // embedded in the result.
                signed = cmsGen.generate(
                        new AuthenticodeContent(data, signatureSettings.getOid(), usePeImage),
                        true
                );
            } finally {
                CertificateSource.CertChain.unlock();
            }
            // Counter signing runs after the chain lock is released, so network access does not
            // hold it.
            return addCounterSignature(signed).getEncoded(ASN1Encoding.DER);
        } catch (BuildException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateAccessException(e);
        }
    }

    /**
     * Returns the input unchanged when timestamping is not configured, when it holds other than
     * exactly one signer, or when the timestamp reply has other than exactly one signer.
     */
    private CMSSignedData addCounterSignature(CMSSignedData signed) throws BuildException {
        if (timestampConfig != null && timestampConfig.getServers() != null) {
            Collection<SignerInformation> signerInformations = signed.getSignerInfos().getSigners();
            if (signerInformations.size() == 1) {
                SignerInformation si = signerInformations.iterator().next();
                try {
                    // requestSignature receives a callback that posts this signer's signature
                    // value to a given URL; the bytes it returns are parsed as CMS signed data.
                    CMSSignedData timeStampSigned = new CMSSignedData(timestampConfig.requestSignature(log, url -> requestTimestamp(si.getSignature(), url)));

                    if (timeStampSigned.getSignerInfos().getSigners().size() == 1) {
                        SignerInformation signer = timeStampSigned.getSignerInfos().getSigners().iterator().next();
                        AttributeTable unsignerdAttributes = si.getUnsignedAttributes();
                        // An empty table stands in for missing unsigned attributes so add has
                        // something to extend.
                        if (unsignerdAttributes == null) {
                            unsignerdAttributes = new AttributeTable(new Hashtable<>());
                        }
                        // Both calls return new objects; the reply's signer structure becomes the
                        // counter-signature attribute value.
                        SignerInformation counterSignedSi = SignerInformation.replaceUnsignedAttributes(si, unsignerdAttributes.add(PKCSObjectIdentifiers.pkcs_9_at_counterSignature, signer.toASN1Structure()));

                        // The rebuilt signed data holds only the counter-signed signer.
                        CMSSignedData cmsSignedData = CMSSignedData.replaceSigners(signed, new SignerInformationStore(Collections.singleton(counterSignedSi)));
                        ArrayList<X509CertificateHolder> allCerts = new ArrayList<>(cmsSignedData.getCertificates().getMatches(null));

                        // add the TS certificates last (and in reverse order)
                        ArrayList<X509CertificateHolder> toAddCerts = new ArrayList<>(timeStampSigned.getCertificates().getMatches(null));
                        Collections.reverse(toAddCerts);
                        allCerts.addAll(toAddCerts);
                        // The selector lambda ignores its argument and always returns the merged
                        // list: the original certificates as getMatches returns them, then the
                        // timestamp certificates reversed, so [leaf, ca] plus [tsLeaf, tsCa] gives
                        // [leaf, ca, tsCa, tsLeaf].
                        signed = CMSSignedData.replaceCertificatesAndCRLs(cmsSignedData, s -> allCerts, null, null);
                    }
                } catch (BuildException e) {
                    throw e;
                } catch (Throwable e) {
                    throw new BuildException("error during counter signing: " + e, e);
                }
            }
        }
        return signed;
    }

    /**
     * Builds the request as the request OID followed by a data-typed sequence holding the
     * signature in explicit [0], DER-encodes it and posts it as Base64 text.
     */
    private byte[] requestTimestamp(byte[] signature, String url) throws IOException, BuildException {
        ASN1Sequence req = new DERSequence(
                new ASN1Encodable[]{
                        TIMESTAMP_REQUEST_OID,
                        new DERSequence(
                                new ASN1Encodable[]{
                                        PKCSObjectIdentifiers.data,
                                        new DERTaggedObject(0, new DEROctetString(signature))
                                }
                        )
                }
        );
        byte[] challenge = Base64.encode(req.getEncoded(ASN1Encoding.DER)).getBytes(StandardCharsets.UTF_8);

        // The Downloader uses the configured delay and is closed when the request finishes or
        // fails.
        try (Downloader downloader = new Downloader(timestampConfig.getDelay(), null)) {
            try {
                downloader.connect(url, httpConnection -> {
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    httpConnection.setRequestProperty("Accept", "application/octet-stream");
                    httpConnection.setRequestProperty("User-Agent", "Transport");
                    httpConnection.setRequestProperty("Cache-Control", "no-cache");
                    httpConnection.setDoOutput(challenge);
                });
            } catch (IOException e) {
                throw new IOException(e.getMessage() + "\nYou can set a different timestamp signing service by setting the VM parameter " +
                        "-Dinstall4j.timestampUrl=http://... " +
                        "in bin/install4j.vmoptions\n" +
                        "or by setting the compiler variable sys.ext.timestampUrl in your project. " +
                        "Multiple URLs can be separated by semicolons and will be tried in sequence.\n" +
                        "The current URL is \"" + timestampConfig.getServers() + "\".", e);
            } catch (UserCanceledException e) {
                // A user cancellation becomes a BuildException constructed with true.
                throw new BuildException(true);
            }
            ByteArrayOutputStream sb = TimestampClient.fetchResponse(downloader);

            // The reply body is Base64 text; toString decodes the buffered bytes with the platform
            // default charset before Base64 decoding.
            return Base64.decode(sb.toString());
        }
    }

    /**
     * Feeds bytes into the running hash; must happen before sign.
     */
    public void updateDigest(byte[] b) {
        digest.update(b);
    }

    /**
     * Hashes length bytes of b starting at offset.
     */
    public void updateDigest(byte[] b, int offset, int length) {
        digest.update(b, offset, length);
    }

    /**
     * Returns the live instance, so bytes written through it count toward the signed hash exactly
     * like updateDigest.
     */
    public MessageDigest getDigest() {
        return digest;
    }
}
