/*
 * Models one installer component as a configuration node that holds four flags, a nested
 * ComponentState and a list of the component ids it depends on. Setters fire property change
 * events, and a listener registered here is also registered on the nested state, so one listener
 * hears changes from both. readXml and writeXml first let ConfigNode handle the description
 * settings, then process the flags, the state, and a dependencies element with one component child
 * per id. printDetails renders the settings as an HTML table between the header and footer rows
 * that ConfigNode prints, and resolves dependency ids through a ComponentRegistry.
 */
package com.install4j.config.components;

import com.welneria.internal.html.HtmlEscaper;
import com.melmedor.config.ConfigContext;
import com.install4j.common.HtmlUtil;
import com.install4j.common.gui.images.config.ConfigIcons;
import com.install4j.config.ComponentRegistry;
import com.install4j.config.files.ComponentState;

import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

public class ComponentConfig extends ConfigNode {

    public static final String COMPONENT_TAG = "component";

    private static final String SELECTED_ATTRIBUTE = "selected";
    private static final String CHANGEABLE_ATTRIBUTE = "changeable";
    private static final String DOWNLOADABLE_ATTRIBUTE = "downloadable";
    private static final String HIDDEN_ATTRIBUTE = "hidden";
    /**
     * The dependencies element nests child elements whose name is the same string as
     * COMPONENT_TAG, each carrying one id attribute.
     */
    private static final String DEPENDENCIES_TAG = "dependencies";
    private static final String COMPONENT_CHILD_TAG = "component";
    private static final String ID_ATTRIBUTE = "id";
    
    /**
     * Each default serves twice, as the initial field value and as the default argument passed to
     * writeBooleanAttribute, so editing one constant changes both.
     */
    private static final boolean SELECTED_DEFAULT = true;
    private static final boolean CHANGEABLE_DEFAULT = true;
    private static final boolean DOWNLOADABLE_DEFAULT = false;
    private static final boolean HIDDEN_DEFAULT = false;

    /**
     * Created in the constructor with the same context and never reassigned in this class, so
     * listener forwarding always reaches the same object.
     */
    private ComponentState state;
    private boolean selected = SELECTED_DEFAULT;
    private boolean changeable = CHANGEABLE_DEFAULT;
    private boolean downloadable = DOWNLOADABLE_DEFAULT;
    private boolean hidden = HIDDEN_DEFAULT;
    /**
     * Ids are kept in document order, and duplicates are kept. getDependencyIds hands out this
     * same list, so a caller's edits to it are what writeXml later saves.
     */
    private List<String> dependencyIds = new ArrayList<>();

    public ComponentConfig(ConfigContext context) {
        super(context, COMPONENT_TAG);
        state = new ComponentState(getContext());
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Registering on both this node and its state means changes made through getState() reach
        // the same listener; removal mirrors this so nothing stays attached to the state.
        super.addPropertyChangeListener(listener);
        state.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        state.removePropertyChangeListener(listener);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // The event fires before the field changes, so a listener calling isSelected during
        // notification still sees the old value; the other setters use the same order.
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

    public ComponentState getState() {
        return state;
    }

    public List<String> getDependencyIds() {
        return dependencyIds;
    }

    @Override
    protected void readXml(Element node) {
        // ConfigNode's data is read first, then the flags, then the nested state, then the
        // dependencies; writeXml follows the same order.
        super.readXml(node);
        selected = readBooleanAttribute(node, SELECTED_ATTRIBUTE, selected);
        changeable = readBooleanAttribute(node, CHANGEABLE_ATTRIBUTE, changeable);
        downloadable = readBooleanAttribute(node, DOWNLOADABLE_ATTRIBUTE, downloadable);
        hidden = readBooleanAttribute(node, HIDDEN_ATTRIBUTE, hidden);
        state.read(node);
        readDependencies(node);
    }

    private void readDependencies(Element node) {
        // Clearing first keeps a second read from appending to the ids of an earlier one.
        dependencyIds.clear();
        Element dependenciesElement = node.getChild(DEPENDENCIES_TAG);
        if (dependenciesElement != null) {
            for (Element componentElement : (List<Element>)dependenciesElement.getChildren(COMPONENT_CHILD_TAG)) {
                String componentId = readStringAttribute(componentElement, ID_ATTRIBUTE, "");
                // An id read as empty is skipped, so a child with id="" adds nothing, while two
                // children with id "a" add "a" twice.
                if (!componentId.isEmpty()) {
                    dependencyIds.add(componentId);
                }
            }
        }
    }

    @Override
    protected void writeXml(Element node) {
        super.writeXml(node);
        writeBooleanAttribute(node, SELECTED_ATTRIBUTE, selected, SELECTED_DEFAULT);
        writeBooleanAttribute(node, CHANGEABLE_ATTRIBUTE, changeable, CHANGEABLE_DEFAULT);
        writeBooleanAttribute(node, DOWNLOADABLE_ATTRIBUTE, downloadable, DOWNLOADABLE_DEFAULT);
        writeBooleanAttribute(node, HIDDEN_ATTRIBUTE, hidden, HIDDEN_DEFAULT);
        state.write(node);
        writeDependencies(node);
    }

    private void writeDependencies(Element node) {
        // A dependencies element is built even when the list is empty, and it is then handed to
        // addChildElement.
        Element dependenciesElement = new Element(DEPENDENCIES_TAG);
        for (String componentId : dependencyIds) {
            Element componentElement = new Element(COMPONENT_CHILD_TAG);
            writeAttribute(componentElement, ID_ATTRIBUTE, componentId);
            dependenciesElement.addContent(componentElement);
        }
        addChildElement(dependenciesElement, node);
    }

    public void printDetails(PrintWriter pw, ComponentRegistry registry) {
        printHeader(pw, ConfigIcons.COMPONENT);
        // A blank description such as "  " trims to empty and is shown as (none).
        String description = getDescription(false).trim();
        if (description.isEmpty()) {
            description = "(none)";
        }
        // Mandatory is the inverse of changeable: with changeable true, the row shows the
        // formatted false.
        HtmlUtil.printTable(pw, new String[][]{
                {"Includes", registry.describeIncludes(getState())},
                {"Initially selected", HtmlUtil.formatBoolean(selected)},
                {"Mandatory", HtmlUtil.formatBoolean(!changeable)},
                {"Downloadable", HtmlUtil.formatBoolean(downloadable)},
                {"Initially hidden", HtmlUtil.formatBoolean(hidden)},
                {"Description", description},
                {"Expand description automatically", HtmlUtil.formatBoolean(isDisplayDescription())},
                {"Dependencies", describeDependencies(registry)},
                {"ID", getDisplayedId()}
        });
        printFooter(pw);
    }

    private String describeDependencies(ComponentRegistry registry) {
        StringBuilder sb = new StringBuilder();
        // No dependencies yields the text (none) rather than an empty list.
        if (dependencyIds.isEmpty()) {
            sb.append("(none)");
        } else {
            sb.append("<ul>");
            for (String dependencyId : dependencyIds) {
                ConfigNode node = registry.findComponentById(dependencyId);
                // Ids the registry cannot resolve are left out, so if none resolve the result is
                // an empty <ul></ul>.
                if (node != null) {
                    sb.append("<li>");
                    // Names are HTML-escaped because the result is embedded in the HTML table.
                    sb.append(HtmlEscaper.escape(node.getName(false)));
                    sb.append("</li>");
                }
            }
            sb.append("</ul>");
        }
        return sb.toString();
    }
}
