/*
 * Plain bean properties for installing the distribution files: a delay, scripts that resolve
 * directories and filter files, and flags for showing file names and triggering a reboot. None of
 * these getters replaces variables or applies a text override; each returns the stored value. The
 * two scripts are null until they are set.
 */
package com.install4j.runtime.beans.actions;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Base of the action that installs the files of the distribution tree.
 */
public abstract class AbstractInstallFilesAction extends AbstractInstallAction implements SystemLoaded {
    /**
     * Starts at 0; no unit or range is checked here.
     */
    private int delay;
    private ScriptProperty directoryResolverScript;
    private ScriptProperty fileFilterScript;
    private boolean showFileNames;
    private boolean triggerReboot;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public ScriptProperty getDirectoryResolverScript() {
        return directoryResolverScript;
    }

    public void setDirectoryResolverScript(ScriptProperty directoryResolverScript) {
        this.directoryResolverScript = directoryResolverScript;
    }

    public ScriptProperty getFileFilterScript() {
        return fileFilterScript;
    }

    public void setFileFilterScript(ScriptProperty fileFilterScript) {
        this.fileFilterScript = fileFilterScript;
    }

    public boolean isShowFileNames() {
        return showFileNames;
    }

    public void setShowFileNames(boolean showFileNames) {
        this.showFileNames = showFileNames;
    }

    public boolean isTriggerReboot() {
        return triggerReboot;
    }

    public void setTriggerReboot(boolean triggerReboot) {
        this.triggerReboot = triggerReboot;
    }
}
