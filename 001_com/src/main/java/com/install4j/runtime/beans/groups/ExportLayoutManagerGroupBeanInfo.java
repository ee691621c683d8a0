/*
 * Bean info for a layout manager group, built from two empty strings and the VerticalGroup class.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.beans.propertypanel.VerticalGroup;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class ExportLayoutManagerGroupBeanInfo extends LayoutManagerGroupBeanInfo {

    public ExportLayoutManagerGroupBeanInfo() {
        super("", "", VerticalGroup.class);
    }

}
