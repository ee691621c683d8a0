package com.melmedor.config.settings;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/** A class path or module path: an ordered list of archive entries. */
public class ArchiveSettings extends RootedConfig {
    private final String elementName;
    private final List<XmlProperties> entries = new ArrayList<>();

    public ArchiveSettings(TransformableConfig root, String elementName) {
        super(root);
        this.elementName = elementName;
    }

    /** The entries; with enabledOnly, the entries that are switched off are left out. */
    public List<XmlProperties> getEntries(boolean enabledOnly) {
        List<XmlProperties> result = new ArrayList<>();
        for (XmlProperties entry : entries) {
            if (!enabledOnly || !(entry instanceof ArchiveConfig) || ((ArchiveConfig) entry).enabled) {
                result.add(entry);
            }
        }
        return result;
    }

    @Override
    public void write(Element element) {
        Element listElement = new Element(elementName);
        for (XmlProperties entry : entries) {
            entry.write(listElement);
        }
        element.addContent(listElement);
    }

    @Override
    public void read(Element element) {
        entries.clear();
        Element listElement = element.getChild(elementName);
        if (listElement != null) {
            for (Element child : listElement.getChildren("archive")) {
                ArchiveConfig entry = new ArchiveConfig();
                entry.read(child);
                entries.add(entry);
            }
        }
    }

    /** One archive (JAR file) of the path. */
    public static class ArchiveConfig extends XmlProperties {
        private String location = "";
        private boolean enabled = true;

        /** The location, relative locations taken against rootPath. */
        public String getPath(String rootPath) {
            File file = new File(location);
            return file.isAbsolute() || rootPath == null ? location : new File(rootPath, location).getPath();
        }

        @Override
        public void write(Element element) {
            Element child = new Element("archive");
            writeValue(child, "location", location.replace(File.separatorChar, '/'));
            writeValue(child, "enabled", enabled, true);
            element.addContent(child);
        }

        @Override
        public void read(Element element) {
            location = readPath(element, "location", "");
            enabled = readBoolean(element, "enabled", true);
        }
    }
}
