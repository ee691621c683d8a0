/*
 * Keeps a component's file selection as an "include" element of entries, adding the includeAll
 * flag through the attribute hooks that FileSetItems calls before the entries.
 */
package com.install4j.config.files;

import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * The files of an installation component: either all files of the distribution tree or the
 * selected ones.
 */
public class ComponentProperties extends FileSetItems {
    private static final String INCLUDE_ALL_ATTRIBUTE = "includeAll";

    private boolean allFiles = true;

    public ComponentProperties(TransformableConfig root) {
        super(root, "include");
    }

    public boolean isAllFiles() {
        return allFiles;
    }

    public void setAllFiles(boolean allFiles) {
        // The event fires before the assignment, so listeners still read the old value through
        // isAllFiles.
        firePropertyChange(INCLUDE_ALL_ATTRIBUTE, this.allFiles, allFiles);
        this.allFiles = allFiles;
    }

    @Override
    protected void writeAttributes(Element element) {
        writeBoolean(element, INCLUDE_ALL_ATTRIBUTE, allFiles, true);
    }

    @Override
    protected void readAttributes(Element element) {
        // A missing attribute keeps the current value as its fallback.
        allFiles = readBoolean(element, INCLUDE_ALL_ATTRIBUTE, allFiles);
    }
}
