package com.install4j.runtime.beans.groups;

public class HorizontalFormComponentGroupBeanInfo extends com.install4j.runtime.beans.groups.LayoutManagerGroupBeanInfo {
}
