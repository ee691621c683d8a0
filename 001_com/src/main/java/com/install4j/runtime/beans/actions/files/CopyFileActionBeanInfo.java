/*
 * Bean info for the copy action. Its constructor chain first adds the source files and filter
 * scripts, then a show-progress pair, then a destination with its own resolution root. After that
 * come the source root, and finally overwrite, uninstall, symlink, UNIX and Windows options. Those
 * last options are hidden once the destination root is the extracted archive. initializeAction
 * sets that root when the action is created in a list shown with the "archive" key. Validation
 * requires both sources and a destination.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionListInitializer;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.FilePropertyDescriptor;
import com.install4j.api.beaninfo.FileSelectionMode;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.VisibilityDiscriminator;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.welneria.internal.d.i;

import java.util.List;

@BeanInfo
public class CopyFileActionBeanInfo extends AbstractRecursiveFileActionBeanInfo implements ActionListInitializer, BeanValidator {
    private static final String PROPERTY_DESTINATION_FILE = "destinationFile";
    private static final String PROPERTY_OVERWRITE_MODE = "overwriteMode";
    private static final String PROPERTY_UNINSTALL_MODE = "uninstallMode";
    private static final String PROPERTY_MODE = "mode";
    private static final String PROPERTY_DIRECTORY_MODE = "directoryMode";
    private static final String PROPERTY_SHARED = "shared";
    private static final String PROPERTY_DELAY = "delay";
    private static final String PROPERTY_TRIGGER_REBOOT = "triggerReboot";
    private static final String PROPERTY_DESTINATION_ROOT = "destinationRoot";
    private static final String PROPERTY_SYMLINK_MODE = "symlinkMode";
    private static final String PROPERTY_SYMLINK_FAILURE_MODE = "symlinkFailureMode";

    @BeanInfo
    public CopyFileActionBeanInfo() {
        // The protected constructor below lets subclasses bound to a CopyFileAction subtype reuse
        // this whole property set under their own name and help text.
        this("Copy files and directories", "Copy files and directories. This action will be automatically reverted by the 'Uninstall files' action.", CopyFileAction.class);
    }

    protected CopyFileActionBeanInfo(String shortName, @i String helpText, Class<? extends CopyFileAction> actionBeanClass) {
        super(shortName, helpText, actionBeanClass, "File operations");

        // Sort key -10 orders the destination relative to the other properties. Per the help text,
        // a destination path that is not an existing directory is treated as a target file.
        addPropertyDescriptor(FilePropertyDescriptor.create(PROPERTY_DESTINATION_FILE, getBeanClass(), "Destination directory",
                "The destination directory. If you have selected a single source file, this can also be a file rather than a directory. " +
                        "The destination directory will not be created, it must exist before this action is executed, otherwise it will be " +
                        "treated as a destination file.",
                FileSelectionMode.FILES_AND_DIRECTORIES).setSortKey(-10));
        // Mirrors addFilesRootProperty for the destination: the root choice nests under the
        // destination and is limited to lists with the "archive" key.
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_DESTINATION_FILE, Install4JPropertyDescriptor.create(PROPERTY_DESTINATION_ROOT, getBeanClass(), "Resolve relative file in",
                "A relative destination file can be resolved against the installation directory or against the root of the temporarily extracted archive.")
                .setActionListShownKeys("archive")));

        // Added here, after the destination properties, because the superclass constructor does
        // not add the source root itself.
        addFilesRootProperty();
        // The following properties only apply when the destination is not inside the extracted archive
        VisibilityDiscriminator discriminator = (bean, o) -> ((CopyFileAction) bean).getDestinationRoot() != ArchiveFileOperationRoot.ARCHIVE;
        // The discriminator compares by reference, so any destination root other than ARCHIVE,
        // including null, keeps these properties visible.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_OVERWRITE_MODE, getBeanClass(), "Overwrite mode", "How to handle an existing destination file.").setVisibilityDiscriminator(discriminator));
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_UNINSTALL_MODE, getBeanClass(), "Uninstall mode", "The mode how the uninstaller should handle the files created with this action.").setVisibilityDiscriminator(discriminator));

        // One shared category string groups both symlink properties under the same heading.
        String symlinkCategory = "Symlinks";
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SYMLINK_MODE, getBeanClass(), "Symlink handling", "If symlinks are created, absolute symlinks will always be created with the same absolute target path. Relative symlinks can either retain the same relative target path or point to the same file as the source as an absolute target.")
                .setVisibilityDiscriminator(discriminator).setPropertyCategory(symlinkCategory));
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SYMLINK_FAILURE_MODE, getBeanClass(), "On symlink creation failure", "How the action should handle a failure to create symlinks. This mainly applies to Windows.")
                .setVisibilityDiscriminator(discriminator).setPropertyCategory(symlinkCategory));

        // Both UNIX access modes use the same discriminator, so they disappear together with the
        // other options when copying into the archive.
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_MODE, getBeanClass(), "Access mode", "The UNIX access mode for files.").setVisibilityDiscriminator(discriminator)));
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_DIRECTORY_MODE, getBeanClass(), "Directory access mode", "The UNIX access mode for directories.").setVisibilityDiscriminator(discriminator)));
        // The Windows options, shared-file registration, delay until reboot and triggering a
        // reboot, are hidden by the same discriminator.
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_SHARED, getBeanClass(), "Shared file", "If created files should be registered as a shared files.").setVisibilityDiscriminator(discriminator)));
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_DELAY, getBeanClass(), "Delay if necessary", "If selected and a destination file cannot be replaced, the operation will be scheduled for the next reboot. The context method <tt>isRebootRequired()</tt> will return <tt>true</tt> in this case.").setVisibilityDiscriminator(discriminator)));
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_TRIGGER_REBOOT, getBeanClass(), "Trigger reboot if required", "If selected and the operation is delayed until reboot, the user will be asked for a reboot automatically at the end of installation.").setVisibilityDiscriminator(discriminator)));

    }

    @Override
    protected String getFilesOperationClause() {
        return "to be copied";
    }

    @Override
    protected String getFilesDisplayName() {
        return "Source files or directories";
    }

    /**
     * Returning false suppresses the recursive flag that the superclass would otherwise add.
     */
    @Override
    protected boolean isRecursiveSupported() {
        return false;
    }

    /**
     * Returning true makes the superclass add show progress, with show file names nested under it.
     */
    @Override
    protected boolean isProgressSupported() {
        return true;
    }

    /**
     * Runs the inherited non-empty check on the source files, then requires a destination, so a
     * bean missing either fails.
     */
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        checkNotEmpty(PROPERTY_DESTINATION_FILE, bean);
    }

    @Override
    public void initializeAction(Action action, List<String> shownDescriptors) {
        if (shownDescriptors.contains("archive")) {
            ((CopyFileAction) action).setDestinationRoot(ArchiveFileOperationRoot.ARCHIVE);
        }
    }
}
