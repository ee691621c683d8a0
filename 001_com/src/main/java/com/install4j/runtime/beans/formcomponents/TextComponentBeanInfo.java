/*
 * Abstract base for text-input form components, all placed in the "Text fields" category. After
 * the leading-label setup, the constructor adds variable, key validator, key listener and input
 * verifier descriptors. When hasInitialText allows it, the constructor also adds initial-text and
 * prevent-empty descriptors in the subclass's text category. Subclasses adjust this through
 * overridable hooks, most of which run during construction, before subclass fields are set.
 * validateBean adds variable validation unless isVariableRequired turns it off.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.welneria.internal.annotations.Description;

public abstract class TextComponentBeanInfo extends LeadingLabelComponentBeanInfo implements BeanValidator {

    private static final String PROPERTY_INITIAL_TEXT = "initialText";

    private static final String PROPERTY_CHECK_IF_EMPTY = "checkIfEmpty";

    public TextComponentBeanInfo(String displayName, @Description String shortDescription, Integer id, Class<? extends TextComponent> beanClass) {
        super(displayName, shortDescription, "Text fields", id, beanClass);
        FormComponentUtil.addVariableDescriptor(this, getVariableValueClass());
        FormComponentUtil.addKeyValidatorDescriptor(this);
        FormComponentUtil.addKeyListenerDescriptor(this);
        // The lowercased text category labels the verifier. For TextfieldComponentBeanInfo, "Text
        // field" becomes "text field". The default script parameters are formEnvironment and the
        // text as a String.
        FormComponentUtil.addInputVerifierDescriptor(this, getTextCategory().toLowerCase(), createInputVerifierScriptParameters());
        // Returning false from hasInitialText omits both the initial-text and the prevent-empty
        // descriptors together.
        if (hasInitialText()) {
            addPropertyDescriptor(categoryText(Install4JPropertyDescriptor.create(
                    PROPERTY_INITIAL_TEXT,
                    getBeanClass(),
                    "Initial text",
                    "The initial text in the text field. The variable value takes precedence, so this value will only be used if the variable value is undefined. Can be empty.",
                    getInitialTextContext()
            )));
            // Uses the same context value as the initial-text property.
            addPropertyDescriptor(categoryText(Install4JPropertyDescriptor.create(
                    PROPERTY_CHECK_IF_EMPTY,
                    getBeanClass(),
                    "Prevent empty user input",
                    "If selected, empty user input is not accepted and a default error message is shown in that case. This is a quick validation option so that you do not have to validate user input in the validation script of the form screen, as it would be necessary for more complex validations.",
                    getInitialTextContext()
            )));
        }
    }

    /**
     * Defaults to null and is passed as the last create argument of both initial-text related
     * descriptors.
     */
    protected String getInitialTextContext() {
        return null;
    }

    protected ScriptParameter[] createInputVerifierScriptParameters() {
        return new ScriptParameter[]{
                new ScriptParameter("formEnvironment", FormEnvironment.class),
                new ScriptParameter("text", String.class)
        };
    }

    protected boolean hasInitialText() {
        return true;
    }

    /**
     * Defaults to String and is used for the variable descriptor at construction time.
     */
    protected Class getVariableValueClass() {
        return String.class;
    }

    protected abstract String getTextCategory();

    /**
     * Mutates and returns the same descriptor so it can wrap create calls inline, placing it in
     * the subclass's text category.
     */
    protected Install4JPropertyDescriptor categoryText(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory(getTextCategory());
        return descriptor;
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        // Inherited checks always run first. Variable validation is skipped only when a subclass
        // returns false from isVariableRequired.
        if (isVariableRequired())
            FormComponentUtil.validateVariable(bean, this);
    }

    protected boolean isVariableRequired() {
        return true;
    }
}
