/*
 * Configures the shared bean list panel for screen styles. It supplies the texts, icon settings,
 * renderer and group type, and sends list and default-style edits to the installer GUI
 * configuration. Its add menu gains an entry for a plain STYLE bean on top of the inherited
 * entries. Only standalone styles are accepted as list beans. The remove action resets every
 * screen style to the defaults instead of deleting one. New beans come from createBean through
 * isRemoveEnabled, while createElement wraps an existing Style bean for the current project.
 */
package com.install4j.screenstyle;

import com.install4j.api.beans.Bean;
import com.install4j.api.styles.Style;
import com.install4j.config.GlobalSettings;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.settings.IconSettings;
import com.install4j.gui.beantree.BeanListPanel;
import com.install4j.gui.beantree.HighlightingLabelRenderer;
import com.install4j.formcomponents.FormComponentAccess;
import com.install4j.beans.propertypanel.ExpandableRowHolder;
import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.groups.StyleGroup;
import com.install4j.runtime.beans.styles.FormStyle;

import java.util.List;

import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

public class ScreenStyleActions extends BeanListPanel {


    public ScreenStyleActions(ScreenStyleStep step) {
        super(step);
    }

    @Override
    @NotNull
    protected HighlightingLabelRenderer buildMoveMessage(boolean cutAndPaste) {
        // The cutAndPaste flag becomes the renderer's enabled argument, and this panel serves both
        // as the ShowIdsOption and as the owning list panel.
        return new ScreenStyleIcons(cutAndPaste, this, this);
    }

    @Override
    protected void buildAddPopupMenu(JPopupMenu popup) {
        super.buildAddPopupMenu(popup);
        // The STYLE item is appended after whatever the inherited menu added, so it comes last.
        popup.add(createAddMenuItem(ConfigType.STYLE));
    }

    @Override
    @NotNull
    protected String getUndoName() {
        return "Reset screen styles to default";
    }

    @Override
    @NotNull
    protected String getAddBeanActionName() {
        return "Set a selected standalone screen style as the default style";
    }

    @Override
    @NotNull
    protected String getBeanTypeNameForRemove() {
        return "The default screen style cannot be deleted.";
    }

    @Override
    public void applyBeans(List beans, String parentBeanId) {
        // The default id is set only after the new style list is in place, and parentBeanId is
        // used directly as that id.
        getInstallerGuiConfig().setStyles(beans);
        setDefaultBeanId(parentBeanId);
    }

    @Override
    protected void removeBean() {
        // The three calls run in this order: configs are reset, the default styles are loaded, and
        // only then are the configs set up again.
        InstallerGuiConfig guiConfig = getInstallerGuiConfig();
        guiConfig.resetConfigs();
        guiConfig.loadDefaultStyles();
        guiConfig.initConfigs();

    }

    @Override
    protected IconSettings getIconSettings() {
        return GlobalSettings.getInstance().getStyles();
    }

    @Override
    protected Group createGroup(ConfigType configType, Object nodeUserObject) {
        // Every group created here is a StyleGroup, whatever config type or node is passed in.
        return new StyleGroup();
    }

    @Override
    @NotNull
    protected String getBeanTypeName() {
        return "Reset the screen styles in this project to their default";
    }

    @Override
    @NotNull
    protected String getAddBeanLabel() {
        return "Reset Screen Styles To Default";
    }

    @Override
    @NotNull
    protected String getAddActionName() {
        return "Add Configurable Screen Style";
    }

    @NotNull
    protected StyleConfig isRemoveEnabled() {
        // Returns a new StyleConfig around a fresh FormStyle on every call. createBean delegates
        // here.
        return new StyleConfig(getInstallerGuiConfig().getRoot(), new FormStyle());
    }

    @Override
    @NotNull
    protected String getSelectedBeanId() {
        return getInstallerGuiConfig().getDefaultStyleId();
    }

    @Override
    protected void setDefaultBeanId(String id) {
        getInstallerGuiConfig().setDefaultStyleId(id);
    }

    protected StyleConfig findStyle(String id) {
        return getInstallerGuiConfig().findStyleById(id);
    }

    @Override
    @NotNull
    protected String getRemoveTitle() {
        return "Reset screen styles to default";
    }

    @Override
    @NotNull
    protected String getRemoveMessage() {
        return "Do you want to reset all screen styles to their default settings?\n" +
                "\n" +
                "If you proceed, all your screen style modifications will be lost.\n";
    }

    protected boolean isStandalone(StyleConfig beanConfig) {
        // A null bean counts as not standalone, so isBeanAcceptable rejects it.
        Style style = beanConfig.getOrInstantiateBean();
        return style != null && style.isStandalone();
    }

    @Override
    protected BeanConfig createElement(Bean bean, ExpandableRowHolder expandableRow) {
        // Uses the main frame's project. A bean that is not a Style throws ClassCastException.
        return new StyleConfig(getMainFrame().getProject(), (Style) bean);
    }

    @Override
    public FormComponentAccess getViewType() {
        // Marks this panel's view as the style view, the same value ScreenStyleEditor reports for
        // its form components.
        return FormComponentAccess.STYLE;
    }

    @Override
    protected boolean isBeanAcceptable(BeanConfig beanConfig) {
        // The cast assumes only StyleConfig objects reach this panel; any other config type throws
        // ClassCastException.
        return isStandalone((StyleConfig) beanConfig);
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
