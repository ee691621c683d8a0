package com.install4j.propertyeditor;

import com.install4j.beans.propertypanel.BeanPanel;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.swing.StyledLabelBuilder;

/**
 * Renders an action list property as the number of its actions.
 */
public class ActionListPropertyEditor extends StyledValueRenderer {

    public ActionListPropertyEditor(BeanPanel<?> panel) {
        super(ConverterContext.DEFAULT_CONTEXT);
        setConverter(new ActionListConverter(panel));
    }

    @Override
    protected void appendValue(Object value, StyledLabelBuilder builder) {
    }
}
