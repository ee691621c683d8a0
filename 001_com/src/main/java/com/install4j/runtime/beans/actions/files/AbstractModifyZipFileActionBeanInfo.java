/*
 * Base bean info for actions that change an existing zip file, placed in the "ZIP files and
 * archives" category. It registers a files-only zip file property and a show-progress flag, and
 * validation rejects a bean without a zip file.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.d.i;

@BeanInfo
public abstract class AbstractModifyZipFileActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    private static final String PROPERTY_ZIP_FILE = "zipFile";
    private static final String PROPERTY_SHOW_PROGRESS = "showProgress";

    protected AbstractModifyZipFileActionBeanInfo(String shortName, @i String helpText, Class<? extends AbstractZipFileAction> actionClass) {
        super(shortName, helpText, "ZIP files and archives", true, false, null, actionClass);

        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_ZIP_FILE, getBeanClass(), "Zip file", "The zip file that should be modified.", FileSelectionMode.FILES_ONLY));
        // Sort key 10000 orders this flag relative to the other properties, including any that
        // subclass constructors add after this one.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SHOW_PROGRESS, getBeanClass(), "Show progress", "If the action should show its progress with the progress bar and the detail message.").setSortKey(10000));

    }

    /**
     * Only the zip file is required; a bean with progress unset still passes.
     */
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_ZIP_FILE, bean);
    }
}
