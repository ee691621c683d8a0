/*
 * Base bean info for actions that read a value from a JSON file by JSONPath and store it in a
 * variable, grouped under "JSON files". Subclasses call addCommonProperties to register the file
 * property. validateBean requires the file, the JSONPath and the variable name.
 */
package com.install4j.runtime.beans.actions.json;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beans.Bean;
import com.install4j.extensions.json.AbstractJsonReadAction;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.annotations.Html;

public abstract class AbstractReadJsonPathActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    private static final String PROPERTY_FILE = "file";
    /**
     * Protected so that subclasses can use the same key. No descriptor for this key is registered
     * in this class.
     */
    protected static final String PROPERTY_VARIABLE_NAME = "variableName";

    public AbstractReadJsonPathActionBeanInfo(String displayName, @Html String description, Class<? extends AbstractJsonReadAction> beanClass) {
        super(displayName, description, "JSON files", true, true, null, beanClass);
    }

    /**
     * Not called from the constructor, so subclasses decide when the file property is added
     * relative to their own properties.
     */
    protected void addCommonProperties() {
        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_FILE, getBeanClass(), "JSON file",
                "The JSON file that should be read.", FileSelectionMode.FILES_ONLY));
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_FILE, bean);
        checkNotEmpty(JsonBeanInfoHelper.PROPERTY_JSON_PATH, bean);
        checkNotEmpty(PROPERTY_VARIABLE_NAME, bean);
    }
}
