/*
 * Keeps an ordered list of path entries and writes them as children of one list element whose name
 * the caller gives. Reading rebuilds the list, choosing each entry's class from its child
 * element's name.
 */
package com.melmedor.config.settings;

import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.CompilerVariableConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.config.settings.entries.DirectoryScanConfig;
import com.melmedor.config.settings.entries.EnvVarConfig;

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

    /** The entries: the list itself, which callers may change, or with snapshot a copy. */
    public List<XmlProperties> getEntries(boolean snapshot) {
        // Without snapshot, changes made to the returned list bypass setEntries and fire no event.
        return snapshot ? new ArrayList<>(entries) : entries;
    }

    public void setEntries(List<? extends XmlProperties> newEntries) {
        // The old list is copied before clearing, so the event carries the previous entries. The
        // new value passed on is the caller's list, not the internal one.
        List<XmlProperties> old = new ArrayList<>(entries);
        entries.clear();
        entries.addAll(newEntries);
        fire(elementName, old, newEntries);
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
        // Clearing first means a missing list element yields an empty path rather than the
        // previous entries.
        entries.clear();
        Element listElement = element.getChild(elementName);
        if (listElement != null) {
            for (Element child : listElement.getChildren()) {
                XmlProperties entry = switch (child.getName()) {
                    case DirectoryConfig.ELEMENT -> new DirectoryConfig(getRoot());
                    case DirectoryScanConfig.ELEMENT -> new DirectoryScanConfig(getRoot());
                    case "envVar" -> new EnvVarConfig(getRoot());
                    case "compilerVariable" -> new CompilerVariableConfig(getRoot());
                    // Any other element name, archive included, becomes an ArchiveConfig.
                    default -> new ArchiveConfig(getRoot());
                };
                // Each entry reads its own child element before it is appended, which keeps the
                // file order.
                entry.read(child);
                entries.add(entry);
            }
        }
    }
}
