package com.install4j.runtime.beans.groups;

public class VerticalFormComponentGroupBeanInfo extends com.install4j.runtime.beans.groups.LayoutManagerGroupBeanInfo {
}
