/*
 * Abstract base for form components that carry a leading label. Both constructors delegate to the
 * label-with-icon base and then call init. init always registers a help-text descriptor in the
 * "Help" category, and adds a request-focus descriptor in the user input category only when
 * isFocusable returns true. Because init runs inside the constructor, isFocusable is evaluated
 * before subclass field initializers have run. The overrides in the spinner and text bases
 * therefore return the constant true.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.welneria.internal.annotations.Description;

public abstract class LeadingLabelComponentBeanInfo extends AbstractLabelWithIconComponentBeanInfo {

    private static final String PROPERTY_HELP_TEXT = "helpText";
    private static final String PROPERTY_REQUEST_FOCUS = "requestFocus";

    protected LeadingLabelComponentBeanInfo(String displayName, @Description String shortDescription, String category, Integer id, Class<? extends LeadingLabelComponent> beanClass) {
        super(displayName, shortDescription, category, id, beanClass);
        init();
    }

    protected LeadingLabelComponentBeanInfo(String displayName, @Description String shortDescription, String category, Integer id, Class<? extends LeadingLabelComponent> beanClass, Class iconHolderClass) {
        super(displayName, shortDescription, category, id, beanClass, iconHolderClass);
        init();
    }

    private void init() {
        // The description allows plain text or HTML, and "html" is passed as the final create
        // argument for this property.
        addPropertyDescriptor(categoryHelp(Install4JPropertyDescriptor.create(PROPERTY_HELP_TEXT,
                getBeanClass(),
                "Help text",
                "If a text is entered into this property, a tooltip label with a help icon will be created on the " +
                        "right side of the form component that will display the help text when the user hovers " +
                        "with the mouse above the icon. The text can be plain text or HTML. For multi-line labels, use HTML like this: " +
                        "<tt>&lt;html&gt;This is line one&lt;br&gt;This is line two&lt;/tt&gt;&lt;/html&gt;.</tt>", "html")));
        // Decided once at construction time, so changing isFocusable later has no effect on an
        // existing bean info.
        if (isFocusable()) {
            // The explicit sort key of 10000 is set only on this descriptor. If several components
            // in one form select this property, the described result is undefined.
            addPropertyDescriptor(FormComponentUtil.categoryUserInput(Install4JPropertyDescriptor.create(
                    PROPERTY_REQUEST_FOCUS,
                    getBeanClass(),
                    "Request focus",
                    "If selected, the form component will request the focus after the form is activated. If you have multiple form components in a single form that have this property selected, the result is undefined."
            ).setSortKey(10000)));
        }
    }

    /**
     * Mutates and returns the same descriptor so it can wrap a create call inline, as init does.
     */
    protected Install4JPropertyDescriptor categoryHelp(Install4JPropertyDescriptor descriptor) {
        descriptor.setPropertyCategory("Help");
        return descriptor;
    }

}
