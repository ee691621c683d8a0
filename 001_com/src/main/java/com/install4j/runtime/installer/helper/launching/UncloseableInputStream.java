package com.install4j.runtime.installer.helper.launching;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Passes everything on to the wrapped stream but ignores close, so the wrapped stream stays open.
 */
public class UncloseableInputStream extends FilterInputStream {
    public UncloseableInputStream(InputStream in) {
        super(in);
    }

    @Override
    public void close() {
    }
}
