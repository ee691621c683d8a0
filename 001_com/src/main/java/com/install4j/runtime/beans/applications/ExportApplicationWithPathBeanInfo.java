/*
 * Bean info that passes empty strings, the ApplicationWithPathMode class and a true flag to the
 * ApplicationWithPathBeanInfo constructor.
 */
package com.install4j.runtime.beans.applications;

import com.install4j.beans.propertypanel.ApplicationWithPathMode;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class ExportApplicationWithPathBeanInfo extends ApplicationWithPathBeanInfo {
    public ExportApplicationWithPathBeanInfo() {
        super("", "", ApplicationWithPathMode.class, true);
    }
}
