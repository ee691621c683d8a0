/*
 * Describes the action that registers a launcher for a custom URL scheme. The constructor builds a
 * description that names StartupNotification by its class name and makes elevation the default. It
 * registers a scheme property and a launcher property that reuses the launcher key from
 * CreateFileAssociationActionBeanInfo. When custom widgets are enabled, it adds the same kind of
 * dismissible macOS notice. Unlike the file association action, no associated screen is set, and
 * validateBean requires both properties to be non-empty.
 */
package com.install4j.runtime.beans.actions.desktop;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.launcher.StartupNotification;
import com.install4j.beans.propertypanel.HidableCheckBox;
import com.install4j.config.GlobalSettings;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.install4j.runtime.beans.common.CategoryUtil;

@BeanInfo
public class UrlHandlerActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    private static final String MACOS_NOTICE = "For macOS, URL handlers have to be defined on the \"Executable info->macOS options\" step of the launcher wizard.";
    public static final String NAME = "Register a URL handler";
    private static final String PROPERTY_SCHEME = "scheme";

    public UrlHandlerActionBeanInfo() {
        // StartupNotification.class.getName() is concatenated into the HTML, so the text follows
        // the class's actual name.
        super(NAME,
                "Register a URL handler for a custom scheme, so that the launcher is invoked " +
                        "when the user clicks on a link with the specified scheme. " +
                        "<p>On Windows and Linux, the arguments to the main method will contain the URL. On macOS, the arguments are available from the <tt>" + StartupNotification.class.getName() + "</tt> class. " +
                        "If the \"Allow only a single running instance of the application\" check box is selected on the \"Java invocation\" step of the launcher wizard, subsequent invocations are intercepted by " +
                        "the <tt>" + StartupNotification.class.getName() + "</tt> class on all platforms.</p>" +
                        "<p> This action will be automatically reverted by the 'Uninstall files' action.</p>" +
                        "<p>For macOS, URL handlers have to be defined on the \"Executable info->macOS options\" step of the launcher wizard.</p>",
                "Desktop integration",
                true,
                true,
                null,
                UrlHandlerAction.class);

        setDefaultActionElevationType(ActionElevationType.ELEVATE, true);
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(PROPERTY_SCHEME,
                getBeanClass(),
                "Scheme",
                "The scheme for which the URL handler should be created. Must not include the trailing colon. For example, the scheme <tt>hello</tt> will match URLs like <tt>hello://world</tt>.")));
        // Shares the "launcherId" key and the "nonServiceLauncher" argument with the file
        // association action.
        addPropertyDescriptor(CategoryUtil.categoryGeneral(Install4JPropertyDescriptor.create(CreateFileAssociationActionBeanInfo.PROPERTY_LAUNCHER_ID,
                getBeanClass(),
                "Launcher",
                "The launcher that will be invoked.",
                "nonServiceLauncher")));

        if (GlobalSettings.getInstance().isCustomWidgetsEnabled()) {
            // Uses its own ShowUrlHandlerNotice flag, so dismissing this notice leaves the file
            // association notice shown, and the other way round.
            setNoticePanel(new HidableCheckBox(MACOS_NOTICE) {
                @Override
                protected boolean isHidden() {
                    return !GlobalSettings.getInstance().isShowUrlHandlerNotice();
                }

                @Override
                protected void saveHidden() {
                    GlobalSettings.getInstance().setShowUrlHandlerNotice(false);
                }
            });
        }
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        // The scheme is checked first, so a bean missing both properties reports the scheme.
        checkNotEmpty(PROPERTY_SCHEME, bean);
        checkNotEmpty(CreateFileAssociationActionBeanInfo.PROPERTY_LAUNCHER_ID, bean);
    }
}
