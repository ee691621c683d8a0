/*
 * Wraps entitlements as an XML property list: a magic int, the total length including the 8 header
 * bytes, then the UTF-8 bytes. One constructor serializes a dictionary with dd-plist; the other
 * takes ready bytes.
 */
package com.install4j.codesign.apple.blob;

import com.dd.plist.NSDictionary;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class XmlEntitlementsBlob extends RequirementsBlob {
    public XmlEntitlementsBlob(NSDictionary nsDictionary) {
        this(nsDictionary.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
    }

    public XmlEntitlementsBlob(byte[] entitlements) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(entitlements.length + 8);
        DataOutput os = new DataOutputStream(bos);
        try {
            os.writeInt(-86085263);
            os.writeInt(entitlements.length + 8);
            os.write(entitlements);
        } catch (IOException e) {
            // A ByteArrayOutputStream does not throw, so this catch is never reached in practice.
            e.printStackTrace();
        }
        this.data = bos.toByteArray();
    }
}
