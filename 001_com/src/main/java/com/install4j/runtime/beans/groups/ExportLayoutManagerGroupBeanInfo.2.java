/*
 * Registers bean info for ExportLayoutManager with an empty name and description, inheriting every
 * layout-group property descriptor.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.core.runtime.formcomponents.layout.ExportLayoutManager;
import com.install4j.runtime.beans.BeanInfo;

@BeanInfo
public class ExportLayoutManagerGroupBeanInfo extends LayoutManagerGroupBeanInfo {

    public ExportLayoutManagerGroupBeanInfo() {
        super("", "", ExportLayoutManager.class);
    }
}
