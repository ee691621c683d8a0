/*
 * Describes action beans by storing their settings as named values on the bean descriptor from
 * Install4JBeanInfo. The constructors pass the display data, flags, sort key, bean class and
 * optional customizer class to the superclass unchanged. Each setter writes one or two keyed
 * values, and a later call with the same key replaces the earlier value.
 */
package com.install4j.api.beaninfo;

import com.install4j.api.actions.Action;

/**
 * Bean info of an action. The flags mark actions that need the installed files and actions that
 * can be used more than once.
 */
public class ActionBeanInfo extends Install4JBeanInfo {

    protected ActionBeanInfo(String displayName, String shortDescription, String category, boolean multipleInstancesSupported,
                             boolean installedFilesRequired, Integer sortKey, Class<? extends Action> beanClass) {
        // Delegates to the full constructor with a null customizer class.
        this(displayName, shortDescription, category, multipleInstancesSupported, installedFilesRequired, sortKey, beanClass, null);
    }

    protected ActionBeanInfo(String displayName, String shortDescription, String category, boolean multipleInstancesSupported,
                             boolean installedFilesRequired, Integer sortKey, Class<? extends Action> beanClass, Class customizerClass) {
        super(displayName, shortDescription, category, multipleInstancesSupported, installedFilesRequired, sortKey, beanClass, customizerClass);
    }

    public void setDefaultActionElevationType(ActionElevationType actionElevationType) {
        // The one-argument form always marks the elevation type as configurable.
        setDefaultActionElevationType(actionElevationType, true);
    }

    public void setDefaultActionElevationType(ActionElevationType actionElevationType, boolean configurable) {
        // Both keys are written on every call, so a later call also replaces the configurable flag
        // that an earlier call set.
        getBeanDescriptor().setValue("defaultActionElevationType", actionElevationType);
        getBeanDescriptor().setValue("configurableElevationType", configurable);
    }

    public void setFullPrivilegesRequired(boolean fullPrivilegesRequired) {
        getBeanDescriptor().setValue("fullPrivilegesRequired", fullPrivilegesRequired);
    }

    public void setWindowsOnly(boolean windowsOnly) {
        getBeanDescriptor().setValue("windowsOnly", windowsOnly);
    }

    public void setAssociatedScreen(String screenClassName) {
        // The screen is recorded by its class name as a string, not as a Class object.
        getBeanDescriptor().setValue("associatedScreen", screenClassName);
    }

    public void setUninstallerTargetScreen(String screenClassName) {
        // Stored under its own key, separate from associatedScreen, so the two can name different
        // screens.
        getBeanDescriptor().setValue("uninstallerTargetScreen", screenClassName);
    }

    public void setDefaultFailureStrategy(FailureStrategy failureStrategy) {
        getBeanDescriptor().setValue("defaultFailureStrategy", failureStrategy);
    }

    public void setAskUserFailureDefaults(AskUserFailureDefaults askUserFailureDefaults) {
        getBeanDescriptor().setValue("askUserFailureDefaults", askUserFailureDefaults);
    }
}
