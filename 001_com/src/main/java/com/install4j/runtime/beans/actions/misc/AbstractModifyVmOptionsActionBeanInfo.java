/*
 * Base bean info for actions that change the VM options of a launcher. It sets elevation as the
 * default and registers a required "launcherId" property. Subclasses supply that property's help
 * text through getLauncherDescription.
 */
package com.install4j.runtime.beans.actions.misc;

import com.install4j.api.beaninfo.ActionElevationType;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.runtime.beans.actions.SystemActionBeanInfo;
import com.welneria.internal.annotations.Html;

public abstract class AbstractModifyVmOptionsActionBeanInfo extends SystemActionBeanInfo implements BeanValidator {
    private static final String PROPERTY_LAUNCHER_ID = "launcherId";

    protected AbstractModifyVmOptionsActionBeanInfo(String displayName, @Html String description, String category, boolean enabled, boolean visible, Integer exampleOrder, Class<? extends AbstractModifyVmOptionsAction> beanClass) {
        super(displayName, description, category, enabled, visible, exampleOrder, beanClass);

        setDefaultActionElevationType(ActionElevationType.ELEVATE, true);

        // getLauncherDescription is called here, inside the super constructor, before any subclass
        // field initializers run. An implementation must therefore not rely on instance fields of
        // the subclass.
        addPropertyDescriptor(Install4JPropertyDescriptor.create(PROPERTY_LAUNCHER_ID, getBeanClass(), "Launcher",
                getLauncherDescription(), "launcher"));
    }

    /**
     * Returns the help text for the launcher property. It may contain HTML.
     */
    protected abstract String getLauncherDescription();

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        checkNotEmpty(PROPERTY_LAUNCHER_ID, bean);
    }
}
