/*
 * Describes the launcher properties of application beans to the bean info framework. Both
 * constructors hand the display name, description and bean class to the base bean info, then add
 * descriptors for VM parameters and arguments in the Launcher category.
 */
package com.install4j.runtime.beans.applications;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * Bean info of applications: the launcher properties shared by all of them.
 */
public class ApplicationBeanInfo extends Install4JBeanInfo {
    private static final String CATEGORY_LAUNCHER = "Launcher";

    public ApplicationBeanInfo(String displayName, String shortDescription, Class<? extends Application> beanClass) {
        // Public entry point; it passes false for multiple instances.
        this(displayName, shortDescription, beanClass, false);
    }

    protected ApplicationBeanInfo(String displayName, String shortDescription, Class<? extends Application> beanClass, boolean multipleInstancesSupported) {
        super(displayName, shortDescription, null, multipleInstancesSupported, false, null, beanClass);
        // Added after the super call, so getBeanClass() returns the class that was passed in.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("vmParameters", getBeanClass(), "VM parameters",
                "Additional VM parameters for the application.").setPropertyCategory(CATEGORY_LAUNCHER));
        addPropertyDescriptor(Install4JPropertyDescriptor.create("arguments", getBeanClass(), "Arguments",
                "Additional arguments that are passed to the application.").setPropertyCategory(CATEGORY_LAUNCHER));
    }
}
