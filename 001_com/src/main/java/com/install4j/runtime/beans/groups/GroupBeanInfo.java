/*
 * Base bean info for groups. It passes name, description and bean class to Install4JBeanInfo and
 * stores group settings as named values on the bean descriptor. The content type is always stored
 * at construction. The default name and no-id flag are stored only if a subclass calls their
 * setters.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beaninfo.Install4JBeanInfo;
import com.install4j.config.beans.ConfigType;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.install4j.runtime.beans.common.BeanInfoUtil;
import com.welneria.internal.annotations.Localized;

public abstract class GroupBeanInfo extends Install4JBeanInfo {
    /**
     * Keys under which the values are stored on the bean descriptor. Readers must look them up by
     * these exact names.
     */
    public static final String ATTRIBUTE_CONTENT_BEAN_TYPE = "contentBeanType";

    public static final String ATTRIBUTE_DEFAULT_NAME = "defaultName";
    public static final String ATTRIBUTE_NO_ID = "noId";

    protected GroupBeanInfo(String nameWithSpaces, @Localized String description, Class<? extends Group> beanClass, ConfigType contentType) {
        super(nameWithSpaces, description, null, true, false, null, beanClass);
        // The content type tells what kind of config the group holds, for example FORM_COMPONENT
        // for form-component groups.
        getBeanDescriptor().setValue(ATTRIBUTE_CONTENT_BEAN_TYPE, contentType);
    }

    protected void setDefaultName(String defaultName) {
        getBeanDescriptor().setValue(ATTRIBUTE_DEFAULT_NAME, defaultName);
    }

    protected void setNoId(boolean noId) {
        getBeanDescriptor().setValue(ATTRIBUTE_NO_ID, noId);
    }

    protected void setIcons(BeanIconHolder icons) {
        BeanInfoUtil.setIcons(icons, this);
    }
}
