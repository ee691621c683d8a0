package com.welneria.internal.wizard;

/**
 * Handles the actions that wizard pages report, such as a changed choice that changes the steps.
 */
public interface PageActionHandler {
    void onPageAction(String action);
}
