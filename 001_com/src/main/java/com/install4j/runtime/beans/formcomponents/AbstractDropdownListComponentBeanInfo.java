package com.install4j.runtime.beans.formcomponents;

import com.install4j.runtime.beans.BeanInfo;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.NotLocalized;

/**
 * Bean info base for dropdown-style list components: it files them under the "Option selectors"
 * type with no explicit order and adds widget style properties labelled after the list type,
 * filtered through isWidgetStylePropertyIncluded.
 */
@BeanInfo
public abstract class AbstractDropdownListComponentBeanInfo extends AbstractListComponentBeanInfo {
    public AbstractDropdownListComponentBeanInfo(String formComponentName, @NotLocalized String typeId,
                                                 Class<? extends AbstractListComponent> beanClass) {
        super(formComponentName, typeId, "Option selectors", null,  beanClass);

        BeanInfoUtil.addWidgetStyleProperties(this, getListTypeVerbose() + " widget style", getListTypeVerbose(),
                this::isWidgetStylePropertyIncluded);
    }

    /**
     * Default keeps every widget style property. Subclasses override it to drop some by property
     * name.
     */
    protected boolean isWidgetStylePropertyIncluded(String propertyName) {
        return true;
    }
}
