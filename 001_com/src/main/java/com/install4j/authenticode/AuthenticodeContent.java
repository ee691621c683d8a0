/*
 * Builds the ASN.1 content that the CMS generator signs and embeds for an Authenticode signature.
 * The constructor builds the whole structure once: a sequence of an attribute block, chosen by
 * usePeImage, followed by a digest block that pairs the hash algorithm identifier with the raw
 * digest bytes. The CMS generator asks getContentType for the content label and calls write to
 * obtain the DER bytes it hashes and encapsulates.
 */
package com.install4j.authenticode;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedData;
import org.jetbrains.annotations.NotNull;

class AuthenticodeContent implements CMSTypedData {

    @SuppressWarnings("SpellCheckingInspection")
    private static final ASN1ObjectIdentifier INDIRECT_DATA_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.4");

    /**
     * Tags the attribute block built by createObsoleteInfo, which is used when usePeImage is
     * false.
     */
    private static final ASN1ObjectIdentifier PE_IMAGE_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.15");

    /**
     * Tags the attribute block built by createSipInfo, which is used when usePeImage is true.
     */
    private static final ASN1ObjectIdentifier SIP_INFO_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.311.2.1.30");

    /**
     * Assigned only in the constructor; write serializes it and getContent hands out the object
     * itself.
     */
    private ASN1Object content;

    /**
     * digest must be the finished hash and digestOid must identify the algorithm that produced it.
     * The algorithm identifier carries an explicit NULL as its parameters. OleFileSigner's call
     * path passes usePeImage as true, which selects the SIP block.
     */
    public AuthenticodeContent(byte[] digest, ASN1ObjectIdentifier digestOid, boolean usePeImage) throws IOException {
        content = new DERSequence(
                new ASN1Encodable[]{
                        usePeImage ? createSipInfo() : createObsoleteInfo(),
                        new DERSequence(
                                new ASN1Encodable[]{
                                        new DERSequence(
                                                new ASN1Encodable[]{
                                                        digestOid,
                                                        DERNull.INSTANCE,
                                                }
                                        ),
                                        new DEROctetString(digest)
                                }
                        )
                });
    }

    @NotNull
    private static DERSequence createSipInfo() {
        // Every value in this block is fixed, so it does not depend on the digest or the signed
        // file.
        return new DERSequence(
                // version 1, a 16 byte GUID and five integers set to 0
                new ASN1Encodable[]{
                        SIP_INFO_OID,
                        new DERSequence(
                                new ASN1Encodable[]{
                                        new ASN1Integer(1),
                                        new DEROctetString(new byte[]{(byte) 0xf1, 0x10, 0xc, 0, 0, 0, 0, 0, (byte) 0xc0, 0, 0, 0, 0, 0, 0, 0x46}),
                                        new ASN1Integer(0),
                                        new ASN1Integer(0),
                                        new ASN1Integer(0),
                                        new ASN1Integer(0),
                                        new ASN1Integer(0)
                                }
                        )
                }
        );
    }

    @NotNull
    private static DERSequence createObsoleteInfo() {
        // The text is an implicit [0] BMP string, wrapped in explicit [2] and then explicit [0]
        // tags; the flags are an empty bit string.
        return new DERSequence(
                // empty flags and a file link with the "<<<Obsolete>>>" text
                new ASN1Encodable[]{
                        PE_IMAGE_OID,
                        new DERSequence(
                                new ASN1Encodable[]{
                                        new DERBitString(new byte[0]),
                                        new DERTaggedObject(0, new DERTaggedObject(2, new DERTaggedObject(false, 0, new DERBMPString("<<<Obsolete>>>"))))
                                }
                        )
                }
        );
    }

    @Override
    public ASN1ObjectIdentifier getContentType() {
        return INDIRECT_DATA_OID;
    }

    @Override
    public void write(OutputStream outputStream) throws IOException, CMSException {
        // DER is required because the generator hashes exactly these bytes, and with encapsulation
        // they are also stored in the output.
        outputStream.write(content.getEncoded(ASN1Encoding.DER));
    }

    @Override
    public Object getContent() {
        // Returns the ASN.1 object rather than its encoded bytes.
        return content;
    }
}
