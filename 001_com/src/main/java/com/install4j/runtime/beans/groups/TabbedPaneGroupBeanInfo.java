package com.install4j.runtime.beans.groups;

public class TabbedPaneGroupBeanInfo extends com.install4j.runtime.beans.groups.FormComponentGroupBeanInfo {
}
