/*
 * Converts a String-to-String map to and from one line of text, using the same "; " and "=" format
 * as the list converter. toString walks the map's entries in the map's own iteration order, and
 * fromString builds a LinkedHashMap, so parsed entries keep the order they had in the text. The
 * context and customizer class are fixed at construction.
 */
package com.install4j.runtime.beans.mappers;

import com.install4j.runtime.beans.propertycustomizers.map.MapCustomizer;
import com.welneria.internal.util.TextUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapPropertyConverter extends AbstractKeyValuePropertyConverter {
    private String context;
    private Class<? extends MapCustomizer> dialogCustomizer;

    public MapPropertyConverter(String context, Class<? extends MapCustomizer> dialogCustomizer) {
        this.context = context;
        this.dialogCustomizer = dialogCustomizer;
    }

    @Override
    public Class getPropertyClass() {
        return Map.class;
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public String toString(Object value) {
        StringBuilder sb = new StringBuilder();
        // The value is cast without a check, so any non-null value must be a Map with String keys
        // and values; null gives an empty string.
        Map<String, String> keyValuePairs = (Map<String, String>) value;
        if (keyValuePairs != null) {
            for (Map.Entry<String, String> kvp : keyValuePairs.entrySet()) {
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
        // A LinkedHashMap keeps text order; with a repeated key the later value wins at the first
        // key's place, so "a=1; b=2; a=3" gives {a=3, b=2}.
        Map<String, String> keyValuePairs = new LinkedHashMap<>();
        for (String pair : pairs) {
            String[] parts = pair.split("=", 2);
            // Splits at the first "=" only, so "k=x=y" maps k to "x=y" and a bare "k" maps k to
            // "".
            keyValuePairs.put(parts[0], parts.length == 2 ? parts[1] : "");
        }
        return keyValuePairs;
    }

    @Override
    public Class getPropertyCustomizerClass() {
        return dialogCustomizer;
    }
}
