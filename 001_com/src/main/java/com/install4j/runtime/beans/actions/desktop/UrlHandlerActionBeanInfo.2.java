/*
 * Describes the action that registers a launcher as handler for a custom URL scheme. The
 * constructor builds HTML help text around StartupNotification's class name, defaults elevation to
 * ELEVATE, and registers a scheme property and a launcher property. It then optionally attaches a
 * dismissible macOS notice. validateBean requires both properties to be non-empty. The launcher
 * property name comes from CreateFileAssociationActionBeanInfo, so both actions share that name.
 */
package com.install4j.runtime.beans.actions.desktop;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.launcher.StartupNotification;
import com.install4j.ide.beans.editors.notice.NoticePanel;
import com.install4j.config.ConfigConstants;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.CategoryUtil;

@BeanInfo
public class UrlHandlerActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {

    /**
     * Text for the optional notice panel; it repeats the final paragraph of the help text.
     */
    private static final String MACOS_NOTICE = "For macOS, URL handlers have to be defined on the \"Executable info->macOS options\" step of the launcher wizard.";

    public static final String NAME = "Register a URL handler";
    private static final String PROPERTY_SCHEME = "scheme";

    public UrlHandlerActionBeanInfo() {
        // The help text embeds StartupNotification.class.getName(), so the displayed name follows
        // the class if it is moved or renamed.
        super(
                NAME,
                "Register a URL handler for a custom scheme, so that the launcher is invoked when the user clicks on a link with the specified scheme. " +
                        "<p>On Windows and Linux, the arguments to the main method will contain the URL. On macOS, the arguments are available from the " +
                        "<tt>" + StartupNotification.class.getName() + "</tt> class. If the \"Allow only a single running instance of the application\" " +
                        "check box is selected on the \"Java invocation\" step of the launcher wizard, subsequent invocations are intercepted by the " +
                        "<tt>" + StartupNotification.class.getName() + "</tt> class on all platforms.</p>" +
                        "<p> This action will be automatically reverted by the 'Uninstall files' action.</p>" +
                        "<p>For macOS, URL handlers have to be defined on the \"Executable info->macOS options\" " +
                        "step of the launcher wizard.</p>",
                "Desktop integration", true, true, null, UrlHandlerAction.class);

        setDefaultActionElevationType(ActionElevationType.ELEVATE, true);

        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_SCHEME, getBeanClass(), "Scheme", "The scheme for which the URL handler should be created. Must not include the trailing colon. For example, the scheme <tt>hello</tt> will match URLs like <tt>hello://world</tt>.")));
        // Reuses CreateFileAssociationActionBeanInfo.PROPERTY_LAUNCHER_ID instead of a local
        // constant; validateBean below uses the same reference.
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(CreateFileAssociationActionBeanInfo.PROPERTY_LAUNCHER_ID, getBeanClass(), "Launcher", "The launcher that will be invoked.", "nonServiceLauncher")));

        // Same pattern as the file association notice, but backed by separate ConfigConstants
        // flags, so dismissing one notice does not hide the other.
        if (ConfigConstants.getInstance().isShowNoticePanels()) {
            setNoticePanel(new NoticePanel(MACOS_NOTICE) {
                @Override
                protected boolean isHidden() {
                    return ConfigConstants.getInstance().isUrlHandlerNoticeHidden();
                }

                @Override
                protected void saveHidden() {
                    ConfigConstants.getInstance().setUrlHandlerNoticeVisible(false);
                }
            });
        }
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // The scheme is checked first, then the launcher.
        checkNotEmpty(PROPERTY_SCHEME, bean);
        checkNotEmpty(CreateFileAssociationActionBeanInfo.PROPERTY_LAUNCHER_ID, bean);
    }
}
