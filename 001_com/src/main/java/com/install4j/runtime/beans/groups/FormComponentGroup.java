package com.install4j.runtime.beans.groups;

import com.install4j.api.formcomponents.GroupType;

/**
 * A group of form components that is laid out together.
 */
public abstract class FormComponentGroup extends Group {
    public abstract GroupType getGroupType();
}
