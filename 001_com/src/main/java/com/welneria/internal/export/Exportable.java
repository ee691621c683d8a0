package com.welneria.internal.export;

import java.io.File;
import java.io.PrintWriter;

/**
 * Something that writes itself into an HTML report; images go to targetDir.
 */
public interface Exportable {
    void export(PrintWriter writer, File targetDir);
}
