package com.welneria.internal.io;

import java.io.Writer;

/**
 * Writes shell scripts. Lines end with "\n".
 */
public class ScriptPrintWriter extends LineWriter {
    public ScriptPrintWriter(Writer out) {
        super(out);
    }
}
