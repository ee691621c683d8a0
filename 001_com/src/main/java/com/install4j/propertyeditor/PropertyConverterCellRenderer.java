/*
 * Renders cells using the text produced by a PropertyConverter, applied through
 * PropertyConverterAdapter under the default converter context.
 */
package com.install4j.propertyeditor;

import com.install4j.api.beaninfo.PropertyConverter;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.StyledLabelBuilder;

public class PropertyConverterCellRenderer extends StyledValueRenderer {

    public PropertyConverterCellRenderer(PropertyConverter converter) {
        super(ConverterContext.DEFAULT_CONTEXT);

        setConverter(new PropertyConverterAdapter(converter));
    }

    @Override
    protected void appendValue(Object value, StyledLabelBuilder builder) {
    }
}
