package com.welneria.internal.io;

/**
 * The listener types of a source of progress.
 */
public class ProgressSource {
    public interface Listener extends IoUtils.ProgressListener {
    }

    @FunctionalInterface
    public interface Callback extends IoUtils.ProgressListener {
    }
}
