/*
 * Labels the entries of a string-to-string map that is edited through MapCustomizer, where each
 * key appears at most once: the singular and plural item names and the key label.
 */
package com.install4j.runtime.beans.propertycustomizers;

import com.install4j.runtime.beans.propertycustomizers.map.MapCustomizer;

/**
 * Edits the JDBC properties of a bean.
 */
public class JdbcPropertiesCustomizer extends MapCustomizer {
    @Override
    protected String getItemName() {
        return "JDBC property";
    }

    @Override
    protected String getItemNamePlural() {
        return "JDBC properties";
    }

    @Override
    protected String getKeyName() {
        return "Property name";
    }
}
