/*
 * Sorts the JIDE properties of a bean panel by looking up each property's descriptor and comparing
 * three keys in turn: the category inherited from the topmost parent, the sort key, and the
 * position in the bean info.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.util.ObjectCopier;
import com.jidesoft.grid.Property;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Orders the properties of a bean by the category of their topmost parent property ("Configuration"
 * when none is set), then by the "sortKey" attribute (0 when none is set), then by the order of the bean info.
 */
class PropertyComparator implements Comparator<Property> {
    private static final String DEFAULT_CATEGORY = "Configuration";

    private final List<PropertyDescriptor> beanInfoOrder;
    private final Map<String, PropertyDescriptor> propertyDescriptors;

    PropertyComparator(BeanInfo beanInfo, Map<String, PropertyDescriptor> propertyDescriptors) {
        // Kept as a list so that indexOf gives each descriptor's bean info position; a descriptor
        // not found there gets -1 and sorts ahead of the others.
        this.beanInfoOrder = Arrays.asList(beanInfo.getPropertyDescriptors());
        this.propertyDescriptors = propertyDescriptors;
    }

    @Override
    public int compare(Property p1, Property p2) {
        PropertyDescriptor d1 = BeanPanel.findDescriptor(p1.getName(), propertyDescriptors);
        PropertyDescriptor d2 = BeanPanel.findDescriptor(p2.getName(), propertyDescriptors);
        // A property without a descriptor compares equal to any other, so none of the three keys
        // decides its place.
        if (d1 == null || d2 == null) {
            return 0;
        }
        int compare = getCategory(d1).compareTo(getCategory(d2));
        if (compare != 0) {
            return compare;
        }
        Integer s1 = ObjectCopier.getAttribute(d1, "sortKey", 0, Integer.class);
        Integer s2 = ObjectCopier.getAttribute(d2, "sortKey", 0, Integer.class);
        if (!s1.equals(s2)) {
            return s1.compareTo(s2);
        }
        return Integer.compare(beanInfoOrder.indexOf(d1), beanInfoOrder.indexOf(d2));
    }

    private String getCategory(PropertyDescriptor descriptor) {
        PropertyDescriptor current = descriptor;
        // Walks up the parentProperty chain to the topmost ancestor and stops after 32 steps, so a
        // chain that loops back on itself cannot spin forever. Only the ancestor's category is
        // read, so a child of a "Display" property sorts under "Display" whatever its own category
        // says.
        for (int depth = 0; depth < 32; depth++) {
            String parentName = ObjectCopier.getAttribute(current, "parentProperty", null, String.class);
            PropertyDescriptor parent = parentName == null ? null : BeanPanel.findDescriptor(parentName, propertyDescriptors);
            if (parent == null) {
                break;
            }
            current = parent;
        }
        String category = ObjectCopier.getAttribute(current, "propertyCategory", null, String.class);
        return category != null ? category : DEFAULT_CATEGORY;
    }
}
