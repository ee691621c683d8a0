/*
 * Holds the waiting settings for connection actions: a timeout, and whether progress is shown as
 * indeterminate. Both are plain stored values.
 */
package com.install4j.runtime.beans.actions.net;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Base of actions that wait until a network connection can be made.
 */
public abstract class AbstractWaitForConnectionAction extends AbstractInstallAction implements SystemLoaded {
    private boolean indeterminateProgress;
    /**
     * Starts at 0 and is stored as given, with no range check.
     */
    private int timeout;

    public boolean isIndeterminateProgress() {
        return indeterminateProgress;
    }

    public void setIndeterminateProgress(boolean indeterminateProgress) {
        this.indeterminateProgress = indeterminateProgress;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
