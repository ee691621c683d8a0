package com.welneria.internal.io;

import java.io.Writer;

/**
 * A PrintWriter that ends lines with "\n" on every platform, as scripts and text files need.
 */
public class LineWriter extends java.io.PrintWriter {
    public LineWriter(Writer out) {
        super(out);
    }

    @Override
    public void println() {
        write('\n');
    }
}
