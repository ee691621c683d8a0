package com.install4j.api.formcomponents;

/**
 * A group of form components with its own layout.
 */
public interface LayoutGroup {
    GroupType getGroupType();
}
