package com.melmedor.runtime.util;

import java.io.OutputStream;

/** Discards everything written to it (for streams that are only read for their digest). */
public class NullOutputStream extends OutputStream {
    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
