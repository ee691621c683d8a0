/*
 * Base bean info for built-in screens. Both constructors call init after the superclass
 * constructor. init stores this object in the bean descriptor under "formComponentsInitializer" or
 * "actionsInitializer" when its runtime class implements the matching interface. The helpers below
 * wrap icon setup and build the default condition expression that skips the screen in streamlined
 * installations.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.api.beaninfo.ScreenBeanInfo;
import com.install4j.api.screens.Screen;
import com.install4j.config.actions.ActionsInitializer;
import com.install4j.config.actions.FormComponentsInitializer;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.NullableArg;

import org.jetbrains.annotations.Nullable;

public class SystemScreenBeanInfo extends ScreenBeanInfo {

    public static final String STYLE_NAME_BANNER = "Banner";
    public static final String STYLE_NAME_WELCOME = "Welcome";

    public SystemScreenBeanInfo(String displayName, @NullableArg String shortDescription, String category, boolean configurableInFileAssociations, boolean canBeReferencedByName, Integer sortKey, Class<? extends Screen> beanClass,
                                Class customizerClass) {
        super(displayName, shortDescription, category, configurableInFileAssociations, canBeReferencedByName, sortKey, beanClass, customizerClass);
        init();
    }

    public SystemScreenBeanInfo(String displayName, @NullableArg String shortDescription, String category, boolean configurableInFileAssociations, boolean canBeReferencedByName, Integer sortKey, Class<? extends Screen> beanClass) {
        super(displayName, shortDescription, category, configurableInFileAssociations, canBeReferencedByName, sortKey, beanClass);
        init();
    }

    private void init() {
        // instanceof checks the runtime class, so interfaces implemented only by subclasses are
        // detected even though this runs in the base constructor.
        if (this instanceof FormComponentsInitializer) {
            getBeanDescriptor().setValue("formComponentsInitializer", this);
        }
        if (this instanceof ActionsInitializer) {
            getBeanDescriptor().setValue("actionsInitializer", this);
        }
    }

    protected void setIcons(BeanIconHolder iconHolder) {
        BeanInfoUtil.setIcons(iconHolder, this);
    }

    protected void onlyIfNotStreamlined() {
        onlyIfNotStreamlinedAnd(null);
    }

    /**
     * The clause is appended verbatim after " && " with no parentheses added. For example, "x"
     * gives "!context.getBooleanVariable(\"sys.streamlinedInstallation\") && x", and null gives
     * only the negated check.
     */
    protected void onlyIfNotStreamlinedAnd(@Nullable String additionalCondition) {
        setDefaultConditionExpression("!context.getBooleanVariable(\"sys.streamlinedInstallation\")" +
                ((additionalCondition != null) ? " && " + additionalCondition : ""));
    }

}
