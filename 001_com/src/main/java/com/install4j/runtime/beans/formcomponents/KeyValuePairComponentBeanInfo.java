/*
 * Describes the key/value label-pair form component to the bean framework. The constructor passes
 * the display name, description and "Labels and spacers" category to the leading-label base. It
 * then registers a second set of label properties, under the "Value" prefix, for the value label.
 * The key label's prefix is overridden to "Key". Validation runs the inherited checks first and
 * then requires the value label to have text or an icon.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class KeyValuePairComponentBeanInfo extends LeadingLabelComponentBeanInfo implements BeanValidator {

    private static final String PROPERTY_VALUE_LABEL_TEXT = "valueLabelText";
    private static final String PROPERTY_VALUE_LABEL_ICON_FILE = "valueLabelIconFile";

    private static final String PROPERTY_VALUE_LABEL_WIDGET_STYLE_ID = "valueLabelWidgetStyleId";
    private static final String PROPERTY_VALUE_LABEL_WIDGET_STYLE = "valueLabelWidgetStyle";

    private static final Class<KeyValuePairComponent> BEAN_CLASS = KeyValuePairComponent.class;

    public KeyValuePairComponentBeanInfo() {
        super("Key value pair label", "A pair of labels. The first ('key') label aligns with other leading labels on the form, the second ('value') label consumes the remaining horizontal space,", "Labels and spacers", null, BEAN_CLASS);
        // Property names for the second label are passed explicitly, so they stay separate from
        // the inherited key-label properties.
        addLabelProperties("Value", PROPERTY_VALUE_LABEL_TEXT, PROPERTY_VALUE_LABEL_ICON_FILE, PROPERTY_VALUE_LABEL_WIDGET_STYLE_ID, PROPERTY_VALUE_LABEL_WIDGET_STYLE);
    }

    @Override
    protected String getLabelCategoryPrefix() {
        return "Key";
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        // Fails only when both are empty. Empty text with an icon file set passes. The exception
        // points at the value text property.
        if (isEmpty(PROPERTY_VALUE_LABEL_TEXT, bean) && isEmpty(PROPERTY_VALUE_LABEL_ICON_FILE, bean)) {
            throw new BeanValidationException("Text and icon cannot both be empty.", PROPERTY_VALUE_LABEL_TEXT);
        }
    }
}
