/*
 * Reads an XML file into a JDOM document and writes one back, both by delegating to XmlUtil; I/O
 * and parse errors pass to the caller.
 */
package com.welneria.internal.util;

import java.io.File;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.JDOMException;

/**
 * Reads and writes XML files; see XmlUtil.
 */
public class XmlFiles {
    public static Document read(File file) throws IOException, JDOMException {
        return XmlUtil.read(file);
    }

    public static void write(Document document, File file) throws IOException {
        XmlUtil.write(document, file);
    }
}
