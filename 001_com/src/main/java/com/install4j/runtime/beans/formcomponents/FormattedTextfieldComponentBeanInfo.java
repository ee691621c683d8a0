/*
 * Adds the formatted text field layer on top of the plain text field bean info. It changes the
 * input verifier parameters to include a validity flag, groups format settings under a "Format"
 * category, and offers an optional allow-invalid-input property that subclasses register when
 * needed.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.formcomponents.FormEnvironment;
import com.welneria.internal.annotations.UserVisible;

public abstract class FormattedTextfieldComponentBeanInfo extends TextfieldComponentBeanInfo {
    private static final String PROPERTY_ALLOWS_INVALID = "allowsInvalid";

    /**
     * Protected, so only subclasses can build it with their concrete formatted text field class.
     */
    protected FormattedTextfieldComponentBeanInfo(String name, @UserVisible String description, Integer version, Class<? extends FormattedTextfieldComponent> beanClass) {
        super(name, description, version, beanClass);
    }

    @Override
    protected ScriptParameter[] createInputVerifierScriptParameters() {
        return new ScriptParameter[] {
                new ScriptParameter("formEnvironment", FormEnvironment.class),
                new ScriptParameter("validInput", boolean.class),
                new ScriptParameter("text", String.class)};
    }

    /**
     * Sets the category on the same descriptor and returns it for inline wrapping.
     */
    protected Install4JPropertyDescriptor categoryFormat(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Format");
        return descriptor;
    }

    /**
     * The description inserts the lowercased text category name; for example, a category of "Text
     * field" becomes "When the text field loses focus".
     */
    protected void addAllowsInvalidProperty() {
        addPropertyDescriptor(categoryFormat(Install4JPropertyDescriptor.create(PROPERTY_ALLOWS_INVALID, getBeanClass(), "Allow invalid input",
                "If set, invalid input will be allowed during editing. When the " + getTextCategory().toLowerCase() + " loses focus, invalid input will not be accepted, so the final value is guaranteed to be valid in any case.")));
    }
}
