package com.install4j.config.files;

import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import org.jdom2.Element;

/**
 * One selected file or directory of the distribution tree, given by its path below the
 * installation directory and its kind. A directory stands for everything below it.
 */
public class FileSetItem extends RootedConfig {
    static final String ENTRY_ELEMENT = "entry";
    private static final String LOCATION_ATTRIBUTE = "location";
    private static final String TYPE_ATTRIBUTE = "fileType";

    private String path = "";
    private NodeKind type = NodeKind.REGULAR;

    public FileSetItem(TransformableConfig root) {
        super(root);
    }

    public String getPath() {
        return path;
    }

    public String getPath(boolean resolve) {
        return resolvePath(path, resolve);
    }

    public void setPath(String path) {
        firePropertyChange(LOCATION_ATTRIBUTE, this.path, path);
        this.path = path;
    }

    public NodeKind getType() {
        return type;
    }

    public void setType(NodeKind type) {
        firePropertyChange(TYPE_ATTRIBUTE, this.type, type);
        this.type = type;
    }

    /**
     * The path as HTML, with the kind added for launchers and installer applications.
     */
    public String getDisplayText() {
        String text = StringEscaper.escape(path);
        return switch (type) {
            case REGULAR -> text;
            case LAUNCHER -> text + " (launcher)";
            case INSTALLER_APPLICATION -> text + " (installer application)";
        };
    }

    public void writeTo(Element parent) {
        Element element = new Element(ENTRY_ELEMENT);
        writePathAttribute(element, LOCATION_ATTRIBUTE, path, null);
        writeEnum(element, TYPE_ATTRIBUTE, type, NodeKind.REGULAR);
        addChild(element, parent);
    }

    public void readFrom(Element element) {
        path = readPath(element, LOCATION_ATTRIBUTE, path);
        type = (NodeKind) readEnum(element, TYPE_ATTRIBUTE, type);
    }
}
