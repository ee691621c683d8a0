/*
 * Declares the properties common to form-component groups: a visibility script in the
 * Initialization category, and insets and anchor in the Layout category. The content type is fixed
 * to FORM_COMPONENT. Subclasses add their own descriptors after this constructor runs and reuse
 * the two category helpers to file them.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.config.beans.ConfigType;
import com.welneria.internal.annotations.Localized;

public class FormComponentGroupBeanInfo extends GroupBeanInfo {
    /**
     * Public category names, so subclasses and other code file descriptors under the same labels.
     */
    public static final String CATEGORY_INITIALIZATION = "Initialization";
    public static final String CATEGORY_LAYOUT = "Layout";

    private static final String PROPERTY_VISIBILITY_SCRIPT = "visibilityScript";

    private static final String PROPERTY_INSETS = "insets";
    private static final String PROPERTY_ANCHOR = "anchor";

    public FormComponentGroupBeanInfo(String nameWithSpaces, @Localized String description, Class<? extends FormComponentGroup> beanClass) {
        super(nameWithSpaces, description, beanClass, ConfigType.FORM_COMPONENT);

        // The visibility script must return boolean and receives the form environment as a
        // parameter named "formEnvironment".
        addPropertyDescriptor(categoryInitialization(ScriptPropertyDescriptor.create(PROPERTY_VISIBILITY_SCRIPT, getBeanClass(),
                "Visibility script",
                "A script that determines whether form components in the group (and all descendant components in nested groups) will be visible or not. This works for " +
                        "both GUI and console modes. In GUI mode, the script will be invoked each time just before the form components are initialized. Visibility scripts of nested " +
                        "form components can further hide single form components, but they cannot show them if a parent layout group is already hidden.", boolean.class, new ScriptParameter[]{new ScriptParameter("formEnvironment", FormEnvironment.class)})));

        // Insets and anchor both go into the Layout category.
        addPropertyDescriptor(categoryLayout(Install4JPropertyDescriptor.create(PROPERTY_INSETS, getBeanClass(), "Insets",
                "The insets around the entire group. The format is top;left;bottom;right, use the drop-down button at the right side to show the insets editor.")));

        addPropertyDescriptor(categoryLayout(Install4JPropertyDescriptor.create(PROPERTY_ANCHOR, getBeanClass(), "Anchor", "The position in the available space where the group is anchored in the layout. This is only relevant " +
                "if the group takes less space than the cell that is created by the surroundings.")));
    }

    /**
     * Mutates and returns the same descriptor so it can wrap a create call inline.
     */
    protected Install4JPropertyDescriptor categoryInitialization(Install4JPropertyDescriptor propertyDescriptor) {
        propertyDescriptor.setPropertyCategory(CATEGORY_INITIALIZATION);
        return propertyDescriptor;
    }

    /**
     * Same pattern as categoryInitialization, with the Layout label.
     */
    protected Install4JPropertyDescriptor categoryLayout(Install4JPropertyDescriptor propertyDescriptor) {
        propertyDescriptor.setPropertyCategory(CATEGORY_LAYOUT);
        return propertyDescriptor;
    }
}
