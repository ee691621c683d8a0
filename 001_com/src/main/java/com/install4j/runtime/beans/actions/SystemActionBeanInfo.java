/*
 * Base for the BeanInfo classes of built-in actions, passing the constructor arguments through to
 * ActionBeanInfo. It adds hooks for setting icons from a holder and for attaching a notice panel
 * to the bean descriptor.
 */
package com.install4j.runtime.beans.actions;

import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionBeanInfo;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Localizable;

import javax.swing.JComponent;

public abstract class SystemActionBeanInfo extends ActionBeanInfo {
    /**
     * Variant that also passes an additional bean class to ActionBeanInfo.
     */
    protected SystemActionBeanInfo(String actionName, @Localizable String iconFileName, String actionTip, boolean screenAction, boolean applicationAction, Integer order, Class<? extends Action> actionClass, Class additionalBeanClass) {
        super(actionName, iconFileName, actionTip, screenAction, applicationAction, order, actionClass, additionalBeanClass);
    }

    protected SystemActionBeanInfo(String actionName, @Localizable String iconFileName, String actionTip, boolean screenAction, boolean applicationAction, Integer order, Class<? extends Action> actionClass) {
        super(actionName, iconFileName, actionTip, screenAction, applicationAction, order, actionClass);
    }

    /**
     * Delegates to BeanInfoUtil, which sets the icons from the holder on this BeanInfo.
     */
    protected void setIcons(BeanIconHolder holder) {
        BeanInfoUtil.setIcons(holder, this);
    }

    /**
     * The notice the IDE shows above the properties of this action.
     */
    protected void setNoticePanel(JComponent noticePanel) {
        // Stored as a named value on the bean descriptor, so whatever reads it must use the key
        // "noticePanel".
        getBeanDescriptor().setValue("noticePanel", noticePanel);
    }
}
