/*
 * Base property setup for registry actions: every subclass gets ELEVATE as its default elevation
 * type and no alternative version. It also provides a check that a registry key name is non-empty
 * and does not start with a backslash.
 */
package com.install4j.runtime.beans.actions.registry;

import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.d.i;

public abstract class AbstractRegistryActionBeanInfo extends SystemActionBeanInfo {
    protected AbstractRegistryActionBeanInfo(String displayName, @i String shortDescription, String category, boolean hidden, boolean dontSave, Class<? extends Action> beanClass) {
        super(displayName, shortDescription, category, hidden, dontSave, null, beanClass);
        setDefaultActionElevationType(ActionElevationType.ELEVATE, true);
    }

    /**
     * The empty check runs before the cast and startsWith. A value such as "\Software\Foo" is
     * rejected, while "Software\Foo" passes. The error is attached to the property name that was
     * passed in.
     */
    protected void checkKeyName(String keyPropertyName, Bean bean) throws BeanValidationException {
        checkNotEmpty(keyPropertyName, bean);
        String value = (String) getPropertyValue(keyPropertyName, bean);
        if (value.startsWith("\\")) {
            throw new BeanValidationException("The key name must not start with a backslash", keyPropertyName);
        }
    }
}
