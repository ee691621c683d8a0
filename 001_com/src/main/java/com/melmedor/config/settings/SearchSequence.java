/*
 * Holds the search entries in order and writes them under one searchSequence element. A new
 * sequence starts with a single registry entry.
 */
package com.melmedor.config.settings;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/** The ordered places where a launcher looks for a Java runtime; by default the registry. */
public class SearchSequence extends RootedConfig {
    private static final String ELEMENT = "searchSequence";
    private final List<RootedConfig> entries = new ArrayList<>();

    public SearchSequence(TransformableConfig root) {
        super(root);
        entries.add(new SearchSequenceEntry.RegistryEntry(root));
    }

    /** The live list. */
    public List<RootedConfig> getEntries() {
        return entries;
    }

    @Override
    public void write(Element element) {
        Element listElement = new Element(ELEMENT);
        for (RootedConfig entry : entries) {
            entry.write(listElement);
        }
        element.addContent(listElement);
    }

    @Override
    public void read(Element element) {
        // Without the list element, the current entries are kept, which by default is the registry
        // entry. With it, the list is replaced even when it has no children, so a sequence saved
        // empty reads back empty.
        Element listElement = element.getChild(ELEMENT);
        if (listElement != null) {
            entries.clear();
            for (Element child : listElement.getChildren()) {
                RootedConfig entry = SearchSequenceEntry.create(child, getRoot());
                // Children that create does not recognise are skipped.
                if (entry != null) {
                    entries.add(entry);
                }
            }
        }
    }
}
