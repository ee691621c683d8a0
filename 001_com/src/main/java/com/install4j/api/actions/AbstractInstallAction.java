package com.install4j.api.actions;

import com.install4j.api.beans.AbstractBean;

/**
 * Base of actions that run in an installer.
 */
public abstract class AbstractInstallAction extends AbstractBean implements InstallAction {
}
