package com.install4j.compiler;

import com.welneria.internal.io.WrappingPrintWriter;
import com.melmedor.core.NameCheckException;
import com.install4j.config.model.ConfigFilter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ConfigSerializer {

  /**
   * Writes nothing for a null config, so serialize then returns an empty string.
   */
  public static void printConfig(PrintWriter ps, ConfigFilter config) {
    if (config != null) {
      ps.println(config.getText(true));
    }
  }

  public static String serialize(ConfigFilter config) throws NameCheckException {
    StringWriter sw = new StringWriter(16);
    WrappingPrintWriter out = new WrappingPrintWriter(sw);
    printConfig(out, config);
    // Flush before reading the buffer, so no text is still held by the print writer.
    out.flush();
    return sw.getBuffer().toString();
  }


}
