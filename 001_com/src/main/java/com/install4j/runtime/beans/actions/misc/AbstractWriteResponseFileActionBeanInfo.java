/*
 * Base bean info for actions that write installer variables to a response file, with elevation as
 * the default. It registers the target file and a variable selection mode, plus "excluded" and
 * "included" variable lists that are children of that mode. Each list is shown only while the mode
 * has the matching value. The mode descriptor goes through reparentOptionalWrite, so subclasses
 * can place it under their own parent property. validateBean requires only the file.
 */
package com.install4j.runtime.beans.actions.misc;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Html;

@BeanInfo
public abstract class AbstractWriteResponseFileActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    private static final String PROPERTY_FILE = "file";
    /**
     * Public, unlike the other keys, so this property name is available outside the class.
     */
    public static final String PROPERTY_EXCLUDED_VARIABLES = "excludedVariables";
    private static final String PROPERTY_INCLUDED_VARIABLES = "includedVariables";
    private static final String PROPERTY_VARIABLE_SELECTION_MODE = "variableSelectionMode";

    protected AbstractWriteResponseFileActionBeanInfo(String displayName, @Html String description, Class<? extends AbstractWriteResponseFileAction> beanClass) {
        super(displayName, description, "Persistence of installer variables", true, false, null, beanClass);

        setDefaultActionElevationType(ActionElevationType.ELEVATE);

        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_FILE, getBeanClass(), "File",
                "The response file that should be created. If it already exists, it will be overwritten.", FileSelectionMode.FILES_ONLY));

        // Passing the descriptor through the reparentOptionalWrite hook lets a subclass nest the
        // selection mode, and through it both variable lists, under another property.
        addPropertyDescriptor(reparentOptionalWrite(Install4JPropertyDescriptor.create(PROPERTY_VARIABLE_SELECTION_MODE, getBeanClass(), "Variable selection mode",
                "Determines which response file variables are written to the response file.")));

        // Visible only in EXCLUDE mode. An empty list writes every variable.
        addPropertyDescriptor(reparentSelectionMode(VariableSelectionMode.EXCLUDE, Install4JPropertyDescriptor.create(
                PROPERTY_EXCLUDED_VARIABLES, getBeanClass(), "Excluded variables",
                "The variables that should be excluded from the response file. If empty all variables will be used." + BeanInfoUtil.getStringArrayHelp("entries"), "variableName")));

        // Visible only in INCLUDE mode. Here an empty list writes no variables, the opposite of
        // the excluded list.
        addPropertyDescriptor(reparentSelectionMode(VariableSelectionMode.INCLUDE, Install4JPropertyDescriptor.create(
                PROPERTY_INCLUDED_VARIABLES, getBeanClass(), "Included variables",
                "The variables that should be included in the response file. If empty, no variables will be used." + BeanInfoUtil.getStringArrayHelp("entries"), "variableName")));
    }

    /**
     * Returns the descriptor unchanged by default. It is called from the constructor, so overrides
     * run before subclass fields are initialized.
     */
    protected Install4JPropertyDescriptor reparentOptionalWrite(Install4JPropertyDescriptor property) {
        return property;
    }

    /**
     * Makes the list a child of variableSelectionMode and shows it only when the mode equals
     * forMode. Enum constants make identity comparison enough.
     */
    private Install4JPropertyDescriptor reparentSelectionMode(VariableSelectionMode forMode, Install4JPropertyDescriptor property) {
        property.setParentProperty(PROPERTY_VARIABLE_SELECTION_MODE);
        property.setVisibilityDiscriminator((o, keyOfParent) -> keyOfParent == forMode);
        return property;
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_FILE, bean);
    }
}
