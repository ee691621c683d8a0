/*
 * Shows a property name through PropertyNameConverter, in a converter context named by its
 * CONTEXT_NAME.
 */
package com.install4j.ui.properties;

import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.propertyeditor.StyledValueRenderer;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.StyledLabelBuilder;

public class PropertyLabelRenderer extends StyledValueRenderer {

    public PropertyLabelRenderer(BeanPanel beanPanel) {
        super(new ConverterContext(PropertyNameConverter.CONTEXT_NAME));

        setConverter(new PropertyNameConverter(beanPanel));
    }

    /**
     * The empty body means this renderer appends no text of its own for the value.
     */
    @Override
    protected void appendValue(Object value, StyledLabelBuilder slb) {
    }

}
