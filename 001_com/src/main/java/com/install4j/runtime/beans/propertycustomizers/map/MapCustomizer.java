/*
 * Bridges a Map<String, String> to the pair editor: getKeyValuePairs keeps the map and returns a
 * new list with one pair per entry, and saveKeyValuePairs clears that same map and refills it from
 * the edited pairs.
 */
package com.install4j.runtime.beans.propertycustomizers.map;

import com.install4j.runtime.beans.KeyValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Edits a map of strings in place; keys are unique.
 */
public class MapCustomizer extends AbstractMapCustomizer {
    private Map<String, String> map;

    @Override
    public boolean isDuplicateKeysAllowed() {
        return false;
    }

    @Override
    protected List<KeyValuePair> getKeyValuePairs(Object value) {
        map = (Map<String, String>)value;
        List<KeyValuePair> keyValuePairs = new ArrayList<>();
        // Pairs follow the map's own iteration order.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            keyValuePairs.add(new KeyValuePair(entry.getKey(), entry.getValue()));
        }
        return keyValuePairs;
    }

    @Override
    protected void saveKeyValuePairs(List<KeyValuePair> keyValuePairs) {
        // The map must have been stored by an earlier getKeyValuePairs call.
        map.clear();
        for (KeyValuePair keyValuePair : keyValuePairs) {
            // put overwrites an existing key, so if two pairs share a key the later one in the
            // list wins.
            map.put(keyValuePair.getKey(), keyValuePair.getValue());
        }
    }
}
