/*
 * Bridges a List of KeyValuePair to the pair editor: getKeyValuePairs keeps the incoming list and
 * hands out a copy to edit, and saveKeyValuePairs writes the edited pairs back into that same
 * list.
 */
package com.install4j.runtime.beans.propertycustomizers.map;

import com.install4j.runtime.beans.KeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a list of key-value pairs in place; keys may repeat.
 */
public class KeyValuePairsListCustomizer extends AbstractMapCustomizer {
    private List<KeyValuePair> keyValuePairs;

    @Override
    public boolean isDuplicateKeysAllowed() {
        return true;
    }

    @Override
    protected List<KeyValuePair> getKeyValuePairs(Object value) {
        // Unchecked cast; saveKeyValuePairs depends on this field, so getKeyValuePairs must run
        // before it.
        keyValuePairs = (List<KeyValuePair>)value;
        return new ArrayList<>(keyValuePairs);
    }

    @Override
    protected void saveKeyValuePairs(List<KeyValuePair> pairs) {
        // The caller's list object is refilled rather than replaced, so holders of the list see
        // the edited pairs, duplicates and order included.
        keyValuePairs.clear();
        keyValuePairs.addAll(pairs);
    }
}
