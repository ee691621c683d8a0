/*
 * Adds the allowEmpty and mustExist descriptors of a chooser to a bean info. Their texts are built
 * from the item name, and both go into the caller's category.
 */
package com.install4j.runtime.beans.common;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;

/**
 * Adds the validation options of form components that select a directory.
 */
public class DirectorySelectorUtil {
    private static final String PROPERTY_ALLOW_EMPTY = "allowEmpty";
    private static final String PROPERTY_MUST_EXIST = "mustExist";

    /**
     * With optional set, the user may leave the selection empty.
     */
    public static void initOptionalDirectoryChooserBean(Install4JBeanInfo beanInfo, String itemName, String category, boolean optional) {
        // allowEmpty is only offered for optional selectors; mustExist below is always added.
        if (optional) {
            // For example, itemName "directory" gives the display name "Allow empty directory" and
            // the description "If selected, the user can leave the directory empty.".
            beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_ALLOW_EMPTY, beanInfo.getBeanClass(), "Allow empty " + itemName,
                    "If selected, the user can leave the " + itemName + " empty.").setPropertyCategory(category));
        }
        beanInfo.addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_MUST_EXIST, beanInfo.getBeanClass(), "Must exist",
                "If selected, the entered " + itemName + " must exist.").setPropertyCategory(category));
    }
}
