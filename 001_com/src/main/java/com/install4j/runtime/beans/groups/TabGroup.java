package com.install4j.runtime.beans.groups;

public class TabGroup extends com.install4j.runtime.beans.groups.LayoutManagerGroup {
}
