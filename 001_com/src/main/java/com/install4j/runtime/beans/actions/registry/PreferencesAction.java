package com.install4j.runtime.beans.actions.registry;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Base of actions that modify the Java preferences store.
 */
public abstract class PreferencesAction extends AbstractInstallAction implements SystemLoaded {
}
