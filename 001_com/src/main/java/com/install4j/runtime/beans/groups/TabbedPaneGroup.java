package com.install4j.runtime.beans.groups;

public class TabbedPaneGroup extends com.install4j.runtime.beans.groups.FormComponentGroup {
}
