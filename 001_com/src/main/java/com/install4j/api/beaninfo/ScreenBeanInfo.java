/*
 * Screen bean info that passes all its settings unchanged to Install4JBeanInfo, restricting the
 * bean class to Screen subclasses; the shorter constructor adds a null customizer class. The only
 * addition stores a default condition expression as a bean descriptor attribute.
 */
package com.install4j.api.beaninfo;

import com.install4j.api.screens.Screen;

/**
 * Bean info of a screen.
 */
public class ScreenBeanInfo extends Install4JBeanInfo {

    protected ScreenBeanInfo(String displayName, String shortDescription, String category, boolean multipleInstancesSupported,
                             boolean installedFilesRequired, Integer sortKey, Class<? extends Screen> beanClass) {
        this(displayName, shortDescription, category, multipleInstancesSupported, installedFilesRequired, sortKey, beanClass, null);
    }

    protected ScreenBeanInfo(String displayName, String shortDescription, String category, boolean multipleInstancesSupported,
                             boolean installedFilesRequired, Integer sortKey, Class<? extends Screen> beanClass, Class customizerClass) {
        super(displayName, shortDescription, category, multipleInstancesSupported, installedFilesRequired, sortKey, beanClass, customizerClass);
    }

    public void setDefaultConditionExpression(String conditionExpression) {
        // A later call replaces the stored expression.
        getBeanDescriptor().setValue("defaultConditionExpression", conditionExpression);
    }
}
