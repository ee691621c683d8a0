package com.install4j.runtime.beans.groups;

public abstract class FormComponentGroup extends com.install4j.runtime.beans.groups.Group {
}
