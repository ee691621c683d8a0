package com.welneria.internal.io;

import java.io.Writer;

/**
 * Writes into another writer, such as a StringWriter. Lines end with "\n".
 */
public class WrappingPrintWriter extends LineWriter {
    public WrappingPrintWriter(Writer out) {
        super(out);
    }
}
