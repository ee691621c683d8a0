/*
 * Passes every argument unchanged to TarWriter, so JRE bundle tars get the same headers, defaults
 * and large-file handling.
 */
package com.install4j.stream.tar;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.install4j.stream.EntrySink;

import java.io.OutputStream;

/**
 * The tar writer of the JRE bundles.
 */
public class TarArchiveWriter extends TarWriter {
    public TarArchiveWriter(OutputStream out, ProgressCalculator progressCalculator, EntrySink.Cancellation cancellation, ProgressListener listener, boolean failLargeFiles) {
        super(out, progressCalculator, cancellation, listener, failLargeFiles);
    }
}
