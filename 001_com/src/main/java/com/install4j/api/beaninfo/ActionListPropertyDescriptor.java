package com.install4j.api.beaninfo;

import java.beans.IntrospectionException;

/**
 * Descriptor of an action list property. The action keys restrict which actions can be added;
 * the extra script parameters are passed to the scripts of the actions in the list.
 */
public class ActionListPropertyDescriptor extends Install4JPropertyDescriptor {

    private ActionListPropertyDescriptor(String propertyName, Class<?> beanClass, String displayName, String shortDescription) throws IntrospectionException {
        super(propertyName, beanClass, displayName, shortDescription);
    }

    public static ActionListPropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription) {
        try {
            return new ActionListPropertyDescriptor(propertyName, beanClass, displayName, shortDescription);
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ActionListPropertyDescriptor setActionKeys(String... actionKeys) {
        setValue("actionsKeys", actionKeys);
        return this;
    }

    public ActionListPropertyDescriptor setExtraScriptParameters(ScriptParameter... scriptParameters) {
        setValue("extraScriptParameters", scriptParameters);
        return this;
    }
}
