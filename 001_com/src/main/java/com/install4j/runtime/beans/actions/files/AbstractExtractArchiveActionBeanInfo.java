/*
 * Base for bean infos of archive extraction actions. The constructor fixes the category "ZIP files
 * and archives" and the ELEVATE default, then registers the archive file, a boolean filter script,
 * the destination directory and nested progress options. The archive label, description, script
 * parameters and extra filter note come from abstract methods that the constructor calls. These
 * run before any subclass field initializers, so implementations must not depend on subclass
 * instance fields. validateBean requires the archive file and destination directory.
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
import com.welneria.internal.annotations.Html;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractExtractArchiveActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {

    private static final String PROPERTY_ARCHIVE_FILE = "archiveFile";
    private static final String PROPERTY_FILE_FILTER = "fileFilter";
    private static final String PROPERTY_DESTINATION_DIRECTORY = "destinationDirectory";
    private static final String PROPERTY_SHOW_PROGRESS = "showProgress";
    private static final String PROPERTY_SHOW_FILE_NAMES = "showFileNames";

    /**
     * Unlike AbstractExtractZipFileActionBeanInfo, subclasses cannot choose the category; it is
     * fixed in the super call below.
     */
    protected AbstractExtractArchiveActionBeanInfo(String name, @Html String description, boolean enabled, boolean selectable, Integer sortOrder, Class<? extends AbstractExtractArchiveAction> actionClass) {
        super(name, description, "ZIP files and archives", enabled, selectable, sortOrder, actionClass);

        setDefaultActionElevationType(ActionElevationType.ELEVATE);

        // The label and description come from subclass overrides invoked during construction.
        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_ARCHIVE_FILE, getBeanClass(), getArchiveDisplayName(), getArchiveDescription(), FileSelectionMode.FILES_ONLY));
        // The filter script must return a boolean. Its parameters and an appended HTML note come
        // from the subclass, so each archive type can explain its own ordering of entries.
        addPropertyDescriptor(ScriptPropertyDescriptor.create(PROPERTY_FILE_FILTER, getBeanClass(), "File filter script", "The file filter script is invoked for each entry in the archive file that is about to be processed by this action. The script is invoked for both directories and files, which are passed as <b>relative files</b>. You can return <tt>true</tt> if the file or directory should be processed or <tt>false</tt> if it should be excluded from processing. If you leave the script empty, all files and directories are processed." + getHierarchicalNote(), Boolean.TYPE, getScriptParameters()));
        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_DESTINATION_DIRECTORY, getBeanClass(), "Destination directory", "The destination directory. Relative directory information in the zip file will be added to this value. If the destination directory does not exist, it will be created.", FileSelectionMode.DIRECTORIES_ONLY));
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SHOW_PROGRESS, getBeanClass(), "Show progress", "If the action should show its progress with the progress bar and the detail message."));
        // BeanInfoUtil.reparent nests "Show file names" under "Show progress".
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_SHOW_PROGRESS, Install4JPropertyDescriptor.create(PROPERTY_SHOW_FILE_NAMES, getBeanClass(), "Show file names", "If selected, the names of the files that are processed will be shown during the installation.")));
    }

    /**
     * The result goes directly into the script descriptor, so an implementation must return an
     * array, even an empty one, never null.
     */
    @NotNull
    protected abstract ScriptParameter[] getScriptParameters();

    protected abstract String getArchiveDescription();

    protected abstract String getArchiveDisplayName();

    /**
     * Appended directly after the filter description, so it should be an HTML fragment, such as a
     * paragraph; an empty string adds nothing.
     */
    @Html
    protected abstract String getHierarchicalNote();

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // Only the archive file and destination are required; the filter script and progress
        // options may stay at their defaults.
        checkNotEmpty(PROPERTY_ARCHIVE_FILE, bean);
        checkNotEmpty(PROPERTY_DESTINATION_DIRECTORY, bean);
    }
}
