package com.install4j.runtime.beans.groups;

public class ScreenGroup extends com.install4j.runtime.beans.groups.ControlFlowGroup {
}
