/*
 * Describes the single-label form component. Each call to addLabelProperties first adds the
 * inherited label properties and then appends an "Add empty leading label" checkbox in the label
 * category. validateBean runs the inherited checks and then rejects a label whose text and icon
 * are both empty.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class LabelComponentBeanInfo extends AbstractLabelWithIconComponentBeanInfo implements BeanValidator {

    private static final String PROPERTY_EMPTY_LEADING_LABEL = "emptyLeadingLabel";

    private static final Class<LabelComponent> BEAN_CLASS = LabelComponent.class;

    public LabelComponentBeanInfo() {
        super("Label", "A single label. It is left-aligned with leading labels from other form components and extends beyond other leading labels.", "Labels and spacers", null, BEAN_CLASS);
    }

    @Override
    protected void addLabelProperties(String labelCategoryPrefix, String textProperty, String iconFileProperty, String widgetStyleIdProperty, String widgetStyleProperty) {
        super.addLabelProperties(labelCategoryPrefix, textProperty, iconFileProperty, widgetStyleIdProperty, widgetStyleProperty);
        // Added after the super call, so this descriptor is registered after the inherited label
        // descriptors. It is appended again on every call to this method.
        addPropertyDescriptor(categoryLabel(Install4JPropertyDescriptor.create(
                PROPERTY_EMPTY_LEADING_LABEL,
                getBeanClass(),
                "Add empty leading label",
                "If selected, the label will not be aligned at the very left, but it will start after the leading labels of other form components in the same vertical group."
        ), null));
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        // Uses the literal names "labelText" and "labelIconFile" rather than constants. A bean
        // with an icon file but no text passes, and "labelText" is reported as the failing
        // property.
        if (isEmpty("labelText", bean) && isEmpty("labelIconFile", bean))
            throw new BeanValidationException("Text and icon cannot both be empty.", "labelText");
    }
}
