package com.welneria.internal.process;

import com.welneria.internal.e.q;

/**
 * Reads a process's output and error output into one buffer, so that the process never blocks on
 * a full pipe.
 */
public class ProcessOutputCollector {

    /** With wait, returns once both streams have ended. */
    public static void collect(Process process, StringBuffer output, boolean wait) {
        q.collect(process, output, output, wait);
    }
}
