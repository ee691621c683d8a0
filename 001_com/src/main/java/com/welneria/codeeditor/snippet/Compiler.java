package com.welneria.codeeditor.snippet;

import java.io.CharArrayWriter;

/**
 * A Java compiler run with command line options; the diagnostics go to the writer.
 */
public interface Compiler {

    boolean compile(String[] compileOptions, CharArrayWriter errorWriter);
}
