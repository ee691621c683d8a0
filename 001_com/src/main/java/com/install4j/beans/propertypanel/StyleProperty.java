/*
 * Abstract JIDE grid Property whose value lives outside the property. The final getValue and
 * setValue route through the subclass's getCurrentValue and setCurrentValue, and the class passed
 * at construction both sets the grid type and checks incoming values. Each instance also carries a
 * sort order and an optional VisibilityDiscriminator, and configureContexts attaches named editor
 * and converter contexts.
 */
package com.install4j.beans.propertypanel;

import com.install4j.api.beaninfo.VisibilityDiscriminator;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;

public abstract class StyleProperty<T> extends Property implements DefaultableValue {

    private Integer sortOrder;

    private VisibilityDiscriminator visibilityDiscriminator;

    private Class<T> valueClass;

    protected StyleProperty(String name, Class<T> valueClass, Integer sortOrder) {
        super(name);
        this.valueClass = valueClass;
        this.sortOrder = sortOrder;
        setType(valueClass);
    }

    public StyleProperty(String name, Class<T> valueClass) {
        this(name, valueClass, 0);
    }


    public abstract T getDefaultValue();


    public abstract T getCurrentValue();

    public abstract void setCurrentValue(T currentValue);

    @Override
    public final Object getValue() {
        return getCurrentValue();
    }


    @Override
    public final void setValue(Object object) {
        // Class.cast throws ClassCastException for a value of the wrong type; null passes through
        // to setCurrentValue.
        T value = valueClass.cast(object);
        setCurrentValue(value);
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    @Override
    public boolean hasValue() {
        return false;
    }

    public VisibilityDiscriminator getVisibilityDiscriminator() {
        return visibilityDiscriminator;
    }

    public void setVisibilityDiscriminator(VisibilityDiscriminator visibilityDiscriminator) {
        this.visibilityDiscriminator = visibilityDiscriminator;
    }

    public void configureContexts(String contextName) {
        setEditorContext(new EditorContext(contextName));
        // String arrays get only the editor context; their converter context is left as it was.
        if (getType() != String[].class) {
            setConverterContext(new ConverterContext(contextName));
        }
    }

}
