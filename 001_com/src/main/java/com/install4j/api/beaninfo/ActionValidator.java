package com.install4j.api.beaninfo;

import com.install4j.api.actions.Action;

import java.util.List;

/**
 * Validates an action in the context of the action list keys it is contained in.
 */
public interface ActionValidator {
    void validateAction(Action action, List<String> actionListKeys) throws BeanValidationException;
}
