/*
 * Supplies the IDE's property descriptions for actions that install files, as a base for their
 * BeanInfo classes. The constructor sets the default elevation, and subclasses then call the two
 * protected add methods to register the shared properties. Each property name constant is passed
 * to Install4JPropertyDescriptor.create together with getBeanClass(), so it must match a property
 * of the action class.
 */
package com.install4j.runtime.beans.actions;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.context.FileInfo;
import com.install4j.runtime.beans.common.CategoryUtil;
import com.welneria.internal.annotations.Localizable;

import java.io.File;

/**
 * Base class of BeanInfo classes for file installation actions.
 */

public class AbstractInstallFilesActionBeanInfo extends SystemActionBeanInfo {
    private static final String PROPERTY_DIRECTORY_RESOLVER_SCRIPT = "directoryResolverScript";
    private static final String PROPERTY_FILE_FILTER_SCRIPT = "fileFilterScript";
    private static final String PROPERTY_SHOW_FILE_NAMES = "showFileNames";
    private static final String PROPERTY_DELAY = "delay";
    private static final String PROPERTY_TRIGGER_REBOOT = "triggerReboot";

    /**
     * Accepts only AbstractInstallFilesAction subclasses as the bean class, so every shared
     * property registered below is looked up on a file installation action.
     */
    public AbstractInstallFilesActionBeanInfo(String actionName, @Localizable String iconFileName, String actionTip, boolean screenMode, boolean applicationAction, Integer order, Class<? extends AbstractInstallFilesAction> beanClass) {
        super(actionName, iconFileName, actionTip, screenMode, applicationAction, order, beanClass);
        // Sets elevation as the default for file installation actions; a subclass constructor can
        // still override it after this super call.
        setDefaultActionElevationType(ActionElevationType.ELEVATE);
    }

    /**
     * Registers the display, certificate and Windows reboot properties in that order, which is the
     * order they are added to this BeanInfo. Delay and trigger reboot go under the Windows
     * category; trigger reboot only matters once delay has postponed an operation until the next
     * reboot.
     */
    protected final void addCommonAdditionalProperties() {
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_SHOW_FILE_NAMES, getBeanClass(), "Show file names", "If selected, the names of the files that are installed will be shown during the installation."));
        ActionUtil.addAcceptAllCertificatesProperty(this);
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_DELAY, getBeanClass(), "Delay if necessary", "If selected and a destination file cannot be replaced, the operation will be scheduled for the next reboot. The context method <tt>isRebootRequired()</tt> will return <tt>true</tt> in this case.")));
        addPropertyDescriptor(CategoryUtil.categoryWindows(Install4JPropertyDescriptor.create(PROPERTY_TRIGGER_REBOOT, getBeanClass(), "Trigger reboot if required", "If selected and an operation is delayed until reboot, the user will be asked for a reboot automatically at the end of installation.")));
    }

    /**
     * Registers two per-file scripts that each get a FileInfo parameter: the file filter returns a
     * boolean to keep or skip a file, and the directory resolver returns a File, where null keeps
     * the standard directory. Both are tagged for the code gallery and placed in the Handlers
     * category.
     */
    protected final void addCommonScriptDescriptors() {
        ScriptPropertyDescriptor fileFilterDescriptor = ScriptPropertyDescriptor.create(PROPERTY_FILE_FILTER_SCRIPT, getBeanClass(), "File filter", "Expression or script that is invoked for each file to decide whether to install the file or not.", boolean.class, new ScriptParameter[]{new ScriptParameter("fileInfo", FileInfo.class)});
        fileFilterDescriptor.setCodeGalleryTags(new String[]{"fileFilter"});
        addPropertyDescriptor(categoryHandlers(fileFilterDescriptor));
        ScriptPropertyDescriptor directoryResolverDescriptor = ScriptPropertyDescriptor.create(PROPERTY_DIRECTORY_RESOLVER_SCRIPT, getBeanClass(), "Directory resolver", "Expression or script that resolves the actual installation directory separately for each installed file. Return <tt>null</tt>, if you would like to choose the standard installation directory for a file.", File.class, new ScriptParameter[]{new ScriptParameter("fileInfo", FileInfo.class)});
        directoryResolverDescriptor.setCodeGalleryTags(new String[]{"directoryResolver"});
        addPropertyDescriptor(categoryHandlers(directoryResolverDescriptor));

    }

    /**
     * Changes the descriptor in place and returns the same object, so a create call can be wrapped
     * in it directly.
     */
    protected final Install4JPropertyDescriptor categoryHandlers(Install4JPropertyDescriptor propertyDescriptor) {
        propertyDescriptor.setPropertyCategory("Handlers");
        return propertyDescriptor;
    }
}
