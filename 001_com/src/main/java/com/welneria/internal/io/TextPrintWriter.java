package com.welneria.internal.io;

import java.io.Writer;

/**
 * Writes text files. Lines end with "\n".
 */
public class TextPrintWriter extends LineWriter {
    public TextPrintWriter(Writer out) {
        super(out);
    }
}
