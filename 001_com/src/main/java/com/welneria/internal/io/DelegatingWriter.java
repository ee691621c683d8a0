package com.welneria.internal.io;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Hands everything written on to another writer; subclasses change single characters.
 */
public class DelegatingWriter extends PrintWriter {
    public DelegatingWriter(Writer out) {
        super(out);
    }
}
