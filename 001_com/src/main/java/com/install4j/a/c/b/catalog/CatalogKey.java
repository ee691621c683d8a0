/*
 * Builds the key of an HFS+ catalog B-tree record, which is a key id followed by a node name. The
 * name is NFD-normalized and may be at most 255 characters. The key writes a 2-byte length, the
 * 4-byte key id and the encoded name, and getSize and write cover only those bytes. Subclasses
 * call super.write first and then append their record fields. Keys sort by key id first and then
 * by StringOrder on the name.
 */
package com.install4j.a.c.b.catalog;

import com.install4j.stream.dmg.hfs.HfsUtil;
import com.install4j.stream.dmg.hfs.StringOrder;
import com.install4j.a.c.b.index.entry.Entry;

import java.io.DataOutput;
import java.io.IOException;
import java.text.Normalizer;

import org.jetbrains.annotations.NotNull;

public abstract class CatalogKey implements Entry {

    private final String nodeName;

    protected CatalogKey(String nodeName) {
        // The limit is checked after NFD normalization, because decomposition can make the stored
        // name longer than the given one.
        this.nodeName = Normalizer.normalize(nodeName, Normalizer.Form.NFD);
        // A name longer than 255 after normalization is rejected here, so no oversized key is ever
        // built.
        if (this.nodeName.length() > 255) {
            throw new IllegalArgumentException("exceeded maximum node name length 255 < " + this.nodeName.length() + ": " + this.nodeName);
        }
    }

    public abstract int getKeyId();

    @Override
    public int getBodyLength() {
        // Body length is the name's encoded length plus 4 for the key id plus 2 for the leading
        // length field.
        return HfsUtil.stringByteLength(nodeName) + 4 + 2;
    }

    @Override
    public void writeBody(DataOutput out) throws IOException {
        // The length field does not count its own 2 bytes, so it is the body length minus 2.
        out.writeShort(getBodyLength() - 2);
        out.writeInt(getKeyId());
        HfsUtil.writeUnicodeString(out, nodeName);
    }

    @Override
    public int getSize() {
        return getBodyLength();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        writeBody(out);
    }

    @Override
    public String toString() {
        return "CatalogKey{" + "keyId=" + getKeyId() +
                "; nodeName='" + nodeName + '\'' +
                '}';
    }

    public String getNodeName() {
        return nodeName;
    }

    @Override
    public int compareTo(@NotNull Entry o) {
        // This cast assumes every entry compared with a key is also a CatalogKey; any other Entry
        // type throws ClassCastException.
        CatalogKey otherKey = (CatalogKey) o;

        // Smaller key ids sort first; for example, ids 2 and 5 give -3. Names are compared only
        // when the ids are equal.
        int result = getKeyId() - otherKey.getKeyId();
        if (result == 0) {
            return StringOrder.compare(nodeName, otherKey.nodeName);
        } else {
            return result;
        }
    }

}
