package com.install4j.runtime.beans.groups;

public class VerticalFormComponentGroup extends com.install4j.runtime.beans.groups.LayoutManagerGroup {
}
