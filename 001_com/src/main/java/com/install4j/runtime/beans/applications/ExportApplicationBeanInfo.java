/*
 * Bean info for an application bean, handing empty strings and the ApplicationModeless mode class
 * to ApplicationBeanInfo.
 */
package com.install4j.runtime.beans.applications;

import com.install4j.beans.propertypanel.ApplicationModeless;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class ExportApplicationBeanInfo extends ApplicationBeanInfo {
    public ExportApplicationBeanInfo() {
        super("", "", ApplicationModeless.class);
    }
}
