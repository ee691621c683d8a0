/*
 * Models a selectable component as a tree item under the "component" tag. On top of the TreeItem
 * fields it adds selection, changeability, download and visibility flags, a ComponentProperties
 * object and a list of dependency ids. The flags and dependencies are read and written after the
 * TreeItem fields, and the properties object reads and writes its own part of the same element.
 * Listeners are registered on both this item and the properties object, so changes in either reach
 * the same listeners. writeSummary builds an HTML block between the inherited header and footer
 * and resolves dependency ids to names through FileSettings.
 */
package com.install4j.config.tree;

import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.TransformableConfig;
import com.install4j.componenteditor.ComponentNodeRenderer;
import com.install4j.config.FileSettings;
import com.install4j.config.files.ComponentProperties;
import com.install4j.ui.HtmlReport;

import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class Component2 extends TreeItem {
    public static final String COMPONENT_TAG = "component";

    private static final String SELECTED_ATTRIBUTE = "selected";
    private static final String CHANGEABLE_ATTRIBUTE = "changeable";
    private static final String DOWNLOADABLE_ATTRIBUTE = "downloadable";
    private static final String HIDDEN_ATTRIBUTE = "hidden";
    private static final String DEPENDENCIES_ELEMENT = "dependencies";

    private static final String COMPONENT_ELEMENT = "component";
    private static final String ID_ATTRIBUTE = "id";

    /**
     * Initial field values, also passed as the default for each flag when writing.
     */
    private static final boolean DEFAULT_SELECTED = true;
    private static final boolean DEFAULT_CHANGEABLE = true;
    private static final boolean DEFAULT_DOWNLOADABLE = false;
    private static final boolean DEFAULT_HIDDEN = false;

    /**
     * Built from this item's root in the constructor and never reassigned, so listener forwarding
     * always reaches the same object.
     */
    private ComponentProperties properties;

    private boolean selected = DEFAULT_SELECTED;
    private boolean changeable = DEFAULT_CHANGEABLE;
    private boolean downloadable = DEFAULT_DOWNLOADABLE;
    private boolean hidden = DEFAULT_HIDDEN;

    /**
     * Component ids in the order they were read; getDependencies hands out this live list, so a
     * caller's changes show up in the next write.
     */
    private List<String> dependencies = new ArrayList<>();


    public Component2(TransformableConfig root) {
        super(root, COMPONENT_TAG);
        // getRoot() is called after super has taken the root, so the properties share this item's
        // root.
        this.properties = new ComponentProperties(getRoot());
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        super.addPropertyChangeListener(l);
        // Forwarding the listener means edits to the properties are reported to anyone watching
        // the component.
        this.properties.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        super.removePropertyChangeListener(l);
        this.properties.removePropertyChangeListener(l);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The event fires before the field changes, so a listener that calls isSelected during the
        // event still sees the old value; the other setters follow the same order.
        firePropertyChange(SELECTED_ATTRIBUTE, this.selected, selected);
        this.selected = selected;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public void setChangeable(boolean changeable) {
        firePropertyChange(CHANGEABLE_ATTRIBUTE, this.changeable, changeable);
        this.changeable = changeable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        firePropertyChange(DOWNLOADABLE_ATTRIBUTE, this.downloadable, downloadable);
        this.downloadable = downloadable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        firePropertyChange(HIDDEN_ATTRIBUTE, this.hidden, hidden);
        this.hidden = hidden;
    }

    public ComponentProperties getProperties() {
        return properties;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    @Override
    protected void readElement(Element e) {
        super.readElement(e);
        // The current field value is the fallback, so an attribute missing from the element leaves
        // the flag as it was instead of resetting it to the default.
        this.selected = readBooleanAttribute(e, SELECTED_ATTRIBUTE, this.selected);
        this.changeable = readBooleanAttribute(e, CHANGEABLE_ATTRIBUTE, this.changeable);
        this.downloadable = readBooleanAttribute(e, DOWNLOADABLE_ATTRIBUTE, this.downloadable);
        this.hidden = readBooleanAttribute(e, HIDDEN_ATTRIBUTE, this.hidden);
        properties.readXml(e);
        loadDependencies(e);
    }

    private void loadDependencies(Element rootElement) {
        // Clearing first means reading an element replaces earlier dependencies instead of
        // appending to them.
        dependencies.clear();
        // This local shadows the field of the same name, so the list itself is reached through
        // this.dependencies below.
        Element dependencies = rootElement.getChild(DEPENDENCIES_ELEMENT);
        if (dependencies != null) {
            for (Element child : dependencies.getChildren(COMPONENT_ELEMENT)) {
                String id = getStringAttribute(child, ID_ATTRIBUTE, "");
                // Children with no id or an empty id are dropped.
                if (!id.isEmpty()) {
                    this.dependencies.add(id);
                }
            }
        }
    }

    @Override
    protected void writeElement(Element e) {
        super.writeElement(e);
        writeBooleanAttribute(e, SELECTED_ATTRIBUTE, this.selected, DEFAULT_SELECTED);
        writeBooleanAttribute(e, CHANGEABLE_ATTRIBUTE, this.changeable, DEFAULT_CHANGEABLE);
        writeBooleanAttribute(e, DOWNLOADABLE_ATTRIBUTE, this.downloadable, DEFAULT_DOWNLOADABLE);
        writeBooleanAttribute(e, HIDDEN_ATTRIBUTE, this.hidden, DEFAULT_HIDDEN);
        properties.writeXml(e);
        saveDependencies(e);
    }

    private void saveDependencies(Element rootElement) {
        // The dependencies element is built on every write, even when the list is empty.
        Element dependeciesElement = new Element(DEPENDENCIES_ELEMENT);
        for (String dependency : dependencies) {
            Element dependenciesChildElement = new Element(COMPONENT_ELEMENT);
            setAttribute(dependenciesChildElement, ID_ATTRIBUTE, dependency);
            dependeciesElement.addContent(dependenciesChildElement);
        }
        addChildElement(dependeciesElement, rootElement);
    }

    public void writeSummary(PrintWriter pw, FileSettings fileSettings) {
        writeHeader(pw, ComponentNodeRenderer.COMPONENT_ICON.small());

        // The unresolved description is trimmed, and a blank one is shown as "(none)".
        String description = getDescription(false).trim();
        if (description.isEmpty()) {
            description = "(none)";
        }

        HtmlReport.writeTable(pw, new String[][]{
                {"Includes", fileSettings.describeFiles(getProperties())},
                {"Initially selected", HtmlReport.checkBoxHtml(selected)},
                {"Mandatory", HtmlReport.checkBoxHtml(!changeable)},
                {"Downloadable", HtmlReport.checkBoxHtml(this.downloadable)},
                {"Initially hidden", HtmlReport.checkBoxHtml(hidden)},
                {"Description", description},
                {"Expand description automatically", HtmlReport.checkBoxHtml(isDisplayDescription())},
                {"Dependencies", dependencyListHtml(fileSettings)},
                {"ID", getDisplayedId()}
        });

        writeFooter(pw);
    }

    private String dependencyListHtml(FileSettings fileSettings) {
        StringBuilder sb = new StringBuilder();
        // An empty list prints "(none)"; otherwise the names go into a bullet list.
        if (dependencies.isEmpty()) {
            sb.append("(none)");
        } else {
            sb.append("<ul>");
            for (String dependency : dependencies) {
                TreeItem treeItem = fileSettings.findComponent(dependency);
                // Ids that FileSettings cannot resolve are skipped, so a list made only of unknown
                // ids prints an empty bullet list.
                if (treeItem != null) {
                    // Configured names are HTML-escaped before being inserted into the markup.
                    sb.append("<li>").append(StringEscaper.escapeHtml(treeItem.getConfiguredName(false))).append("</li>");
                }
            }
            sb.append("</ul>");
        }
        return sb.toString();
    }

}
