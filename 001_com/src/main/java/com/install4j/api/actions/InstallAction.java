package com.install4j.api.actions;

/**
 * An action that runs in an installer or a custom application.
 */
public interface InstallAction extends Action {
}
