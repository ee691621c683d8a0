/*
 * Thin subclass of the API's FormComponentBeanInfo. Its three constructors pass their arguments
 * unchanged to the matching super constructors: with an icon holder class, without one, and with
 * an extra horizontal flag plus an icon holder. setIcons delegates icon setup to BeanInfoUtil,
 * passing this bean info as the target.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beaninfo.FormComponentBeanInfo;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Description;

public class SystemFormComponentBeanInfo extends FormComponentBeanInfo {

    public SystemFormComponentBeanInfo(String displayName, @Description String shortDescription, String category, Integer id, Class<? extends FormComponent> beanClass, Class iconHolderClass) {
        super(displayName, shortDescription, category, id, beanClass, iconHolderClass);
    }

    public SystemFormComponentBeanInfo(String displayName, @Description String shortDescription, String category, Integer id, Class<? extends FormComponent> beanClass) {
        super(displayName, shortDescription, category, id, beanClass);
    }

    public SystemFormComponentBeanInfo(String displayName, @Description String shortDescription, String category, boolean horizontal, Integer id, Class<? extends FormComponent> beanClass, Class iconHolderClass) {
        super(displayName, shortDescription, category, horizontal, id, beanClass, iconHolderClass);
    }

    /**
     * Hands both the holder and this bean info to BeanInfoUtil.setIcons, which performs the
     * assignment.
     */
    protected void setIcons(BeanIconHolder iconHolder) {
        BeanInfoUtil.setIcons(iconHolder, this);
    }

}
