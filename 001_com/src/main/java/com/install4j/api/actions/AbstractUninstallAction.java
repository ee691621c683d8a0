package com.install4j.api.actions;

import com.install4j.api.beans.AbstractBean;

/**
 * Base of actions that run in an uninstaller.
 */
public abstract class AbstractUninstallAction extends AbstractBean implements UninstallAction {
}
