/*
 * Carries the static description of an installer bean for the JavaBeans introspection API. The
 * constructor fills a BeanDescriptor with display texts and named attributes, and registers the
 * bean info itself under a callback attribute for each callback interface it implements.
 * Subclasses then add property descriptors, which keep insertion order and are looked up by name;
 * that lookup backs the reflective value reader and the emptiness check that validators use. The
 * remaining setters only store further attributes on the same descriptor, so they work any time
 * after construction, and a repeated call overwrites the earlier value.
 */
package com.install4j.api.beaninfo;

import com.install4j.api.beans.Bean;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * Base of all bean infos of installer beans. Holds the bean descriptor with the settings the IDE
 * reads as named attributes, and the property descriptors in the order they were added.
 */
public class Install4JBeanInfo extends SimpleBeanInfo {
    /**
     * Created once in the constructor from the bean and customizer classes; every attribute setter
     * writes into this one object.
     */
    private final BeanDescriptor beanDescriptor;
    /**
     * Names stay unique because the private list is filled only through addPropertyDescriptor,
     * which replaces same-named entries.
     */
    private final List<PropertyDescriptor> propertyDescriptors = new ArrayList<>();

    protected Install4JBeanInfo(String displayName, String shortDescription, String category, boolean multipleInstancesSupported,
                                boolean installedFilesRequired, Integer sortKey, Class<? extends Bean> beanClass) {
        // Delegates with a null customizer class.
        this(displayName, shortDescription, category, multipleInstancesSupported, installedFilesRequired, sortKey, beanClass, null);
    }

    protected Install4JBeanInfo(String displayName, String shortDescription, String category, boolean multipleInstancesSupported,
                                boolean installedFilesRequired, Integer sortKey, Class<? extends Bean> beanClass, Class customizerClass) {
        beanDescriptor = new BeanDescriptor(beanClass, customizerClass);
        // A null text leaves the descriptor's default from the bean class in place instead of
        // overwriting it.
        if (displayName != null) {
            beanDescriptor.setDisplayName(displayName);
        }
        if (shortDescription != null) {
            beanDescriptor.setShortDescription(shortDescription);
        }
        if (category != null) {
            beanDescriptor.setValue("beanCategory", category);
        }
        // Unlike category and sort key, which are stored only when non-null, both flags are always
        // stored as Boolean values.
        beanDescriptor.setValue("multipleInstancesSupported", multipleInstancesSupported);
        beanDescriptor.setValue("installedFilesRequired", installedFilesRequired);
        if (sortKey != null) {
            beanDescriptor.setValue("sortKey", sortKey);
        }
        // The IDE looks up the callbacks of a bean info as descriptor attributes.
        registerCallback("beanValidator", BeanValidator.class);
        registerCallback("beanInitializer", BeanInitializer.class);
        registerCallback("actionValidator", ActionValidator.class);
        registerCallback("actionListInitializer", ActionListInitializer.class);
        registerCallback("associatedActionInitializer", ActionInitializer.class);
        registerCallback("sequenceValidator", SequenceValidator.class);
    }

    /**
     * Registers this instance itself, so a subclass becomes a callback just by implementing the
     * interface; a subclass implementing BeanValidator gets "beanValidator" set to itself, and one
     * implementing none gets none of these attributes.
     */
    private void registerCallback(String attributeName, Class<?> callbackClass) {
        if (callbackClass.isInstance(this)) {
            beanDescriptor.setValue(attributeName, this);
        }
    }

    @Override
    public BeanDescriptor getBeanDescriptor() {
        return beanDescriptor;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Builds a new array on each call, so changing the returned array leaves the list
        // untouched.
        return propertyDescriptors.toArray(new PropertyDescriptor[0]);
    }

    public Class<?> getBeanClass() {
        return beanDescriptor.getBeanClass();
    }

    /**
     * A descriptor with the name of an existing one replaces it in place.
     */
    public void addPropertyDescriptor(Install4JPropertyDescriptor propertyDescriptor) {
        // Linear scan by name; replacing at index i keeps the first position, so adding "a", "b",
        // then a new "a" yields [new a, b].
        for (int i = 0; i < propertyDescriptors.size(); i++) {
            if (propertyDescriptors.get(i).getName().equals(propertyDescriptor.getName())) {
                propertyDescriptors.set(i, propertyDescriptor);
                return;
            }
        }
        propertyDescriptors.add(propertyDescriptor);
    }

