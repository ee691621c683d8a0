package com.install4j.archive;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.ProgressListener;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.ArchiveStream;
import com.install4j.stream.EntrySink;

/**
 * Base of the archive writers a media compiler writes its media file with; options set for the
 * build (a fixed modification time) apply to all entries.
 */
public abstract class ByteEncoder extends AbstractArchiveStream {

    protected ByteEncoder(ProgressCalculator progressCalculator, EntrySink.Cancellation cancellation, ProgressListener listener) {
        super(progressCalculator, cancellation, listener);
    }

    public void setOptions(ArchiveStream.Options options) {
        if (options != null) {
            setFixedTime(options.getFixedTime());
        }
    }
}
