/*
 * Converts a list of key/value pairs to and from one line of text, where pairs are joined by "; "
 * and each pair is split at its first "=". toString writes each pair in list order through
 * appendKeyValuePair, and fromString rebuilds a new list that keeps duplicates and order. The
 * context and the customizer class given to the constructor are returned as they are, and the
 * customizer is the dialog used to edit the list.
 */
package com.install4j.runtime.beans.mappers;

import com.install4j.runtime.beans.KeyValuePair;
import com.install4j.runtime.beans.propertycustomizers.map.KeyValuePairsListCustomizer;
import com.welneria.internal.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class KeyValuePairsListPropertyConverter extends AbstractKeyValuePropertyConverter {
    private String context;
    private Class<? extends KeyValuePairsListCustomizer> dialogCustomizer;

    public KeyValuePairsListPropertyConverter(String context, Class<? extends KeyValuePairsListCustomizer> dialogCustomizer) {
        this.context = context;
        this.dialogCustomizer = dialogCustomizer;
    }

    @Override
    public Class getPropertyClass() {
        return List.class;
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public String toString(Object value) {
        StringBuilder sb = new StringBuilder();
        // The value is cast without a check, so any non-null value must be a List of KeyValuePair;
        // a null value gives an empty string.
        List<KeyValuePair> keyValuePairs = (List<KeyValuePair>) value;
        if (keyValuePairs != null) {
            for (KeyValuePair kvp : keyValuePairs) {
                // The separator goes only between pairs, so a list with one pair gives no leading
                // or trailing "; ".
                if (!sb.isEmpty()) {
                    sb.append("; ");
                }
                appendKeyValuePair(sb, kvp.getKey(), kvp.getValue());
            }
        }
        return sb.toString();
    }

    @Override
    public boolean supportsFromString() {
        return false;
    }

    @Override
    public Object fromString(String s) {
        List<String> pairs = new ArrayList<>();
        TextUtil.splitToList(pairs, s, "; ");
        List<KeyValuePair> keyValuePairs = new ArrayList<>();
        for (String pair : pairs) {
            // The limit of 2 splits only at the first "=": "a=b=c" gives key "a" and value "b=c",
            // and "a" with no "=" gives key "a" and value "".
            String[] parts = pair.split("=", 2);
            keyValuePairs.add(new KeyValuePair(parts[0], parts.length == 2 ? parts[1] : ""));
        }
        return keyValuePairs;
    }

    @Override
    public Class getPropertyCustomizerClass() {
        return dialogCustomizer;
    }
}
