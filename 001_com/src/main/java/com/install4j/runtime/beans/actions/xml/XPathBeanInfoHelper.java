package com.install4j.runtime.beans.actions.xml;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.common.BeanInfoUtil;

/**
 * Shared properties of the XML actions that evaluate XPath expressions.
 */
public class XPathBeanInfoHelper {
    private static final String PROPERTY_NAMESPACES = "namespaces";

    /**
     * Adds the namespace list below the given property. Below a boolean property it is shown
     * only while that property is selected.
     */
    public static void addNamespaceProperty(Install4JBeanInfo beanInfo, String parentProperty) {
        beanInfo.addPropertyDescriptor(BeanInfoUtil.reparent(parentProperty, Install4JPropertyDescriptor.create(PROPERTY_NAMESPACES, beanInfo.getBeanClass(),
                "XML namespaces", "The namespaces that are used in the XPath expression, one per line in the form <tt>prefix=namespace URI</tt>."))
                .setVisibilityDiscriminator((bean, value) -> !(value instanceof Boolean) || (Boolean)value));
    }
}
