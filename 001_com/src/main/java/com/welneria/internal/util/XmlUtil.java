package com.welneria.internal.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Reads and writes XML files and adds values to elements. Files are written UTF-8 with
 * indentation, through a temporary file so a failed write leaves the old file intact.
 */
public class XmlUtil {
    public static Document read(File file) throws IOException, JDOMException {
        SAXBuilder builder = new SAXBuilder();
        builder.setExpandEntities(false);
        return builder.build(file);
    }

    public static void write(Document document, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        File temp = File.createTempFile(file.getName(), ".tmp", parent);
        try (OutputStream out = Files.newOutputStream(temp.toPath())) {
            new XMLOutputter(Format.getPrettyFormat()).output(document, out);
        }
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The attribute name set to the XML form of value (see XmlProperties.set); null leaves it out.
     */
    public static void setAttribute(Element element, String name, Object value) {
        XmlProperties.set(element, name, value);
    }

    /**
     * A child name with the text value.
     */
    public static void addTextElement(Element parent, String name, String value) {
        parent.addContent(new Element(name).setText(value == null ? "" : value));
    }

    /**
     * A child name with the XML form of the enum value as text.
     */
    public static void addEnumElement(Element parent, String name, Enum<?> value) {
        addTextElement(parent, name, value == null ? null : XmlProperties.toXml(value));
    }
}
