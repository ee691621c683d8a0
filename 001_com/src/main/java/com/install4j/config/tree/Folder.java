/*
 * Models a folder in the component tree: a tree item under the "folder" tag with an expanded flag
 * and an ordered list of child components and folders. The children sit inside a "components"
 * child element, which readElement loads through TreeItem.loadChildren and writeElement fills
 * through saveChildren, so nested folders are read and written recursively. writeSummary prints
 * the expanded flag and description between the inherited header and footer.
 */
package com.install4j.config.tree;

import com.melmedor.config.TransformableConfig;
import com.install4j.ui.HtmlReport;
import com.welneria.internal.gui.Icons;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class Folder extends TreeItem {
    public static final String FOLDER_TAG = "folder";

    private static final String COMPONENTS_ELEMENT = "components";

    private static final String EXPANDED_ATTRIBUTE = "expanded";
    private static final boolean DEFAULT_EXPANDED = true;

    private boolean expanded = DEFAULT_EXPANDED;
    /**
     * setChildren stores the given list itself, and getChildren returns this live list.
     */
    private List<TreeItem> children = new ArrayList<>();

    public Folder(TransformableConfig root) {
        super(root, FOLDER_TAG);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        firePropertyChange(EXPANDED_ATTRIBUTE, this.expanded, expanded);
        this.expanded = expanded;
    }

    public List<TreeItem> getChildren() {
        return children;
    }

    public void setChildren(List<TreeItem> children) {
        this.children = children;
    }

    @Override
    protected void readElement(Element e) {
        super.readElement(e);
        // If the attribute is missing, the current expanded value is kept.
        expanded = readBooleanAttribute(e, EXPANDED_ATTRIBUTE, expanded);
        // Children are cleared even when no components element exists, so a read never keeps
        // children from earlier.
        children.clear();
        Element componentsElement = e.getChild(COMPONENTS_ELEMENT);
        if (componentsElement != null) {
            loadChildren(componentsElement, children, getRoot());
        }
    }

    @Override
    protected void writeElement(Element e) {
        super.writeElement(e);
        writeBooleanAttribute(e, EXPANDED_ATTRIBUTE, expanded, DEFAULT_EXPANDED);
        // The components element is created on every write, even when there are no children.
        Element componentsElement = new Element(COMPONENTS_ELEMENT);
        saveChildren(componentsElement, children);
        addChildElement(componentsElement, e);
    }

    public void writeSummary(PrintWriter pw) {
        writeHeader(pw, Icons.FOLDER_ICON);

        String description = getDescription(false).trim();
        if (description.isEmpty()) {
            description = "(none)";
        }

        HtmlReport.writeTable(pw, new String[][]{
                {"Initially expanded", HtmlReport.checkBoxHtml(expanded)},
                {"Description", description},
                {"Expand description automatically", HtmlReport.checkBoxHtml(isDisplayDescription())}
        });

        writeFooter(pw);
    }


}
