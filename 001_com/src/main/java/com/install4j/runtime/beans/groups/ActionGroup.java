package com.install4j.runtime.beans.groups;

public class ActionGroup extends com.install4j.runtime.beans.groups.ControlFlowGroup {
}
