/*
 * Runs the Eclipse batch compiler with the given options; standard output goes to the console and
 * diagnostics go into the caller's CharArrayWriter.
 */
package com.welneria.codeeditor;

import com.welneria.codeeditor.snippet.Compiler;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.eclipse.jdt.internal.compiler.batch.Main;

public class EclipseCompiler implements Compiler {

    @Override
    public boolean compile(String[] compileOptions, CharArrayWriter errorWriter) {
        PrintWriter out = new PrintWriter(System.out);
        PrintWriter err = new PrintWriter(errorWriter);
        // The false flag keeps the compiler from exiting the JVM when it finishes.
        Main main = new Main(out, err, false, null, null);

        // The result is the compiler's success flag, and errors stay in errorWriter.
        return main.compile(compileOptions);
    }
}
