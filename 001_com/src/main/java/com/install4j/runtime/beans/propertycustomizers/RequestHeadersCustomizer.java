/*
 * Labels the entries of a key-value pair list edited through KeyValuePairsListCustomizer, which
 * permits the same header name more than once: the singular and plural item names and the key
 * label.
 */
package com.install4j.runtime.beans.propertycustomizers;

import com.install4j.runtime.beans.propertycustomizers.map.KeyValuePairsListCustomizer;

/**
 * Edits the headers of a bean.
 */
public class RequestHeadersCustomizer extends KeyValuePairsListCustomizer {
    @Override
    protected String getItemName() {
        return "header";
    }

    @Override
    protected String getItemNamePlural() {
        return "headers";
    }

    @Override
    protected String getKeyName() {
        return "Header name";
    }
}
