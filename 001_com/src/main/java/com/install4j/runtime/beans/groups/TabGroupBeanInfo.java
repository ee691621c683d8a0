package com.install4j.runtime.beans.groups;

public class TabGroupBeanInfo extends com.install4j.runtime.beans.groups.LayoutManagerGroupBeanInfo {
}
