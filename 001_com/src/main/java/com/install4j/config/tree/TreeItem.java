/*
 * Base for entries of the component tree, adding a description, a display-description flag and a
 * hide-help-button flag to ComponentConfig. readElement and writeElement extend the inherited
 * element handling with these fields. The static loadChildren and saveChildren turn a list of
 * child elements into Component2 and Folder instances and back. writeHeader and writeFooter frame
 * a subclass's report table: the header writes the icon and escaped name and leaves a cell open
 * that the footer closes, so they must be called in that order around the table.
 */
package com.install4j.config.tree;

import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.ComponentConfig;
import com.install4j.ui.HtmlReport;

import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Icon;

import org.jdom2.Element;

public class TreeItem extends ComponentConfig {

    private static final String DESCRIPTION_ELEMENT = "description";
    private static final String DISPLAY_DESCRIPTION_ATTRIBUTE = "displayDescription";
    private static final String HIDE_HELP_BUTTON_ATTRIBUTE = "hideHelpButton";

    private static final String EMPTY_DESCRIPTION = "";

    private static final boolean DEFAULT_DISPLAY_DESCRIPTION = false;
    private static final boolean DEFAULT_HIDE_HELP_BUTTON = false;


    private String description = EMPTY_DESCRIPTION;
    private boolean displayDescription = DEFAULT_DISPLAY_DESCRIPTION;
    private boolean hideHelpButton = DEFAULT_HIDE_HELP_BUTTON;

    public TreeItem(TransformableConfig root, String tagName) {
        super(root, tagName);
    }

    /**
     * Property-change listeners are handed to the inherited change-listener registration.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        addChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        removeChangeListener(l);
    }

    public static void loadChildren(Element parent, List<TreeItem> target, TransformableConfig root) {
        // The target is cleared first, so its earlier contents are replaced rather than extended.
        target.clear();
        for (Element child : parent.getChildren()) {
            TreeItem node;
            // The element name picks the class: "component" creates a Component2 and "folder"
            // creates a Folder, both with the given root.
            if (child.getName().equals(Component2.COMPONENT_TAG)) {
                node = new Component2(root);
            } else if (child.getName().equals(Folder.FOLDER_TAG)) {
                node = new Folder(root);
            } else {
                // elements other than components and folders are skipped
                continue;
            }
            // Each node reads its element before it is added, so a Folder's nested children are
            // already loaded when it joins the list.
            node.readFrom(child);
            target.add(node);
        }
    }

    public static void saveChildren(Element parentElement, List<TreeItem> children) {
        for (TreeItem treeItem : children) {
            // Children write into the parent element in list order, which is the order
            // loadChildren reads them back.
            treeItem.writeTo(parentElement);
        }
    }

    public String getDescription(boolean resolve) {
        // With resolve false the stored text is returned unchanged.
        return resolvePath(description, resolve);
    }

    public void setDescription(String description) {
        // Fires before storing, so a listener that reads the getter during the event sees the old
        // description.
        firePropertyChange(DESCRIPTION_ELEMENT, this.description, description);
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
    protected void readElement(Element e) {
        super.readElement(e);
        this.displayDescription = readBooleanAttribute(e, DISPLAY_DESCRIPTION_ATTRIBUTE, this.displayDescription);
        this.hideHelpButton = readBooleanAttribute(e, HIDE_HELP_BUTTON_ATTRIBUTE, this.hideHelpButton);
        // The description is the text of a child element, not an attribute; when that element is
        // absent the current description stays.
        Element descriptionElement = e.getChild(DESCRIPTION_ELEMENT);
        if (descriptionElement != null) {
            description = descriptionElement.getText();
        }
    }

    @Override
    protected void writeElement(Element e) {
        super.writeElement(e);
        writeBooleanAttribute(e, DISPLAY_DESCRIPTION_ATTRIBUTE, this.displayDescription, DEFAULT_DISPLAY_DESCRIPTION);
        writeBooleanAttribute(e, HIDE_HELP_BUTTON_ATTRIBUTE, this.hideHelpButton, DEFAULT_HIDE_HELP_BUTTON);
        Element descriptionElement = new Element(DESCRIPTION_ELEMENT);
        // The description element is written even when the description is empty.
        descriptionElement.setText(description);
        addChildElement(descriptionElement, e);
    }

    protected void writeHeader(PrintWriter pw, Icon icon) {
        pw.print("<tr><td style=\"padding-bottom:15\">");
        // The image is sized by the icon's own width and height.
        StringEscaper.writeImage(pw, HtmlReport.iconHtml(icon), icon.getIconWidth(), icon.getIconHeight(), false);
        pw.print("</td><td style=\"padding-bottom:15\"><b>");
        pw.print(StringEscaper.escapeHtml(getConfiguredName(false)));
        // The second row's content cell is left open for the subclass's table, and writeFooter
        // closes it.
        pw.print("</b></tr>\n<tr><td>&nbsp;</td><td>");
    }

    protected void writeFooter(PrintWriter pw) {
        pw.print("</td></tr>\n");
    }
}
