/*
 * Converts an action list value to display text by counting the action configs in the edited
 * bean's child container whose id matches the list. Text can't be converted back, so the property
 * is shown but not parsed.
 */
package com.install4j.propertyeditor;

import com.install4j.api.beans.ActionList;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.config.beans.ActionItemContainer;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

/**
 * Shows an action list property as the number of its actions, which the edited bean keeps in the
 * container with the list's id.
 */
public class ActionListConverter implements ObjectConverter {
    private final BeanPanel<?> panel;

    public ActionListConverter(BeanPanel<?> panel) {
        this.panel = panel;
    }

    @Override
    public String toString(Object value, ConverterContext context) {
        // Without an action list or a bean being edited there is nothing to count, so the cell is
        // blank.
        if (!(value instanceof ActionList) || panel.getBean() == null) {
            return "";
        }
        ActionItemContainer container = panel.getBean().getChildBeans().findContainer(((ActionList) value).getId());
        // A missing container counts as no actions; e.g. 3 configs give "3 actions", 1 gives the
        // singular.
        int count = container == null ? 0 : container.getBeanConfigs().size();
        return count == 0 ? "No actions" : count == 1 ? "1 action" : count + " actions";
    }

    @Override
    public boolean supportToString(Object value, ConverterContext context) {
        return true;
    }

    @Override
    public Object fromString(String text, ConverterContext context) {
        return null;
    }

    @Override
    public boolean supportFromString(String text, ConverterContext context) {
        return false;
    }
}
