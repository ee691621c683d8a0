/*
 * Catalog key whose key id is given directly by the caller instead of being derived from a parent
 * folder.
 */
package com.install4j.a.c.b.catalog;

public class IdKey extends CatalogKey {

    private final int keyId;

    public IdKey(int keyId, String nodeName) {
        super(nodeName);
        this.keyId = keyId;
    }

    @Override
    public int getKeyId() {
        return keyId;
    }
}
