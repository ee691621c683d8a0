/*
 * Adds optional recursion and progress properties on top of the file-action properties, selected
 * by two hooks that subclasses override. By default recursion is offered and progress is not. Both
 * hooks are called from this constructor before any subclass constructor body, so overrides should
 * not depend on subclass fields.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.d.i;

public abstract class AbstractRecursiveFileActionBeanInfo extends AbstractFileActionBeanInfo {
    private static final String PROPERTY_RECURSIVE = "recursive";
    private static final String PROPERTY_SHOW_PROGRESS = "showProgress";
    private static final String PROPERTY_SHOW_FILE_NAMES = "showFileNames";

    protected AbstractRecursiveFileActionBeanInfo(String shortName, @i String helpText, Class<? extends AbstractRecursiveFileAction> actionBeanClass, String category) {
        super(shortName, helpText, actionBeanClass, category);
        // With the default hook this adds the recursive flag; CopyFileActionBeanInfo returns
        // false, so copy actions get no such property.
        if (isRecursiveSupported()) {
            addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_RECURSIVE, getBeanClass(), "Recursive", "If selected, the operation will be performed recursively on directories."));
        }

        // With the default hook this block is skipped; it runs for subclasses such as
        // CopyFileActionBeanInfo that return true.
        if (isProgressSupported()) {
            addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SHOW_PROGRESS, getBeanClass(), "Show progress",
                    "If selected, and a progress bar is available on the current screen, the action will show its progress in the progress bar."));

            // Reparenting under show progress nests the file-names flag below it, so the two only
            // exist together.
            addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_SHOW_PROGRESS, Install4JPropertyDescriptor.create(PROPERTY_SHOW_FILE_NAMES, getBeanClass(), "Show file names",
                    "If selected, the names of the files that are processed will be shown during the installation.")));
        }
    }

    protected boolean isRecursiveSupported() {
        return true;
    }

    protected boolean isProgressSupported() {
        return false;
    }
}
