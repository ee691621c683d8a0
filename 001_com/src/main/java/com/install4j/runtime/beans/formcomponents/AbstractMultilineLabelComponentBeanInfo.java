/*
 * Describes label-style form components whose label text is required by default. It registers the
 * shared label properties and checks the label text during validation. Subclasses can override
 * isLabelTextRequired to make the label text optional.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.welneria.internal.annotations.UserVisible;

@BeanInfo
public class AbstractMultilineLabelComponentBeanInfo extends AbstractLabelComponentBeanInfo implements BeanValidator {

    public AbstractMultilineLabelComponentBeanInfo(String name, @UserVisible String description, String pageKey, Integer version, Class<? extends AbstractLabelComponent> beanClass) {
        super(name, description, pageKey, version, beanClass);
    }

    /**
     * Registers the label properties with an empty prefix and a null argument, and uses
     * labelWidgetStyleId and labelWidgetStyle as the widget style property names.
     */
    protected void addCommonProperties() {
        addLabelProperties("", null, "labelWidgetStyleId", "labelWidgetStyle", true);
    }

    /**
     * Runs the inherited checks first, then rejects an empty labelText unless isLabelTextRequired
     * says the text may be left out.
     */
    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        if (isLabelTextRequired(bean)) {
            checkNotEmpty("labelText", bean);
        }
    }

    /**
     * This is the hook subclasses override; returning false skips the labelText check in
     * validateBean for the given bean.
     */
    protected boolean isLabelTextRequired(Bean bean) {
        return true;
    }

    /**
     * Sets the category on the same descriptor and returns it, so the call can wrap
     * Install4JPropertyDescriptor.create inline.
     */
    protected Install4JPropertyDescriptor categoryLabel(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Label");
        return descriptor;
    }
}
