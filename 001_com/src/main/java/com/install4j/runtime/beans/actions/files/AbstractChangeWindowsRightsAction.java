/*
 * Shared bean properties of the actions that change Windows access rights: an account given as a
 * SID or account name, a preset group, an access mode and flags for read, write, execute and all.
 * The string getters resolve installer variables on every read; the group and the flags are
 * returned as stored.
 */
package com.install4j.runtime.beans.actions.files;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Base of actions that change the access rights of files on Windows.
 */
public abstract class AbstractChangeWindowsRightsAction extends AbstractInstallAction implements SystemLoaded {
    private String accessMode = "";
    private boolean all;
    private boolean execute;
    /**
     * Defaults to EVERYONE, so a new action names that group until another one is set.
     */
    private WindowsGroup group = WindowsGroup.EVERYONE;
    private boolean read;
    /**
     * Empty by default. Its getter resolves variables, so an installer variable can supply the
     * account at run time.
     */
    private String sidOrAccountName = "";
    private boolean write;

    public String getAccessMode() {
        return replaceVariables(accessMode);
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public WindowsGroup getGroup() {
        return group;
    }

    public void setGroup(WindowsGroup group) {
        this.group = group;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getSidOrAccountName() {
        return replaceVariables(sidOrAccountName);
    }

    public void setSidOrAccountName(String sidOrAccountName) {
        this.sidOrAccountName = sidOrAccountName;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }
}
