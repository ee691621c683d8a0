/*
 * Catalog key that also carries a record type and an entry id, which subclasses supply; toString
 * reports both alongside the key id and name.
 */
package com.install4j.a.c.b.catalog;

public abstract class CatalogRecord extends CatalogKey {

    public abstract RecordType getRecordType();

    public abstract int getEntryId();

    protected CatalogRecord(String nodeName) {
        super(nodeName);
    }

    @Override
    public String toString() {
        return "CatalogRecord{" +
                "keyId=" + getKeyId() +
                "; nodeName='" + getNodeName() + '\'' +
                "; recordType='" + getRecordType() +
                "; entryId='" + getEntryId() +
                '}';
    }
}
