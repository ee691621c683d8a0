/*
 * Turns an optional content object into text: the printing step writes its content as one line,
 * and serialization captures that output in a string buffer.
 */
package com.install4j.compiler;

import com.welneria.internal.io.WrappingPrintWriter;
import com.melmedor.core.NameCheckException;
import com.install4j.config.associations.ExtraContent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ConfigSerializer {

  public static void printConfig(PrintWriter ps, ExtraContent config) {
    // Null content writes nothing at all here.
    if (config != null) {
      ps.println(config.getContent(true));
    }
  }

  public static String serialize(ExtraContent config) throws NameCheckException {
    StringWriter sw = new StringWriter(16);
    WrappingPrintWriter out = new WrappingPrintWriter(sw);
    printConfig(out, config);
    out.flush();
    return sw.getBuffer().toString();
  }


}
