/*
 * Script property descriptor whose only factory stores the return type and the script parameters
 * as attributes right after construction, converting IntrospectionException into
 * IllegalArgumentException. The parameters arrive as varargs, so omitting them stores an empty
 * array rather than nothing. Code gallery tags are added afterwards by a chained setter that
 * returns the subclass type.
 */
package com.install4j.api.beaninfo;

import java.beans.IntrospectionException;

/**
 * Descriptor of a script property: the script's return type and the parameters it receives.
 */
public class ScriptPropertyDescriptor extends Install4JPropertyDescriptor {

    private ScriptPropertyDescriptor(String propertyName, Class<?> beanClass, String displayName, String shortDescription) throws IntrospectionException {
        super(propertyName, beanClass, displayName, shortDescription);
    }

    public static ScriptPropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription, Class<?> returnType, ScriptParameter... scriptParameters) {
        try {
            ScriptPropertyDescriptor descriptor = new ScriptPropertyDescriptor(propertyName, beanClass, displayName, shortDescription);
            descriptor.setValue("returnType", returnType);
            descriptor.setValue("scriptParameters", scriptParameters);
            return descriptor;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public ScriptPropertyDescriptor setCodeGalleryTags(String... tags) {
        setValue("codeGalleryTags", tags);
        return this;
    }
}
