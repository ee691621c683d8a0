package com.welneria.internal.lazy;

/**
 * Something made quickly and completed later on the event thread (see LateInitHolder):
 * lateInit runs initialize once the object exists.
 */
public interface LateInitializable {
    boolean isInitialized();

    void initialize();

    /**
     * Completes the object; timed and dumpStack ask for debug output of the holder.
     */
    default void lateInit(boolean timed, boolean dumpStack) {
        initialize();
    }

    /**
     * Completes the object now unless it is complete already.
     */
    default void lateInit() {
        if (!isInitialized()) {
            lateInit(false, false);
        }
    }
}
