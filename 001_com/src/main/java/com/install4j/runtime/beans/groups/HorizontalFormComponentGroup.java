package com.install4j.runtime.beans.groups;

public class HorizontalFormComponentGroup extends com.install4j.runtime.beans.groups.LayoutManagerGroup {
}
