/*
 * Describes the action that links file extensions to a launcher. The constructor registers
 * general, Windows and Unix property descriptors under their categories and ties the action to the
 * file associations screen. When custom widgets are enabled, it also adds a dismissible macOS
 * notice whose hidden state is kept in GlobalSettings. validateBean then requires extension,
 * description and launcher, and the MIME type only when the Unix flag is true.
 */
package com.install4j.runtime.beans.actions.desktop;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.beans.propertypanel.HidableCheckBox;
import com.install4j.config.GlobalSettings;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.install4j.runtime.beans.screens.FileAssociationsScreen;

import java.util.Objects;

@BeanInfo
public class CreateFileAssociationActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    /**
     * Public constant holding the display name passed to the base class.
     */
    public static final String NAME = "Create a file association";
    /**
     * Text of the notice panel; the same sentence also ends the action description.
     */
    private static final String MACOS_NOTICE = "For macOS, file associations have to be defined on the \"Executable info->macOS options\" step of the launcher wizard.";
    private static final String PROPERTY_EXTENSION = "extension";
    private static final String PROPERTY_DESCRIPTION = "description";
    /**
     * Public because UrlHandlerActionBeanInfo reuses it for its own launcher property, so both
     * actions store the launcher under the same key.
     */
    public static final String PROPERTY_LAUNCHER_ID = "launcherId";
    private static final String PROPERTY_SELECTED = "selected";
    private static final String PROPERTY_WINDOWS = "windows";
    private static final String PROPERTY_WINDOWS_ICON_FILE = "windowsIconFile";
    private static final String PROPERTY_WIN_ADDITIONAL_PARAMETERS = "winAdditionalParameters";
    private static final String PROPERTY_UNIX = "unix";
    private static final String PROPERTY_UNIX_MIME_TYPE = "unixMimeType";

    public CreateFileAssociationActionBeanInfo() {
        super(NAME,
                "Create an association between a file extension and a launcher, so that the launcher is invoked " +
                        "when the user double-clicks a file with the selected extension. " +
                        "<p>If the application has not yet been started, the arguments to the main method will contain the file name. Subsequent invocations can be intercepted with the <tt>com.install4j.api.launcher.StartupNotification</tt> class. " +
                        "This action will be automatically reverted by the 'Uninstall files' action.</p>" +
                        "<p>For macOS, file associations have to be defined on the \"Executable info->macOS options\" step of the launcher wizard.</p>", "Desktop integration",
                true,
                true,
                null,
                CreateFileAssociationAction.class);

        setDefaultActionElevationType(ActionElevationType.ELEVATE, true);
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_EXTENSION,
                getBeanClass(),
                "File extension",
                "The file extension for which the file association should be created. Must not include the leading dot. Multiple extensions can be separated with a comma.")));
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_DESCRIPTION,
                getBeanClass(),
                "Description",
                "A description that is presented to the user as the text next to the corresponding checkbox in the \"File associations\" screen.")));
        // The extra "nonServiceLauncher" argument sets this descriptor apart from the others here;
        // UrlHandlerActionBeanInfo passes the same value for its launcher.
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_LAUNCHER_ID,
                getBeanClass(),
                "Launcher",
                "The launcher that will be invoked when the file association is invoked by the user.",
                "nonServiceLauncher")));
        // Not checked by validateBean; an unset value is accepted.
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_SELECTED,
                getBeanClass(),
                "Selected",
                "If the file association is selected in the \"File associations\" screen.")));

        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_WINDOWS,
                getBeanClass(),
                "Execute on Windows",
                "If the file association should be performed on Windows.")));
        // setEmptyMessage supplies the "[Default]" text for an empty value, in line with the
        // description's note that a default icon is then used.
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_WINDOWS_ICON_FILE,
                getBeanClass(),
                "Icon file for Windows",
                "An optional icon file (*.ico) for the file association on Windows. If empty, a default icon will be used.").setEmptyMessage("[Default]")));
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_WIN_ADDITIONAL_PARAMETERS,
                getBeanClass(),
                "Additional parameters",
                "Optional additional parameters that will be passed to the executable in front of the file to be opened.")));
        // Setting this flag to true is what makes validateBean demand the MIME type below.
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_UNIX,
                getBeanClass(),
                "Execute on Linux/Unix",
                "If the file association should be performed on Linux/Unix. A MIME type must be specified in that case.")));
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create(PROPERTY_UNIX_MIME_TYPE,
                getBeanClass(),
                "MIME type",
                "The MIME type to be used for the Unix file association.")));
        // The only descriptor here registered with an inline name instead of a constant; no
        // validation refers to it.
        addPropertyDescriptor(CategoryUtil.categoryUnix(Install4JPropertyDescriptor.create("unixIconFile",
                getBeanClass(),
                "Icon file for Linux/Unix",
                "An optional icon file (*.png) for the file association on Linux/Unix. If empty, a default icon will be used. " +
                        "A 64x64 icon is recommended.").setEmptyMessage("[Default]")));

        // Links the action to FileAssociationsScreen, the screen that the "description" and
        // "selected" properties refer to.
        setAssociatedScreen(FileAssociationsScreen.class.getName());
        // Without custom widgets no notice panel is set at all.
        if (GlobalSettings.getInstance().isCustomWidgetsEnabled()) {
            // The anonymous checkbox keeps its state in the GlobalSettings singleton: it counts as
            // hidden once isShowFileAssociationNotice is false, and saveHidden sets that flag to
            // false, so one dismissal hides it for later instances of this bean info too.
            setNoticePanel(new HidableCheckBox(MACOS_NOTICE) {
                @Override
                protected boolean isHidden() {
                    return !GlobalSettings.getInstance().isShowFileAssociationNotice();
                }

                @Override
                protected void saveHidden() {
                    GlobalSettings.getInstance().setShowFileAssociationNotice(false);
                }
            });
        }
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // The three general properties must be non-empty; the Windows fields and the icon files
        // are not checked.
        checkNotEmpty(PROPERTY_EXTENSION, bean);
        checkNotEmpty(PROPERTY_DESCRIPTION, bean);
        checkNotEmpty(PROPERTY_LAUNCHER_ID, bean);

        // Objects.equals against Boolean.TRUE treats null or a non-Boolean value as false, so a
        // missing flag skips the check without throwing. For example, unix = true with an empty
        // unixMimeType fails, while unix = false with an empty MIME type passes.
        if (Objects.equals(getPropertyValue(findPropertyDescriptor(PROPERTY_UNIX), bean), Boolean.TRUE)) {
            checkNotEmpty(PROPERTY_UNIX_MIME_TYPE, bean);
        }
    }
}
