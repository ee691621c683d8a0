/*
 * Describes form components that run either one script or a whole action list when used. A
 * configurable action type property decides which of the two child properties is shown and which
 * one is checked. Concrete subclasses call addActionProperties and supply mainCategory to choose
 * where the action type appears.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.ActionListPropertyDescriptor;
import com.install4j.api.beaninfo.BeanValidationException;
import com.install4j.api.beaninfo.BeanValidator;
import com.install4j.api.beaninfo.Install4JPropertyDescriptor;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beaninfo.ScriptPropertyDescriptor;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.ConfigurableActionType;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.UserVisible;

@BeanInfo
public abstract class ActionComponentBeanInfo extends LeadingLabelComponentBeanInfo implements BeanValidator {
    /**
     * These are property names on ActionComponent beans, shared by the descriptors and by
     * validateBean.
     */
    private static final String PROPERTY_CONFIGURABLE_ACTION_TYPE = "configurableActionType";
    private static final String PROPERTY_ACTION_SCRIPT = "actionScript";
    private static final String PROPERTY_ACTION_LIST = "actionList";


    public ActionComponentBeanInfo(String name, @UserVisible String description, String pageKey, Integer version, Class<? extends ActionComponent> beanClass) {
        super(name, description, pageKey, version, beanClass);
    }

    /**
     * Registers the action type property, then the script and action list descriptors reparented
     * under it, so they show as children of the type. Each child has a visibility discriminator
     * that compares the type value by identity with an enum constant. Only the child that matches
     * the selected type is visible.
     */
    protected void addActionProperties() {
        addPropertyDescriptor(mainCategory(Install4JPropertyDescriptor.create(PROPERTY_CONFIGURABLE_ACTION_TYPE, getBeanClass(), "Action type",
                "The type of the action that should be executed by the button is clicked. You can either choose to configure a single script or an entire list of actions.")));

        // The script returns void and receives the FormEnvironment as its formEnvironment
        // parameter, the same parameter the action list exposes to its actions.
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_CONFIGURABLE_ACTION_TYPE, ScriptPropertyDescriptor.create(PROPERTY_ACTION_SCRIPT, getBeanClass(), "Action script",
                "The script that is executed when the button is clicked by the user. The return type is <tt>void</tt>.",
                void.class,
                new ScriptParameter("formEnvironment", FormEnvironment.class)).setCodeGalleryTags("action")
                .setVisibilityDiscriminator((bean, o) -> o ==  ConfigurableActionType.SCRIPT)));

        // The action list is given the "noRollback" action key and the formEnvironment script
        // parameter for the scripts of its actions.
        addPropertyDescriptor(BeanInfoUtil.reparent(PROPERTY_CONFIGURABLE_ACTION_TYPE, ActionListPropertyDescriptor.create(PROPERTY_ACTION_LIST, getBeanClass(), "Action list",
                "A list of actions that is executed when the button is clicked by the user.").setActionKeys("noRollback").
                setExtraScriptParameters(new ScriptParameter("formEnvironment", FormEnvironment.class))
                .setVisibilityDiscriminator((bean, o) -> o == ConfigurableActionType.ACTION_LIST)));
    }

    @Override
    public void validateBean(Bean bean) throws BeanValidationException {
        super.validateBean(bean);
        // Only the SCRIPT type requires a non-empty actionScript; the ACTION_LIST type has no
        // emptiness check here.
        if (((ActionComponent) bean).getConfigurableActionType() == ConfigurableActionType.SCRIPT) {
            checkNotEmpty(PROPERTY_ACTION_SCRIPT, bean);
        }
    }

    /**
     * Subclasses decide which category the action type property is placed in, for example by
     * setting it on the descriptor and returning it.
     */
    protected abstract Install4JPropertyDescriptor mainCategory(Install4JPropertyDescriptor descriptor);
}
