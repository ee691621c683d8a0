/*
 * Defines property descriptors whose accessors are found by scanning the bean class's public
 * methods by name, so a property with only a getter, only a setter or neither still yields a
 * descriptor. The create factories wrap the checked IntrospectionException into
 * IllegalArgumentException, and createNested additionally marks the property as a nested bean.
 * Each chained setter goes through attribute, which returns this, so settings can be strung
 * together after create.
 */
package com.install4j.api.beaninfo;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Property descriptor of an installer bean. Accessors that the bean class lacks are left null
 * instead of failing, and every extra setting is stored as a named attribute that the IDE reads
 * back with {@code getValue}.
 */
public class Install4JPropertyDescriptor extends PropertyDescriptor {

    protected Install4JPropertyDescriptor(String propertyName, Class<?> beanClass, String displayName, String shortDescription) throws IntrospectionException {
        // Both lookups run as constructor arguments before super; each calls findAccessor
        // separately, so the getter search runs twice.
        super(propertyName, findAccessor(beanClass, propertyName, true), findAccessor(beanClass, propertyName, false));
        if (displayName != null) {
            setDisplayName(displayName);
        }
        if (shortDescription != null) {
            setShortDescription(shortDescription);
        }
    }

    private static Method findAccessor(Class<?> beanClass, String propertyName, boolean read) {
        // Only the first character is capitalized: "fooBar" gives "FooBar", matched against
        // getFooBar, isFooBar and setFooBar. An empty name fails at charAt(0) with
        // StringIndexOutOfBoundsException.
        String suffix = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        Method getter = null;
        for (Method method : beanClass.getMethods()) {
            // A "get" method matches with any return type, an "is" method only with primitive
            // boolean; the first match in getMethods order is taken.
            if (method.getParameterCount() == 0 && (method.getName().equals("get" + suffix) ||
                    (method.getName().equals("is" + suffix) && method.getReturnType() == boolean.class))) {
                getter = method;
                break;
            }
        }
        // For a read lookup the setter scan is skipped entirely.
        if (read) {
            return getter;
        }
        for (Method method : beanClass.getMethods()) {
            // With a getter the setter must take exactly its return type, so int getCount() pairs
            // with setCount(int) but not setCount(Integer); without a getter any single-parameter
            // setter of that name is accepted.
            if (method.getName().equals("set" + suffix) && method.getParameterCount() == 1 &&
                    (getter == null || method.getParameterTypes()[0] == getter.getReturnType())) {
                return method;
            }
        }
        return null;
    }

    public static Install4JPropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription) {
        try {
            return new Install4JPropertyDescriptor(propertyName, beanClass, displayName, shortDescription);
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Install4JPropertyDescriptor create(String propertyName, Class<?> beanClass, String displayName, String shortDescription, String context) {
        // With a null context nothing is stored, so this equals the four-argument overload.
        return create(propertyName, beanClass, displayName, shortDescription).setContext(context);
    }

    public static Install4JPropertyDescriptor createNested(String propertyName, String nestedBeanCategory, Class<?> beanClass) {
        return createNested(propertyName, nestedBeanCategory, beanClass, null);
    }

    public static Install4JPropertyDescriptor createNested(String propertyName, String nestedBeanCategory, Class<?> beanClass, PropertyFilter filter) {
        // Null display name and short description keep the defaults the descriptor derives from
        // the property name.
        Install4JPropertyDescriptor descriptor = create(propertyName, beanClass, null, null);
        descriptor.setValue("nestedBean", Boolean.TRUE);
        if (nestedBeanCategory != null) {
            descriptor.setValue("nestedBeanCategory", nestedBeanCategory);
        }
        if (filter != null) {
            descriptor.setValue("nestedBeanPropertyFilter", filter);
        }
        return descriptor;
    }

    /**
     * The return type is the base class, so chaining from a subclass factory loses the subclass
     * type after the first of these setters.
     */
    protected Install4JPropertyDescriptor attribute(String name, Object value) {
        // a null value leaves the attribute unset, e.g. the default null context of a text field
        if (value != null) {
            setValue(name, value);
        }
        return this;
    }

    public Install4JPropertyDescriptor setContext(String context) {
        return attribute("context", context);
    }

    public Install4JPropertyDescriptor setPropertyCategory(String category) {
        return attribute("propertyCategory", category);
    }

    /**
     * Returns null when no category was set, since attribute never stores a null.
     */
    public String getPropertyCategory() {
        return (String)getValue("propertyCategory");
    }

    public Install4JPropertyDescriptor setParentProperty(String parentProperty) {
        return attribute("parentProperty", parentProperty);
    }

    public Install4JPropertyDescriptor setVisibilityDiscriminator(VisibilityDiscriminator discriminator) {
        return attribute("visibilityDiscriminator", discriminator);
    }

    public Install4JPropertyDescriptor setSortKey(int sortKey) {
        // The int is autoboxed, so the sort key is always stored; the same holds for the boolean
        // of setAllowTextOverride.
        return attribute("sortKey", sortKey);
    }

    public Install4JPropertyDescriptor setEmptyMessage(String emptyMessage) {
        return attribute("emptyMessage", emptyMessage);
    }

    public Install4JPropertyDescriptor setSuggestedValues(String[] suggestedValues) {
        return attribute("suggestedValues", suggestedValues);
    }

    public Install4JPropertyDescriptor setPropertyChangeListener(PropertyChangeListener listener) {
        return attribute("propertyChangeListener", listener);
    }

    public Install4JPropertyDescriptor setActionListShownKeys(String... keys) {
        return attribute("actionListShownKeys", keys);
    }

    public Install4JPropertyDescriptor setActionListHiddenKeys(String... keys) {
        return attribute("actionListHiddenKeys", keys);
    }

    public Install4JPropertyDescriptor setFileContentType(FileContentType fileContentType) {
        return attribute("fileContentType", fileContentType);
    }

    public Install4JPropertyDescriptor setVariableValueClass(Class<?> variableValueClass) {
        return attribute("variableValueClass", variableValueClass);
    }

    public Install4JPropertyDescriptor setAllowTextOverride(boolean allowTextOverride) {
        return attribute("allowTextOverride", allowTextOverride);
    }
}
