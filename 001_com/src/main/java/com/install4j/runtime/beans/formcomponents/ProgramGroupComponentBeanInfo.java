/*
 * Describes the Windows program group selector form component. The constructor registers four
 * properties: the target variable name (holding a String), the initial program group, an all-users
 * flag and a warning-if-exists flag. Each goes into a category derived from the bean's display
 * name. A fill-vertical descriptor is then added to the same category. Validation checks only that
 * the variable name is not empty.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.welneria.internal.util.StringUtil2;

@BeanInfo
public class ProgramGroupComponentBeanInfo extends SystemFormComponentBeanInfo implements BeanValidator {

    public static final String PROPERTY_ALL_USERS = "allUsers";
    public static final String PROPERTY_VARIABLE_NAME = "variableName";
    public static final String PROPERTY_INITIAL_PROGRAM_GROUP = "initialProgramGroup";
    public static final String PROPERTY_SHOW_WARNING_IF_EXISTS = "showWarningIfExists";

    public ProgramGroupComponentBeanInfo() {
        super("Program group selector", "A form component that allows the user to select a program group on Microsoft Windows.", "Special selectors and displays", null, ProgramGroupComponent.class);
        // The property name is also passed as the last create argument. setVariableValueClass
        // declares that the variable receives a String.
        addPropertyDescriptor(category(Install4JPropertyDescriptor.create(
                PROPERTY_VARIABLE_NAME,
                getBeanClass(),
                "Variable name for selection",
                "The name of the variable to which the selected program group is saved when the user advances to the next screen.",
                PROPERTY_VARIABLE_NAME
        ).setVariableValueClass(String.class)));
        // May be left empty, which means no group is preselected.
        addPropertyDescriptor(category(Install4JPropertyDescriptor.create(
                PROPERTY_INITIAL_PROGRAM_GROUP,
                getBeanClass(),
                "Initial program group",
                "The initially selected program group. Can be empty if no program group should be initially selected."
        )));
        addPropertyDescriptor(category(Install4JPropertyDescriptor.create(PROPERTY_ALL_USERS,
                getBeanClass(),
                "Program groups for all users",
                "If selected, the program groups for all users are shown, otherwise the program groups for the current user are shown.")));
        addPropertyDescriptor(category(Install4JPropertyDescriptor.create(PROPERTY_SHOW_WARNING_IF_EXISTS,
                getBeanClass(),
                "Show warning if program group exists",
                "If selected, a warning will be shown if the selected program group already exists.")));
        // Uses the same derived category so the fill option is grouped with the selector's other
        // properties.
        FormComponentUtil.addFillVerticalDescriptor(this, getCategory());
    }

    /**
     * Routes each descriptor through getCategory, so all four share one category without repeating
     * the string.
     */
    private Install4JPropertyDescriptor category(Install4JPropertyDescriptor descriptor) {
        return descriptor.setPropertyCategory(getCategory());
    }

    // The property category is derived from the display name of the bean
    private String getCategory() {
        // Reads back the display name handed to the super constructor, "Program group selector".
        // This works inside the constructor body because the super call has already set the bean
        // descriptor.
        return StringUtil2.toCategoryName(getBeanDescriptor().getDisplayName());
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // Without a variable name the selection would have nowhere to be saved when the user
        // advances, so an empty value fails validation.
        checkNotEmpty(PROPERTY_VARIABLE_NAME, bean);
    }

}
