/*
 * Describes, for the installer configuration, the action that binds file extensions to a launcher.
 * The constructor hands the name, HTML help text, category and action class to the superclass,
 * then registers property descriptors in general, Windows and Unix categories. It also links the
 * action to the file associations screen and can attach a dismissible macOS notice. validateBean
 * later checks a configured bean: extension, description and launcher are always required, and the
 * MIME type is required only when the Unix flag is true. The property-name constants are used both
 * to create descriptors and to validate, so a renamed property must change in both places.
 */
package com.install4j.runtime.beans.actions.desktop;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.ide.beans.editors.notice.NoticePanel;
import com.install4j.config.ConfigConstants;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.install4j.runtime.beans.screens.FileAssociationsScreen;

import java.util.Objects;

/**
 * Implements BeanValidator so that validateBean can check configured action beans. NAME and
 * PROPERTY_LAUNCHER_ID are public, and UrlHandlerActionBeanInfo reuses the launcher property name.
 */
@BeanInfo
public class CreateFileAssociationActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {

    public static final String NAME = "Create a file association";
    /**
     * Shown in the optional notice panel; it repeats the last paragraph of the help text passed to
     * the superclass.
     */
    private static final String MACOS_NOTICE = "For macOS, file associations have to be defined on the \"Executable info->macOS options\" step of the launcher wizard.";

    private static final String PROPERTY_EXTENSION = "extension";
    private static final String PROPERTY_DESCRIPTION = "description";
    /**
     * Public because UrlHandlerActionBeanInfo uses the same string for its launcher property and
     * its validation.
     */
    public static final String PROPERTY_LAUNCHER_ID = "launcherId";
    private static final String PROPERTY_SELECTED = "selected";
    private static final String PROPERTY_WINDOWS = "windows";
    private static final String PROPERTY_WINDOWS_ICON_FILE = "windowsIconFile";
    private static final String PROPERTY_WIN_ADDITIONAL_PARAMETERS = "winAdditionalParameters";
    private static final String PROPERTY_UNIX = "unix";
    private static final String PROPERTY_UNIX_MIME_TYPE = "unixMimeType";

    public CreateFileAssociationActionBeanInfo() {
        super(
                NAME,
                "Create an association between a file extension and a launcher, so that the launcher is " +
                        "invoked when the user double-clicks a file with the selected extension. " +
                        "<p>If the application has not yet been started, the arguments to the main method will contain the " +
                        "file name. Subsequent invocations can be intercepted with the <tt>com.install4j.api.launcher.StartupNotification</tt> class. " +
                        "This action will be automatically reverted by the 'Uninstall files' action.</p>" +
                        "<p>For macOS, file associations have to be defined on the \"Executable info->macOS options\" " +
                        "step of the launcher wizard.</p>",
                "Desktop integration", true, true, null, CreateFileAssociationAction.class);

        // The default elevation is ELEVATE. This class passes an extra true flag, while the
        // files-package beans use the one-argument form.
        setDefaultActionElevationType(ActionElevationType.ELEVATE, true);

        // The description says extensions are entered without a dot and may be comma-separated,
        // for example "txt,log". validateBean only checks that the value is not empty, not its
        // format.
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_EXTENSION, getBeanClass(), "File extension", "The file extension for which the file association should be created. Must not include the leading dot. Multiple extensions can be separated with a comma.")));
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_DESCRIPTION, getBeanClass(), "Description", "A description that is presented to the user as the text next to the corresponding checkbox in the \"File associations\" screen.")));
        // The extra "nonServiceLauncher" argument is passed the same way for the launcher property
        // in UrlHandlerActionBeanInfo.
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_LAUNCHER_ID, getBeanClass(), "Launcher", "The launcher that will be invoked when the file association is invoked by the user.", "nonServiceLauncher")));
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_SELECTED, getBeanClass(), "Selected", "If the file association is selected in the \"File associations\" screen.")));

        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_WINDOWS, getBeanClass(), "Execute on Windows", "If the file association should be performed on Windows.")));
        // setEmptyMessage shows "[Default]" while no icon is chosen, which matches the help text
        // saying that an empty value means the default icon.
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_WINDOWS_ICON_FILE, getBeanClass(), "Icon file for Windows", "An optional icon file (*.ico) for the file association on Windows. If empty, a default icon will be used.").setEmptyMessage("[Default]")));
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_WIN_ADDITIONAL_PARAMETERS, getBeanClass(), "Additional parameters", "Optional additional parameters that will be passed to the executable in front of the file to be opened.")));

        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_UNIX, getBeanClass(), "Execute on Linux/Unix", "If the file association should be performed on Linux/Unix. A MIME type must be specified in that case.")));
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_UNIX_MIME_TYPE, getBeanClass(), "MIME type", "The MIME type to be used for the Unix file association.")));
        // Uses a string literal instead of a constant because validateBean never refers to this
        // property.
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create("unixIconFile", getBeanClass(), "Icon file for Linux/Unix", "An optional icon file (*.png) for the file association on Linux/Unix. If empty, a default icon will be used. A 64x64 icon is recommended.").setEmptyMessage("[Default]")));

        // Links the action to FileAssociationsScreen by its fully qualified class name.
        setAssociatedScreen(FileAssociationsScreen.class.getName());

        // Without this configuration flag, no notice panel is attached at all.
        if (ConfigConstants.getInstance().isShowNoticePanels()) {
            // The anonymous panel ties the notice to a persisted setting. isHidden reads the
            // stored hidden state, and saveHidden clears the visible flag so the notice stays
            // dismissed.
            setNoticePanel(new NoticePanel(MACOS_NOTICE) {
                @Override
                protected boolean isHidden() {
                    return ConfigConstants.getInstance().isFileAssociationNoticeHidden();
                }
                @Override
                protected void saveHidden() {
                    ConfigConstants.getInstance().setFileAssociationNoticeVisible(false);
                }
            });
        }
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // The required properties are checked in this order: extension, description, then
        // launcher.
        checkNotEmpty(PROPERTY_EXTENSION, bean);
        checkNotEmpty(PROPERTY_DESCRIPTION, bean);
        checkNotEmpty(PROPERTY_LAUNCHER_ID, bean);

        // Objects.equals against Boolean.TRUE treats a null or non-Boolean value as false. For
        // example, an unset Unix flag returns null, so the MIME type is not required.
        if (Objects.equals(getPropertyValue(findPropertyDescriptor(PROPERTY_UNIX), bean), Boolean.TRUE)) {
            checkNotEmpty(PROPERTY_UNIX_MIME_TYPE, bean);
        }
    }
}
