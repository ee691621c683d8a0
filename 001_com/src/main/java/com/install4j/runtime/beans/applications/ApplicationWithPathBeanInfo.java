/*
 * Extends the launcher descriptors of an application bean info with the executable name and
 * directory. These are added in the Executable category after the launcher ones.
 */
package com.install4j.runtime.beans.applications;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * Bean info of applications with their own executable.
 */
public class ApplicationWithPathBeanInfo extends ApplicationBeanInfo {
    private static final String CATEGORY_EXECUTABLE = "Executable";

    public ApplicationWithPathBeanInfo(String displayName, String shortDescription, Class<? extends ApplicationWithPath> beanClass, boolean multipleInstancesSupported) {
        // Goes through the protected constructor, so the caller's multipleInstancesSupported flag
        // reaches the base bean info.
        super(displayName, shortDescription, beanClass, multipleInstancesSupported);
        // The names match the executableName and executableDirectory properties of
        // ApplicationWithPath; its other properties get no descriptor here.
        addPropertyDescriptor(Install4JPropertyDescriptor.create("executableName", getBeanClass(), "Executable name",
                "The name of the executable without extension.").setPropertyCategory(CATEGORY_EXECUTABLE));
        addPropertyDescriptor(Install4JPropertyDescriptor.create("executableDirectory", getBeanClass(), "Executable directory",
                "The directory of the executable relative to the installation directory.").setPropertyCategory(CATEGORY_EXECUTABLE));
    }
}
