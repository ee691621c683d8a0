package com.install4j.runtime.beans.groups;

public abstract class ControlFlowGroup extends com.install4j.runtime.beans.groups.Group {
}
