package com.install4j.runtime.beans.actions.registry;

public abstract class PreferencesAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