    public Install4JPropertyDescriptor findPropertyDescriptor(String propertyName) {
        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            if (propertyDescriptor.getName().equals(propertyName)) {
                // The cast cannot fail because addPropertyDescriptor accepts only
                // Install4JPropertyDescriptor.
                return (Install4JPropertyDescriptor)propertyDescriptor;
            }
        }
        // Null for an unknown name; the name-based getPropertyValue turns this into an
        // IllegalArgumentException.
        return null;
    }

    public Object getPropertyValue(String propertyName, Bean bean) {
        Install4JPropertyDescriptor propertyDescriptor = findPropertyDescriptor(propertyName);
        if (propertyDescriptor == null) {
            throw new IllegalArgumentException("No property " + propertyName + " in " + getClass().getName());
        }
        return getPropertyValue(propertyDescriptor, bean);
    }

    public Object getPropertyValue(Install4JPropertyDescriptor propertyDescriptor, Bean bean) {
        // Can be null because Install4JPropertyDescriptor leaves a missing getter unset instead of
        // failing.
        Method readMethod = propertyDescriptor.getReadMethod();
        if (readMethod == null) {
            throw new IllegalArgumentException("Property " + propertyDescriptor.getName() + " cannot be read");
        }
        try {
            return readMethod.invoke(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so the cause is the exception the getter itself
            // threw.
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Empty means null, a blank string, or an empty array, collection or map.
     */
    public boolean isEmpty(String propertyName, Bean bean) {
        // Throws for an unknown property before any check. A string of spaces counts as empty, as
        // do int[0] and an empty list, while Boolean.FALSE or the number 0 do not.
        Object value = getPropertyValue(propertyName, bean);
        return value == null || (value instanceof String && ((String)value).trim().isEmpty()) ||
                (value.getClass().isArray() && Array.getLength(value) == 0) ||
                (value instanceof Collection && ((Collection<?>)value).isEmpty()) ||
                (value instanceof Map && ((Map<?, ?>)value).isEmpty());
    }

    public void checkNotEmpty(String propertyName, Bean bean) throws BeanValidationException {
        if (isEmpty(propertyName, bean)) {
            // Cannot be null here, since isEmpty already threw for an unknown property name.
            Install4JPropertyDescriptor propertyDescriptor = findPropertyDescriptor(propertyName);
            throw new BeanValidationException("The property \"" + propertyDescriptor.getDisplayName() + "\" must not be empty.", propertyName);
        }
    }

    public void setEnumerationMappers(EnumerationMapper[] enumerationMappers) {
        // Stores the array itself under one attribute; a later call replaces the whole set of
        // mappers.
        beanDescriptor.setValue("enumerationMapper", enumerationMappers);
    }

    public void setPropertyConverters(PropertyConverter[] propertyConverters) {
        beanDescriptor.setValue("propertyConverters", propertyConverters);
    }

    public void setIcons(Icon icon16x16, Icon icon32x32) {
        // Both sizes are stored under separate attributes in one call.
        beanDescriptor.setValue("icon16x16", icon16x16);
        beanDescriptor.setValue("icon32x32", icon32x32);
    }

    public void setMinimumJavaVersion(String minimumJavaVersion) {
        beanDescriptor.setValue("minimumJavaVersion", minimumJavaVersion);
    }

    public void setCustomizerPlacement(CustomizerPlacement customizerPlacement) {
        beanDescriptor.setValue("customizerPlacement", customizerPlacement);
    }

    public void setCategorySortOrder(String... categories) {
        beanDescriptor.setValue("categorySortOrder", categories);
    }

    public void setCategorySortOrderOtherAtBottom(boolean otherAtBottom) {
        beanDescriptor.setValue("categorySortOrderOtherAtBottom", otherAtBottom);
    }

    public void setCollapsedPropertyCategories(String... categories) {
        beanDescriptor.setValue("collapsedPropertyCategories", categories);
    }
}
