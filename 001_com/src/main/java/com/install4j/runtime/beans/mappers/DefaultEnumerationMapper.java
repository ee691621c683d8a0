package com.install4j.runtime.beans.mappers;

import com.install4j.api.beaninfo.EnumerationMapEntry;
import com.install4j.api.beaninfo.EnumerationMapper;

/**
 * Offers the constants of an enum class as choices, named by their toString.
 */
public class DefaultEnumerationMapper implements EnumerationMapper {
    private final Class<?> enumerationClass;
    private final String context;

    public DefaultEnumerationMapper(Class<?> enumerationClass, String context) {
        this.enumerationClass = enumerationClass;
        this.context = context;
    }

    @Override
    public Class getEnumerationClass() {
        return enumerationClass;
    }

    @Override
    public EnumerationMapEntry[] getEnumerationMapEntries() {
        // a class that is not an enum has no constants to offer
        Object[] constants = enumerationClass.isEnum() ? enumerationClass.getEnumConstants() : new Object[0];
        EnumerationMapEntry[] entries = new EnumerationMapEntry[constants.length];
        for (int i = 0; i < constants.length; i++) {
            entries[i] = new EnumerationMapEntry(constants[i].toString(), constants[i]);
        }
        return entries;
    }

    @Override
    public String getContext() {
        return context;
    }
}
