/*
 * Describes the editable properties of a multi-line text area. The constructor registers the
 * column width, the row count, the fill-vertical switch and the label-font switch, all in the text
 * category. Validation adds a row-count check on top of the inherited text checks. Subclasses
 * supply the concrete bean class.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.welneria.internal.annotations.UserVisible;

public abstract class AbstractTextAreaComponentBeanInfo extends TextComponentBeanInfo {
    /**
     * These constants are the bean property names, so they must match the property names of the
     * bean class passed in.
     */
    private static final String PROPERTY_COLUMNS = "columns";
    private static final String PROPERTY_USE_LABEL_FONT = "useLabelFont";

    public AbstractTextAreaComponentBeanInfo(String name, @UserVisible String description, Class<? extends AbstractTextAreaComponent> beanClass) {
        // Passes a null version to the superclass.
        super(name, description, null, beanClass);
        addPropertyDescriptor(categoryText(Install4JPropertyDescriptor.create(PROPERTY_COLUMNS, getBeanClass(), "Text area columns",
                "The width of the text area, expressed as a multiple of the width of the character 'm'. If zero, the text area will fill the entire horizontal space.")));
        // Registers the rows property, which validateBean later reads back; without this
        // registration validateRows would have no descriptor to look up.
        FormComponentUtil.addRowsProperty(this, getTextCategory());
        FormComponentUtil.addFillVerticalDescriptor(this, getTextCategory());

        addPropertyDescriptor(categoryText(Install4JPropertyDescriptor.create(PROPERTY_USE_LABEL_FONT, getBeanClass(), "Use label font",
                "If selected, the " + "default label font is used and other font settings are ignored.")));
    }

    /**
     * Returns the context name used for the initial text property, marking it as multi-line text.
     */
    @Override
    protected String getInitialTextContext() {
        return "multiline";
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // After the inherited checks, rejects a bean whose rows value is zero or negative; for
        // example, rows = 0 fails and rows = 1 passes.
        super.validateBean(bean);
        FormComponentUtil.validateRows(bean, this);
    }
}
