/*
 * Contract for a value that can be compared with its default: implementers supply the current and
 * default values, and hasDefaultValue decides whether they still match.
 */
package com.install4j.beans.propertypanel;

import com.install4j.api.beans.ScriptProperty;
import com.install4j.config.beans.BeanConfig;

import java.util.Objects;

public interface DefaultableValue {

    Object getDefaultValue();

    Object getValue();

    default boolean hasDefaultValue() {
        Object v1 = getValue();
        Object v2 = getDefaultValue();
        // A script value with no default is compared against an empty script, ScriptProperty(""),
        // instead of null.
        if (v1 instanceof ScriptProperty && v2 == null) {
            v2 = new ScriptProperty("");
        }
        // Two nulls match; otherwise BeanConfig.hasOwnEquals(v1) must also hold before
        // Objects.equals decides.
        return (v1 == null && v2 == null) || (BeanConfig.hasOwnEquals(v1) && Objects.equals(v1, v2));
    }
}
