package com.welneria.internal.classtree;

/**
 * A cancel indicator that is set from another thread, for example by a progress dialog.
 */
public class CancelFlag implements CancelIndicator {
    private volatile boolean canceled;

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
