/*
 * Base class for the nodes in a tree of components and folders; it holds a description text, two
 * display flags, and the XML and HTML handling that both kinds share. readXml and writeXml add two
 * attributes and a description child element to ConfigBean's handling, and subclasses call them
 * first before adding their own data. The static readChildren and writeChildren convert a list of
 * nodes to and from child elements, choosing ComponentConfig or FolderConfig by element name.
 * FolderConfig calls readChildren again for its own children, which is how nested trees are built.
 * printHeader and printFooter bracket the detail table that a subclass prints between them.
 */
package com.install4j.config.components;

import com.welneria.internal.html.HtmlEscaper;
import com.melmedor.config.ConfigContext;
import com.install4j.common.HtmlUtil;
import com.install4j.config.ConfigBean;

import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Icon;

import org.jdom2.Element;

public class ConfigNode extends ConfigBean {

    private static final String DESCRIPTION_TAG = "description";
    private static final String DISPLAY_DESCRIPTION_ATTRIBUTE = "displayDescription";

    private static final String HIDE_HELP_BUTTON_ATTRIBUTE = "hideHelpButton";

    private static final String EMPTY_DESCRIPTION = "";
    private static final boolean DISPLAY_DESCRIPTION_DEFAULT = false;
    private static final boolean HIDE_HELP_BUTTON_DEFAULT = false;

    /**
     * Registration is routed to ConfigBean's addListener; ComponentConfig overrides these methods
     * so that listeners also reach its nested state.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        addListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        removeListener(listener);
    }

    /**
     * Stored raw; getDescription passes it with the adjust flag through resolveText each time it
     * is called.
     */
    private String description = EMPTY_DESCRIPTION;
    private boolean displayDescription = DISPLAY_DESCRIPTION_DEFAULT;
    private boolean hideHelpButton = HIDE_HELP_BUTTON_DEFAULT;

    public ConfigNode(ConfigContext context, String tagName) {
        super(context, tagName);
    }

    public String getDescription(boolean adjust) {
        return resolveText(description, adjust);
    }

    public void setDescription(String description) {
        // The event uses the element name description, because this text is stored as a child
        // element rather than as an attribute.
        firePropertyChange(DESCRIPTION_TAG, this.description, description);
        this.description = description;
    }

    public boolean isDisplayDescription() {
        return displayDescription;
    }

    public void setDisplayDescription(boolean displayDescription) {
        firePropertyChange(DISPLAY_DESCRIPTION_ATTRIBUTE, this.displayDescription, displayDescription);
        this.displayDescription = displayDescription;
    }

    public boolean isHideHelpButton() {
        return hideHelpButton;
    }

    public void setHideHelpButton(boolean hideHelpButton) {
        firePropertyChange(HIDE_HELP_BUTTON_ATTRIBUTE, this.hideHelpButton, hideHelpButton);
        this.hideHelpButton = hideHelpButton;
    }

    @Override
    protected void readXml(Element node) {
        super.readXml(node);
        displayDescription = readBooleanAttribute(node, DISPLAY_DESCRIPTION_ATTRIBUTE, displayDescription);
        hideHelpButton = readBooleanAttribute(node, HIDE_HELP_BUTTON_ATTRIBUTE, hideHelpButton);
        // The description is replaced only when a description child exists; otherwise the value
        // held before reading remains.
        Element descriptionNode = node.getChild(DESCRIPTION_TAG);
        if (descriptionNode != null) {
            description = descriptionNode.getText();
        }
    }

    @Override
    protected void writeXml(Element node) {
        super.writeXml(node);
        writeBooleanAttribute(node, DISPLAY_DESCRIPTION_ATTRIBUTE, displayDescription, DISPLAY_DESCRIPTION_DEFAULT);
        writeBooleanAttribute(node, HIDE_HELP_BUTTON_ATTRIBUTE, hideHelpButton, HIDE_HELP_BUTTON_DEFAULT);
        // The description element is always written, even when the text is empty.
        Element descriptionNode = new Element(DESCRIPTION_TAG);
        descriptionNode.setText(description);
        addChildElement(descriptionNode, node);
    }

    public static void readChildren(Element parentNode, List<ConfigNode> children, ConfigContext context) {
        // The list is cleared first, so callers pass a list to be filled, not one to be added to;
        // element order in the document becomes list order.
        children.clear();
        for (Element childNode : (List<Element>)parentNode.getChildren()) {
            ConfigNode config;
            if (childNode.getName().equals(ComponentConfig.COMPONENT_TAG)) {
                config = new ComponentConfig(context);
            } else if (childNode.getName().equals(FolderConfig.FOLDER_TAG)) {
                config = new FolderConfig(context);
            } else {
                // elements other than components and folders are skipped
                continue;
            }
            // A node is added only after read() returns, so an exception while reading keeps the
            // earlier siblings in the list and drops this one.
            config.read(childNode);
            children.add(config);
        }
    }

    public static void writeChildren(Element parentNode, List<ConfigNode> children) {
        // Each child writes itself into parentNode in list order, so sibling order matches the
        // list.
        for (ConfigNode child : children) {
            child.write(parentNode);
        }
    }

    protected void printHeader(PrintWriter pw, Icon icon) {
        // Opens two table rows: the first holds the icon and the escaped bold name, and the second
        // opens a cell after a spacer column that stays open for the subclass's table until
        // printFooter closes it.
        pw.print("<tr><td style=\"padding-bottom:15\">");
        HtmlEscaper.writeImage(pw, HtmlUtil.getIconPath(icon), icon.getIconWidth(), icon.getIconHeight(), false);
        pw.print("</td><td style=\"padding-bottom:15\"><b>");
        pw.print(HtmlEscaper.escape(getName(false)));
        pw.print("</b></tr>\n<tr><td>&nbsp;</td><td>");
    }

    protected void printFooter(PrintWriter pw) {
        // Closes the cell and row that printHeader left open, so the calls must be paired in
        // header, body, footer order.
        pw.print("</td></tr>\n");
    }
}
