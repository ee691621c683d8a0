/*
 * Fixes the XML names for a collection of variables: the collection is written as "variables" and
 * each child as "variable", the same name Variable registers.
 */
package com.install4j.config.variables;

import com.melmedor.config.ConfigContext;
import com.melmedor.config.collections.ConfigCollection;

public abstract class VariableCollection<C extends Variable> extends ConfigCollection<C> {
    private static final String VARIABLES = "variables";

    public VariableCollection(ConfigContext parentNode) {
        super(parentNode);
    }

    @Override
    protected String getElementName() {
        return VARIABLES;
    }

    @Override
    protected String getChildElementName() {
        return Variable.VARIABLE_ELEMENT;
    }
}
