/*
 * Joins class path entries into one provider, asking each entry, in the order added, for searches,
 * tree filling and listing.
 */
package com.welneria.internal.classtree;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * A class path: the classes of all its entries, in order.
 */
public class Classpath implements ClassProvider {
    private final List<ClasspathEntry> entries = new ArrayList<>();

    public void add(ClasspathEntry entry) {
        entries.add(entry);
    }

    @Override
    public ClassItem[] findClasses(ClassFilter filter, CancelIndicator cancelFlag) {
        List<ClassItem> result = new ArrayList<>();
        for (ClasspathEntry entry : entries) {
            // The flag is checked before each entry and also handed on, so a cancel stops inside
            // the current entry and skips the rest, while classes already found are kept.
            if (cancelFlag != null && cancelFlag.isCanceled()) {
                break;
            }
            result.addAll(Arrays.asList(entry.findClasses(filter, cancelFlag)));
        }
        return result.toArray(new ClassItem[0]);
    }

    @Override
    public void populateModel(DefaultTreeModel model, boolean clear, CancelIndicator cancelFlag) {
        for (ClasspathEntry entry : entries) {
            // Every entry adds to the same root, and with clear true each entry announces a
            // structure change on it.
            entry.populateModel(model, clear, cancelFlag);
        }
    }

    @Override
    public InputStream openStream(ClassItem item) throws IOException {
        // An item is opened by the entry that made it, not by this class path.
        return item.getModule().openStream(item);
    }

    @Override
    public String getModuleName() {
        return "";
    }

    @Override
    public Iterator<ClassItem> iterator() {
        // The items of all entries are gathered up front into one list.
        List<ClassItem> items = new ArrayList<>();
        for (ClasspathEntry entry : entries) {
            entry.iterator().forEachRemaining(items::add);
        }
        return items.iterator();
    }

    @Override
    public void addListener(ChangeListener2 listener) {
    }

    @Override
    public void removeListener(ChangeListener2 listener) {
    }

    @Override
    public void close() {
        for (ClasspathEntry entry : entries) {
            entry.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two class paths are equal when they hold equal entries in the same order; entries
        // compare by class and path.
        return o instanceof Classpath other && other.entries.equals(entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }
}
