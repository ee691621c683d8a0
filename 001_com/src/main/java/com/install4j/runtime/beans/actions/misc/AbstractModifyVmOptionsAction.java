package com.install4j.runtime.beans.actions.misc;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Base of actions that change the VM options of a launcher.
 */
public abstract class AbstractModifyVmOptionsAction extends AbstractInstallAction implements SystemLoaded {
    private String launcherId = "";

    public String getLauncherId() {
        return replaceVariables(launcherId);
    }

    public void setLauncherId(String launcherId) {
        this.launcherId = launcherId;
    }
}
