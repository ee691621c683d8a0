/*
 * Maps the property names of the bean shown in a BeanPanel to their display names, and formats a
 * multi-selection as a count. The label map is rebuilt lazily whenever the panel's bean has
 * changed since the last call, so getPropertyNames and toString work on the current bean.
 * Conversion runs one way only, since fromString is unsupported.
 */
package com.install4j.ui.properties;

import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.config.beans.BeanConfig;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyNameConverter implements ObjectConverter {

    public static final String CONTEXT_NAME = "properties";

    private BeanPanel owner;
    /**
     * The bean the labels were last built for, compared by reference in refresh.
     */
    private BeanConfig lastBean;
    /**
     * Insertion order follows the BeanInfo descriptor order, and getPropertyNames returns names in
     * that order.
     */
    private Map<String, String> labels = new LinkedHashMap<>();

    public PropertyNameConverter(BeanPanel owner) {
        this.owner = owner;
    }

    public String[] getPropertyNames() {
        refresh();
        return labels.keySet().toArray(new String[0]);
    }

    @Override
    public boolean supportToString(Object o, ConverterContext converterContext) {
        return true;
    }

    @Override
    public String toString(Object object, ConverterContext converterContext) {
        refresh();
        if (object instanceof Object[] selectedNames) {
            int numSelected = selectedNames.length;
            // An array is reported by size: 1 gives "1 property", 3 gives "3 properties" and 0
            // gives "0 properties".
            return numSelected + " " + (numSelected == 1 ? "property" : "properties");
        }
        String propertyName = (String) object;
        // Names missing from the map get the placeholder, including properties dropped for an
        // empty display name.
        return labels.getOrDefault(propertyName, "<unknown property \"" + propertyName + "\">");
    }

    private void refresh() {
        // When the bean is the same object, the cached labels are reused.
        if (owner.getBean() == lastBean) return;

        lastBean = owner.getBean();
        labels.clear();
        for (PropertyDescriptor pd : lastBean.getBeanInfo().getPropertyDescriptors()) {
            String displayName = pd.getDisplayName();
            // Properties with an empty display name are left out of both the labels and
            // getPropertyNames.
            if (!displayName.isEmpty()) labels.put(pd.getName(), displayName);
        }
    }

    @Override
    public boolean supportFromString(String s, ConverterContext converterContext) {
        // Reports that parsing is unsupported; fromString always throws.
        return false;
    }

    @Override
    public Object fromString(String s, ConverterContext converterContext) {
        throw new UnsupportedOperationException();
    }
}
