package com.install4j.runtime.beans.groups;

public abstract class LayoutManagerGroup extends com.install4j.runtime.beans.groups.FormComponentGroup {
}
