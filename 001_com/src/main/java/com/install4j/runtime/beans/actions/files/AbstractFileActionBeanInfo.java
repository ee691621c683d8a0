/*
 * Declares the editor properties shared by file actions: a multi-select property for files and
 * directories, plus two boolean filter scripts. The file filter script takes a "file" parameter
 * and the directory filter script takes a "directory" parameter. Subclasses supply the clause used
 * in the files help text and may rename the files property. They call addFilesRootProperty from
 * their own constructors, after this constructor has added the files property that the root
 * property hangs under. Validation rejects a bean whose files property is empty, and the default
 * elevation type is set to ELEVATE.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.d.i;

import java.io.File;

public abstract class AbstractFileActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    protected static final String PROPERTY_FILES = "files";
    protected static final String PROPERTY_FILES_ROOT = "filesRoot";
    protected static final String PROPERTY_FILE_FILTER = "fileFilter";
    protected static final String PROPERTY_DIRECTORY_FILTER = "directoryFilter";

    /**
     * getFilesDisplayName and getFilesOperationClause are overridable and are called here, before
     * any subclass constructor body runs, so overrides must not read subclass instance fields.
     */
    protected AbstractFileActionBeanInfo(String shortName, @i String helpText, Class<? extends AbstractFileAction> actionBeanClass, String category) {
        super(shortName, helpText, category, true, false, null, actionBeanClass);
        setDefaultActionElevationType(ActionElevationType.ELEVATE);

        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_FILES, getBeanClass(),
                getFilesDisplayName(),
                BeanInfoUtil.getMultipleFilesHelp("files and directories", getFilesOperationClause()), FileSelectionMode.FILES_AND_DIRECTORIES));

        addPropertyDescriptor(ScriptPropertyDescriptor.create(PROPERTY_FILE_FILTER, getBeanClass(), "File filter script",
                "The file filter script is invoked for each file that is about to be processed by this action. The script is not invoked " +
                        "for directories. You can return <tt>true</tt> if the file should be processed or <tt>false</tt> if it should be excluded from " +
                        "processing.", boolean.class,
                new ScriptParameter("file", File.class)));
        addPropertyDescriptor(ScriptPropertyDescriptor.create(PROPERTY_DIRECTORY_FILTER, getBeanClass(), "Directory filter script",
                "The directory filter script is invoked for each directory that is about to be processed by this action. The script is not invoked " +
                        "for files. You can return <tt>true</tt> if the directory should be processed or <tt>false</tt> if it should be excluded from " +
                        "processing.", boolean.class,
                new ScriptParameter("directory", File.class)));

    }

    /**
     * The root choice is reparented under the files property, so it needs the files descriptor
     * from the constructor; it is limited to action lists whose shown keys include "archive".
     */
    protected void addFilesRootProperty() {
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_FILES, Install4JPropertyDescriptor.create(PROPERTY_FILES_ROOT, getBeanClass(), "Resolve relative files in",
                "Relative files can be resolved against the installation directory or against the root of the temporarily extracted archive.")
                .setActionListShownKeys("archive")));
    }

    /**
     * Subclasses that add required properties override this and call super first, as
     * CopyFileActionBeanInfo does, so the files check is kept.
     */
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_FILES, bean);
    }

    protected abstract String getFilesOperationClause();

    protected String getFilesDisplayName() {
        return "Files and directories";
    }

}
