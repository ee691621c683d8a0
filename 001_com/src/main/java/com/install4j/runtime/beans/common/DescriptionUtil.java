/*
 * Adds one descriptor, descriptionLabel, to a given bean info and places it in the Messages
 * category through CategoryUtil.
 */
package com.install4j.runtime.beans.common;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * Adds the description label that selection screens show above their choices.
 */
public class DescriptionUtil {
    private static final String PROPERTY_DESCRIPTION_LABEL = "descriptionLabel";

    public static void initBean(Install4JBeanInfo beanInfo) {
        // The bean class is taken from the bean info, so the descriptor is created for whatever
        // class that bean info describes.
        beanInfo.addPropertyDescriptor(CategoryUtil.categoryMessages(Install4JPropertyDescriptor.create(PROPERTY_DESCRIPTION_LABEL, beanInfo.getBeanClass(),
                "Description label", "The text that is shown above the choices of the screen. Leave empty to show no label.")));
    }
}
