/*
 * Stores one path under an element name chosen by the caller. The path resolves against the
 * project and is saved with forward slashes.
 */
package com.melmedor.config.entry;

import com.melmedor.config.ConfigElement;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.PathUtils;

import java.io.File;

import org.jdom2.Element;

/** An element named tag with a "path" attribute. */
public class FileEntry extends ConfigElement {
    private final String tag;
    private String path = "";

    public FileEntry(TransformableConfig root, String tag) {
        super(root);
        this.tag = tag;
    }

    public String getPath(boolean resolve) {
        return resolvePath(path, resolve);
    }

    public void setPath(String path) {
        // The event fires before the field changes, so a listener that reads the path during the
        // event still sees the old value.
        fire("path", this.path, path);
        this.path = path;
    }

    /** The path resolved against base, a directory relative to the project directory. */
    protected String resolvePath(String base) {
        File baseDirectory = PathUtils.resolveFile(base, getRoot());
        File file = new File(getPath(true));
        // An absolute path is returned as it is. A relative one is joined to the resolved base:
        // for example, path a.jar with base lib gives the resolved lib directory followed by
        // a.jar.
        return (file.isAbsolute() ? file : new File(baseDirectory, file.getPath())).getPath();
    }

    @Override
    public void writeToXml(Element parent) {
        Element element = new Element(tag);
        writeValue(element, "path", path.replace(File.separatorChar, '/'));
        appendChild(element, parent);
    }

    @Override
    public void readFromXml(Element element) {
        // The current path is passed as the fallback for reading the attribute.
        path = readPath(element, "path", path);
    }
}
