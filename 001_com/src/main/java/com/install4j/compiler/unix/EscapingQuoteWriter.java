/*
 * A Writer that puts a backslash before every double quote it passes on, so the text can sit
 * inside a double-quoted string.
 */
package com.install4j.compiler.unix;

import com.welneria.internal.io.DelegatingWriter;

import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public class EscapingQuoteWriter extends DelegatingWriter {
  public EscapingQuoteWriter(Writer out) {
    super(out);
  }

  @Override
  public void write(int c) {
    if (c=='\"') {
      super.write('\\');
    }
    super.write(c);
  }

  @Override
  public void write(@NotNull char[] cbuf, int off, int len) {
    // Array and string writes go one character at a time through write(int), so escaping applies
    // to them too; for example, a"b comes out as a\"b.
    for (int i=off; i<off+len; i++) {
      write(cbuf[i]);
    }
  }

  @Override
  public void write(@NotNull String str, int off, int len) {
    for (int i=off; i<off+len; i++) {
      write(str.charAt(i));
    }
  }
}
