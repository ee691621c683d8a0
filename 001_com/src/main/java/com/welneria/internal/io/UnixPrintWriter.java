package com.welneria.internal.io;

import java.io.Writer;

/**
 * Writes files read on Unix. Lines end with "\n".
 */
public class UnixPrintWriter extends LineWriter {
    public UnixPrintWriter(Writer out) {
        super(out);
    }
}
