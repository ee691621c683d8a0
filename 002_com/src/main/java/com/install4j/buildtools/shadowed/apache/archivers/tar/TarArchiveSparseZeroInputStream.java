package com.install4j.buildtools.shadowed.apache.archivers.tar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Used for handling virtual zeroes for VERY sparse files inside archives.
 *
 */
final class TarArchiveSparseZeroInputStream extends InputStream {

    /**
     * Always returns 0 and never signals end of stream, so callers must bound reads themselves.
     */
    @Override
    public int read() throws IOException {
        return 0;
    }

    /**
     * Reports all n bytes as skipped, since every byte is zero anyway.
     */
    @Override
    public long skip(final long n) {
        return n;
    }
}
