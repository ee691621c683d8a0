/*
 * Configures the shared bean list panel for widget styles. It supplies the texts, icon settings,
 * renderer and group type, and sends list and default-style edits to the installer GUI
 * configuration. The remove action does not delete a single style; it resets every widget style to
 * the defaults. Renaming is turned off. New entries come from createBean, which delegates to
 * isRemoveEnabled and wraps an empty WidgetStyleCollection, while createElement wraps an existing
 * bean for the current project. Lookup by id and the default id both go through the same
 * configuration object.
 */
package com.install4j.gui.concepts.beans.widgetstyle;

import com.install4j.api.beans.Bean;
import com.install4j.config.GlobalSettings;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.WidgetStyleConfig;
import com.install4j.config.settings.IconSettings;
import com.install4j.gui.beantree.BeanListPanel;
import com.install4j.gui.beantree.HighlightingLabelRenderer;
import com.install4j.beans.propertypanel.ExpandableRowHolder;
import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.groups.StyleGroup;
import com.install4j.runtime.beans.widgets.WidgetStyleCollection;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WidgetStyleActions extends BeanListPanel {
    public WidgetStyleActions(WidgetStyleStep step) {
        super(step);
    }

    @Override
    @NotNull
    protected HighlightingLabelRenderer buildMoveMessage(boolean cutAndPaste) {
        // The cutAndPaste flag becomes the renderer's enabled argument. This panel is passed both
        // as the ShowIdsOption and as the owning BeanListPanel.
        return new WidgetStyleIcons(cutAndPaste, this, this);
    }

    @Override
    @NotNull
    protected String getUndoName() {
        return "Reset widget styles to default";
    }

    @Override
    @NotNull
    protected String getAddBeanActionName() {
        return "Set a selected standalone widget style as the default style";
    }

    @Override
    @NotNull
    protected String getBeanTypeNameForRemove() {
        return "The default widget style cannot be deleted.";
    }

    @Override
    public void applyBeans(List beans, String parentBeanId) {
        // The default id is set only after the new list is in place, and parentBeanId is used
        // directly as that id.
        getInstallerGuiConfig().setWidgetStyles(beans);
        setDefaultBeanId(parentBeanId);
    }

    @Override
    protected void removeBean() {
        // The three calls run in this order: style bindings are reset, the default widget styles
        // are loaded, and only then are the bindings set up again.
        InstallerGuiConfig guiConfig = getInstallerGuiConfig();
        guiConfig.resetStyleBindings();
        guiConfig.loadDefaultWidgetStyles();
        guiConfig.initStyleBindings();
    }

    @Override
    protected IconSettings getIconSettings() {
        return GlobalSettings.getInstance().getWidgetStyles();
    }

    @Override
    protected Group createGroup(ConfigType configType, Object nodeUserObject) {
        // Every group created here is a StyleGroup, whatever config type or node is passed in.
        return new StyleGroup();
    }

    @Override
    protected boolean isRenameAllowed() {
        return false;
    }

    @Override
    @NotNull
    protected String getBeanTypeName() {
        return "Reset the widget styles in this project to their default";
    }

    @Override
    @NotNull
    protected String getAddBeanLabel() {
        return "Reset Widget Styles To Default";
    }

    @Override
    @NotNull
    protected String getAddActionName() {
        return "Add Widget Style";
    }

    @NotNull
    protected WidgetStyleConfig isRemoveEnabled() {
        // Builds a new config on every call, rooted at the GUI configuration's root and holding an
        // empty WidgetStyleCollection.
        return new WidgetStyleConfig(getInstallerGuiConfig().getRoot(), new WidgetStyleCollection());
    }

    @Override
    @NotNull
    protected String getSelectedBeanId() {
        return getInstallerGuiConfig().getDefaultWidgetStyleId();
    }

    @Override
    protected void setDefaultBeanId(String id) {
        getInstallerGuiConfig().setDefaultWidgetStyleId(id);
    }

    protected WidgetStyleConfig findStyle(String id) {
        return getInstallerGuiConfig().findWidgetStyleById(id);
    }

    @Override
    @NotNull
    protected String getRemoveTitle() {
        return "Reset widget styles to default";
    }

    @Override
    @NotNull
    protected String getRemoveMessage() {
        return "Do you want to reset all widget styles to their default settings?\n" +
                "\n" +
                "If you proceed, all your widget style modifications will be lost.\n";
    }

    @Override
    protected BeanConfig createElement(Bean bean, ExpandableRowHolder expandableRow) {
        // Unlike isRemoveEnabled, this uses the main frame's project. A bean that is not a
        // WidgetStyleCollection throws ClassCastException.
        return new WidgetStyleConfig(getMainFrame().getProject(), (WidgetStyleCollection) bean);
    }

    @Override
    protected BeanConfig findBeanById(String selectedBeanId) {
        return findStyle(selectedBeanId);
    }

    @Override
    @NotNull
    protected BeanConfig createBean() {
        return isRemoveEnabled();
    }
}
