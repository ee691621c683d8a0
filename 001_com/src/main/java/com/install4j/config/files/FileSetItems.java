package com.install4j.config.files;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * A selection of files and directories of the distribution tree, stored as "entry" children of an
 * element named by the owner.
 */
public class FileSetItems extends RootedConfig {
    private final String elementName;
    private final List<FileSetItem> items = new ArrayList<>();

    public FileSetItems(TransformableConfig root, String elementName) {
        super(root);
        this.elementName = elementName;
    }

    /**
     * The live list; the file tree chooser rebuilds it from the checked nodes.
     */
    public List<FileSetItem> getItems() {
        return items;
    }

    public void writeXml(Element parent) {
        Element element = new Element(elementName);
        writeAttributes(element);
        for (FileSetItem item : items) {
            item.writeTo(element);
        }
        addChild(element, parent);
    }

    /**
     * A missing element leaves the selection empty.
     */
    public void readXml(Element parent) {
        items.clear();
        Element element = parent.getChild(elementName);
        if (element != null) {
            readAttributes(element);
            for (Element child : element.getChildren(FileSetItem.ENTRY_ELEMENT)) {
                FileSetItem item = new FileSetItem(getRoot());
                item.readFrom(child);
                items.add(item);
            }
        }
    }

    protected void writeAttributes(Element element) {
    }

    protected void readAttributes(Element element) {
    }
}
