package com.install4j.api.beaninfo;

import com.install4j.api.actions.Action;

/**
 * Initializes an action that the IDE adds automatically for an associated screen.
 */
public interface ActionInitializer {
    void initializeAction(Action action);
}
