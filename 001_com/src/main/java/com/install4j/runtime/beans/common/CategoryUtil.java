/*
 * Assigns property descriptors to shared category names. Each helper sets the category and returns
 * what setPropertyCategory returns, so a call can wrap a create call inline, as DescriptionUtil
 * does.
 */
package com.install4j.runtime.beans.common;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * Puts property descriptors into the property categories shared by many beans.
 */
public class CategoryUtil {
    /**
     * Category names are plain strings, so bean infos that use the same constant name the same
     * category.
     */
    public static final String CATEGORY_GENERAL = "General";
    public static final String CATEGORY_WINDOWS = "Windows";
    public static final String CATEGORY_UNIX = "Unix";
    public static final String CATEGORY_MESSAGES = "Messages";
    public static final String CATEGORY_BUTTON = "Button";

    /**
     * For example, categoryGeneral(create(...)) gives back the created descriptor after its
     * category is set to "General".
     */
    public static Install4JPropertyDescriptor categoryGeneral(Install4JPropertyDescriptor descriptor) {
        return descriptor.setPropertyCategory(CATEGORY_GENERAL);
    }

    public static Install4JPropertyDescriptor categoryWindows(Install4JPropertyDescriptor descriptor) {
        return descriptor.setPropertyCategory(CATEGORY_WINDOWS);
    }

    public static Install4JPropertyDescriptor categoryUnix(Install4JPropertyDescriptor descriptor) {
        return descriptor.setPropertyCategory(CATEGORY_UNIX);
    }

    public static Install4JPropertyDescriptor categoryMessages(Install4JPropertyDescriptor descriptor) {
        return descriptor.setPropertyCategory(CATEGORY_MESSAGES);
    }

    public static Install4JPropertyDescriptor categoryButton(Install4JPropertyDescriptor descriptor) {
        return descriptor.setPropertyCategory(CATEGORY_BUTTON);
    }
}
