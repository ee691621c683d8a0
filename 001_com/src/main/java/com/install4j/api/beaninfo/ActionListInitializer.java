package com.install4j.api.beaninfo;

import com.install4j.api.actions.Action;

import java.util.List;

/**
 * Initializes an action that is added to an action list property, given the keys of that list.
 */
public interface ActionListInitializer {
    void initializeAction(Action action, List<String> actionListKeys);
}
