/*
 * Adapts a PropertyConverter to JIDE's ObjectConverter by forwarding both conversions and ignoring
 * the converter context.
 */
package com.install4j.propertyeditor;

import com.install4j.api.beaninfo.PropertyConverter;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

public class PropertyConverterAdapter implements ObjectConverter {

    private PropertyConverter converter;

    public PropertyConverterAdapter(PropertyConverter converter) {
        this.converter = converter;
    }
    
    @Override
    public String toString(Object object, ConverterContext context) {
        return converter.toString(object);
    }

    @Override
    public boolean supportToString(Object object, ConverterContext context) {
        // To-string conversion is reported as supported for every object.
        return true;
    }

    @Override
    public Object fromString(String string, ConverterContext context) {
        return converter.fromString(string);
    }

    @Override
    public boolean supportFromString(String s, ConverterContext context) {
        // From-string support is the wrapped converter's answer, whatever the string is.
        return converter.supportsFromString();
    }
}
