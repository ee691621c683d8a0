/*
 * Abstract base for spinner form components. After the leading-label setup, the constructor adds a
 * value-changed script descriptor and a variable descriptor typed by the subclass. It then adds
 * the text component style properties under a "Spinner" category, minus one excluded property.
 * isFocusable returns true, so the inherited init also adds the request-focus property.
 * validateBean runs the inherited checks and then validates the variable setting.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Description;

public abstract class SpinnerComponentBeanInfo extends LeadingLabelComponentBeanInfo implements BeanValidator {

    private static final String PROPERTY_VALUE_CHANGED_SCRIPT = "valueChangedScript";

    private static final String SPINNER_CATEGORY = "Spinner";

    protected SpinnerComponentBeanInfo(String displayName, @Description String shortDescription, String category, Integer id, Class<? extends SpinnerComponent> beanClass) {
        super(displayName, shortDescription, category, id, beanClass);
        // The script returns void and receives the new value as Object, so its signature is the
        // same for every spinner subclass.
        addPropertyDescriptor(FormComponentUtil.categoryUserInput(ScriptPropertyDescriptor.create(
                PROPERTY_VALUE_CHANGED_SCRIPT,
                getBeanClass(),
                "Value change script",
                "A script that is executed when the value is changed by the user. This script is only required for " +
                        "advanced customizations of the form screen. The return type is <tt>void</tt>.",
                void.class,
                new ScriptParameter[]{
                        new ScriptParameter("formEnvironment", FormEnvironment.class),
                        new ScriptParameter("value", Object.class)
                }
        )));
        // getVariableValueClass is abstract and called during construction. Implementations must
        // not depend on their own instance fields, which are not yet initialized.
        FormComponentUtil.addVariableDescriptor(this, getVariableValueClass());
        // Reuses the text field's style name constant, so spinners share the text component style.
        // The filter removes style properties that do not apply here.
        BeanInfoUtil.addWidgetStyleProperties(this,
                TextfieldComponentBeanInfo.TEXT_FIELD_STYLE_NAME, SPINNER_CATEGORY,
                this::filterPropertyName);
    }

    /**
     * Returns false only for "nonEditableBackgroundColor", which drops that single style property;
     * every other name is kept.
     */
    private boolean filterPropertyName(String propertyName) {
        return !propertyName.equals("nonEditableBackgroundColor");
    }

    protected abstract Class getVariableValueClass();

    /**
     * Mutates and returns the same descriptor for inline use, placing it in the "Spinner"
     * category.
     */
    protected Install4JPropertyDescriptor categorySpinner(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory(SPINNER_CATEGORY);
        return descriptor;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        FormComponentUtil.validateVariable(bean, this);
    }
}
