/*
 * Describes the uninstaller action that removes installed files. It defaults to elevated
 * execution, attaches uninstall icons through FilesBeanUtil and targets the uninstallation screen.
 */
package com.install4j.runtime.beans.actions;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.FilesBeanUtil;
import com.install4j.runtime.beans.screens.UninstallationScreen;

@BeanInfo
public class UninstallFilesActionBeanInfo extends SystemActionBeanInfo {
    public UninstallFilesActionBeanInfo() {
        super("Uninstall files", "Uninstall all installed files.<p>If a bundled JRE is present, that JRE will be removed after this action is run. This means that some operations, like launching a process, will not be possible anymore and result in an error. Such actions need to be moved before the \"Uninstall files\".</p>", null, false, false, null, UninstallFilesAction.class);
        setDefaultActionElevationType(ActionElevationType.ELEVATE);
        FilesBeanUtil.addUninstallIcons(this);
        // The target screen is given as a class name string and not as a Class object.
        setUninstallerTargetScreen(UninstallationScreen.class.getName());
    }
}
