/*
 * Base for bean infos of ZIP extraction actions, where the subclass supplies the category. The
 * constructor registers the zip file, a boolean filter script with fixed "file" and "directory"
 * parameters, the destination directory, nested progress options, Unix file and directory modes,
 * and a file name encoding. Both mode properties share one visibility rule: they are hidden when
 * the bean's destination root is ARCHIVE. getExtractionOperation is called during construction to
 * word the mode descriptions, so overrides must not depend on subclass fields. validateBean
 * requires the zip file and destination directory.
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
import com.install4j.api.beaninfo.VisibilityDiscriminator;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.welneria.internal.annotations.Html;

import java.io.File;

public abstract class AbstractExtractZipFileActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {

    /**
     * Protected so subclasses can refer to the same property name; PROPERTY_DESTINATION_DIRECTORY
     * is likewise protected.
     */
    protected static final String PROPERTY_ZIP_FILE = "zipFile";
    private static final String PROPERTY_FILE_FILTER = "fileFilter";
    protected static final String PROPERTY_DESTINATION_DIRECTORY = "destinationDirectory";
    private static final String PROPERTY_MODE = "mode";
    private static final String PROPERTY_DIR_MODE = "dirMode";
    private static final String PROPERTY_SHOW_PROGRESS = "showProgress";
    private static final String PROPERTY_SHOW_FILE_NAMES = "showFileNames";
    private static final String PROPERTY_FILE_NAME_ENCODING = "fileNameEncoding";

    protected AbstractExtractZipFileActionBeanInfo(String name, @Html String description, String category, boolean enabled, boolean selectable, Integer sortOrder, Class<? extends AbstractExtractZipFileAction> actionClass) {
        super(name, description, category, enabled, selectable, sortOrder, actionClass);

        setDefaultActionElevationType(ActionElevationType.ELEVATE);

        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_ZIP_FILE, getBeanClass(), "Zip file", "The zip file that contains the content to be installed.", FileSelectionMode.FILES_ONLY));

        // The script receives the entry as a relative File and a boolean telling whether it is a
        // directory, and returns a boolean. The appended note warns that ZIP entry order is not
        // hierarchical, so rejecting a directory does not reject its contents.
        addPropertyDescriptor(ScriptPropertyDescriptor.create(PROPERTY_FILE_FILTER, getBeanClass(), "File filter script", "The file filter script is invoked for each entry in the ZIP file that is about to be processed by this action. The script is invoked for both directories and files, which are passed as <b>relative files</b>. You can return <tt>true</tt> if the file or directory should be processed or <tt>false</tt> if it should be excluded from processing. If you leave the script empty, all files and directories are processed." +
                "<p>Note that ZIP files have no hierarchical directory structure, so it is not guaranteed that you are passed directory entries before entries of contained files. This also means that by excluding a directory, you do not automatically exclude its contents, you have to check and reject each contained file as well.</p>",
            Boolean.TYPE, new ScriptParameter[]{new ScriptParameter("file", File.class),new ScriptParameter("directory", Boolean.TYPE)}));
        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_DESTINATION_DIRECTORY, getBeanClass(), "Destination directory", "The destination directory. Relative directory information in the zip file will be added to this value. If the destination directory does not exist, it will be created.", FileSelectionMode.DIRECTORIES_ONLY));
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SHOW_PROGRESS, getBeanClass(), "Show progress", "If the action should show its progress with the progress bar and the detail message."));
        // "Show file names" is nested under "Show progress" through BeanInfoUtil.reparent.
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_SHOW_PROGRESS, Install4JPropertyDescriptor.create(PROPERTY_SHOW_FILE_NAMES, getBeanClass(), "Show file names", "If selected, the names of the files that are processed will be shown during the installation.")));

        // This rule ignores its second argument and casts the bean to
        // AbstractExtractZipFileAction. It returns false only when getDestinationRoot() is
        // ArchiveFileOperationRoot.ARCHIVE, so any other root shows the mode properties.
        VisibilityDiscriminator discriminator = (bean, o) -> ((AbstractExtractZipFileAction) bean).getDestinationRoot() != ArchiveFileOperationRoot.ARCHIVE;

        // The description is built from getExtractionOperation. For example, an override returning
        // "extracted" yields "The UNIX access mode of extracted files."
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_MODE, getBeanClass(), "File access mode", "The UNIX access mode of " + getExtractionOperation() + " files.")
                .setVisibilityDiscriminator(discriminator)));

        // Uses the same discriminator instance as the file mode, so both properties are always
        // shown or hidden together.
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_DIR_MODE, getBeanClass(), "Dir access mode", "The UNIX access mode of " + getExtractionOperation() + " directories.")
                .setVisibilityDiscriminator(discriminator)));

        // Not checked by validateBean; per the description, an empty value means UTF-8.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_FILE_NAME_ENCODING, getBeanClass(), "File name encoding", "The encoding for names of ZIP file entries. If you leave this property empty, UTF-8 will be used. Only has an effect with Java 7+."));

    }

    /**
     * Called from the constructor. The returned word is inserted between "of" and "files" or
     * "directories" in the mode descriptions, so it should read as an adjective.
     */
    protected abstract String getExtractionOperation();

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // Only the zip file and destination are required; the filter, modes and encoding are
        // optional.
        checkNotEmpty(PROPERTY_ZIP_FILE, bean);
        checkNotEmpty(PROPERTY_DESTINATION_DIRECTORY, bean);
    }
}
