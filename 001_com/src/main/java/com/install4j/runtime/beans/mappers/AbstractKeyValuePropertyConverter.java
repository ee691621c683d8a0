package com.install4j.runtime.beans.mappers;

import com.install4j.api.beaninfo.PropertyConverter;

/**
 * Base of the converters that show key-value collections as "key=value" pairs.
 */
public abstract class AbstractKeyValuePropertyConverter implements PropertyConverter {

    protected void appendKeyValuePair(StringBuilder sb, String key, String value) {
        sb.append(key).append('=').append(value == null ? "" : value);
    }
}
