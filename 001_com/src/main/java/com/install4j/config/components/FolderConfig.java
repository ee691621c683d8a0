/*
 * Configuration node for a folder that groups other components and folders and carries an expanded
 * flag. Its XML adds an expanded attribute and a components element, whose children are read and
 * written through ConfigNode's static helpers; these recurse into nested folders.
 */
package com.install4j.config.components;

import com.welneria.internal.gui.Icons;
import com.melmedor.config.ConfigContext;
import com.install4j.common.HtmlUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class FolderConfig extends ConfigNode {

    public static final String FOLDER_TAG = "folder";

    private static final String COMPONENTS_TAG = "components";

    private static final String EXPANDED_ATTRIBUTE = "expanded";

    private static final boolean EXPANDED_DEFAULT = true;

    private boolean expanded = EXPANDED_DEFAULT;

    /**
     * getChildren returns this live list and setChildren replaces the reference, so a later
     * readXml clears whatever list was set.
     */
    private List<ConfigNode> children = new ArrayList<>();

    public FolderConfig(ConfigContext context) {
        super(context, FOLDER_TAG);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        firePropertyChange(EXPANDED_ATTRIBUTE, this.expanded, expanded);
        this.expanded = expanded;
    }

    public List<ConfigNode> getChildren() {
        return children;
    }

    public void setChildren(List<ConfigNode> children) {
        this.children = children;
    }

    @Override
    protected void readXml(Element node) {
        super.readXml(node);
        expanded = readBooleanAttribute(node, EXPANDED_ATTRIBUTE, expanded);
        // Children are cleared even when no components element exists, so such a folder reads back
        // with no children.
        children.clear();
        Element componentsElement = node.getChild(COMPONENTS_TAG);
        if (componentsElement != null) {
            ConfigNode.readChildren(componentsElement, children, getContext());
        }
    }

    @Override
    protected void writeXml(Element node) {
        super.writeXml(node);
        writeBooleanAttribute(node, EXPANDED_ATTRIBUTE, expanded, EXPANDED_DEFAULT);
        // A components element is always written, holding one child per node in list order.
        Element componentsElement = new Element(COMPONENTS_TAG);
        ConfigNode.writeChildren(componentsElement, children);
        addChildElement(componentsElement, node);
    }

    public void printDetails(PrintWriter pw) {
        printHeader(pw, Icons.FOLDER);
        // A blank description shows as (none); only three rows are printed, and no registry is
        // needed, unlike the component view.
        String description = getDescription(false).trim();
        if (description.isEmpty()) {
            description = "(none)";
        }
        HtmlUtil.printTable(pw, new String[][]{
                {"Initially expanded", HtmlUtil.formatBoolean(expanded)},
                {"Description", description},
                {"Expand description automatically", HtmlUtil.formatBoolean(isDisplayDescription())}
        });
        printFooter(pw);
    }
}
