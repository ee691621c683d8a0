package com.welneria.internal.classtree;

/**
 * Tells a long search whether it was canceled.
 */
public interface CancelIndicator {
    boolean isCanceled();
}
