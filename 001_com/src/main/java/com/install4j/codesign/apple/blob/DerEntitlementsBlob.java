/*
 * Wraps an entitlements dictionary as a blob whose data is a magic int, the total length and a DER
 * encoding of the dictionary built with Bouncy Castle. encodeDer sorts the entries by key and
 * turns each into a key/value sequence through encodeEntry. encodeEntry accepts only strings,
 * booleans and arrays of strings, throwing BuildException for anything else. The original
 * dictionary is kept so getBoolean can read flags back from it.
 */
package com.install4j.codesign.apple.blob;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.melmedor.launcher.BuildException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DLTaggedObject;
import org.jetbrains.annotations.NotNull;

public class DerEntitlementsBlob extends RequirementsBlob {

    /**
     * Kept so getBoolean answers from the dictionary rather than from the encoding.
     */
    private final NSDictionary dictionary;

    public DerEntitlementsBlob(NSDictionary nsDictionary) throws BuildException {
        this.dictionary = nsDictionary;
        byte[] derPlist = encodeDer(nsDictionary);

        ByteArrayOutputStream bos = new ByteArrayOutputStream(derPlist.length + 8);
        DataOutput os = new DataOutputStream(bos);
        try {
            os.writeInt(-86085262);
            // The length includes the 8 header bytes: a 100-byte DER encoding gives 108.
            os.writeInt(derPlist.length + 8);
            os.write(derPlist);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.data = bos.toByteArray();
    }

    /**
     * Returns false for a missing key, a non-number, or a number that is not boolean.
     */
    public boolean getBoolean(String key) {
        Object o = dictionary.get(key);
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            if (n.isBoolean()) {
                return n.boolValue();
            }
        }
        return false;
    }

    private static byte[] encodeDer(NSDictionary nsDictionary) throws BuildException {
        List<ASN1Encodable> entitlements = new ArrayList<>();
        // Sorting by key makes the DER output independent of the dictionary's iteration order.
        for (Map.Entry<String, NSObject> entry : nsDictionary.entrySet().stream().sorted(Map.Entry.comparingByKey()).toList()) {
            entitlements.add(encodeEntry(entry));
        }

        // Both tags are implicit (explicit is false). The outer one wraps a sequence holding the
        // integer 1 and a second tagged sequence of the sorted entries.
        DLTaggedObject plist = new DLTaggedObject(false, 64, 16,
                new DLSequence(new ASN1Encodable[]{
                        new ASN1Integer(1),
                        new DLTaggedObject(false, 128, 16, new DLSequence(entitlements.toArray(new ASN1Encodable[0])))
                }));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ASN1OutputStream asn1OutputStream = ASN1OutputStream.create(bos, ASN1Encoding.DER);
        try {
            // IOException is rethrown as BuildException, so callers see one failure type.
            asn1OutputStream.writeObject(plist);
        } catch (IOException e) {
            throw new BuildException(e);
        }
        return bos.toByteArray();
    }

    /**
     * Encodes one entry as a two-element sequence of the UTF-8 key and its value; e.g. ("a", true)
     * becomes {"a", TRUE}. Arrays must hold only strings, and numbers must be booleans. The first
     * other type throws BuildException naming the key.
     */
    @NotNull
    private static DERSequence encodeEntry(Map.Entry<String, NSObject> entry) throws BuildException {
        NSObject value = entry.getValue();
        ASN1Primitive asn1;
        switch (value) {
            case NSArray nsArray -> {
                ASN1Primitive[] vals = new ASN1Primitive[nsArray.getArray().length];
                for (int i = 0; i < nsArray.getArray().length; i++) {
                    NSObject nsObject = nsArray.getArray()[i];
                    if (nsObject instanceof NSString nsString) {
                        vals[i] = new DERUTF8String(nsString.getContent());
                    } else {
                        throw new BuildException("Entitlement array " + entry.getKey() + " contains unsupported value type " + nsObject.getClass() + ". Contact support@vendor.example.");
                    }
                }
                asn1 = new DERSequence(vals);
            }
            case NSNumber nsNumber -> {
                if (nsNumber.isBoolean()) {
                    asn1 = nsNumber.boolValue() ? ASN1Boolean.TRUE : ASN1Boolean.FALSE;
                } else {
                    throw new BuildException(entry.getKey() + " contains unsupported number type " + nsNumber.type() + ". Contact support@vendor.example.");
                }
            }
            case NSString nsString -> asn1 = new DERUTF8String(nsString.getContent());
            default ->
                    throw new BuildException(entry.getKey() + " contains unsupported value type " + value.getClass() + ". Contact support@vendor.example.");

        }
        return new DERSequence(new ASN1Primitive[]{new DERUTF8String(entry.getKey()), asn1});
    }
}
