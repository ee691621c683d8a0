/*
 * Passes bytes to the wrapped stream while counting them, throwing CancelledException when the
 * cancellation reports a cancel. Progress is scaled into the given range, and a report goes to the
 * logger only when the whole percentage of totalSize changes. A 1000-byte total therefore yields
 * at most about a hundred reports.
 */
package com.install4j.pkg;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.BuildLogger;
import com.install4j.build.CancelledException;
import com.install4j.build.TaskMonitor;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class ProgressOutputStream extends FilterOutputStream {
    private final ProgressRange progress;
    private final TaskMonitor.Cancellation cancellation;
    private final BuildLogger listener;
    private final long totalSize;
    private long bytesWritten;
    private long lastPercent;

    public ProgressOutputStream(OutputStream outputStream, ProgressRange progressRange, TaskMonitor.Cancellation cancellation, BuildLogger listener, long totalSize) {
        super(outputStream);
        this.progress = progressRange;
        this.cancellation = cancellation;
        this.listener = listener;
        this.totalSize = totalSize;
    }

    @Override
    public void write(int b) throws IOException {
        reportProgress(1);
        super.write(b);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        reportProgress(len);
        // Writing to out directly bypasses FilterOutputStream's per-byte loop through write(int),
        // which would count each byte a second time.
        out.write(b, off, len);
    }

    private void reportProgress(long written) {
        // The check runs before any bytes pass on, so a cancel stops the current write.
        if (cancellation != null && cancellation.isCanceled()) {
            throw new CancelledException();
        }
        bytesWritten += written;
        if (progress != null && listener != null) {
            // For example, 15 of 1000 bytes gives percent 1 and a scaled fraction of 0.015.
            long percent = 100 * bytesWritten / totalSize;
            if (percent != lastPercent) {
                lastPercent = percent;
                listener.logProgress(null, progress.scale((float) bytesWritten / totalSize));
            }
        }
    }

}
