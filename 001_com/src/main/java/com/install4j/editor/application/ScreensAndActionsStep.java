/*
 * Shows the installer applications as a tree and writes the edited tree back into the project
 * configuration. Each application becomes one top-level row, filled by ScreenTreeBuilder. When a
 * row is selected, createEditor picks one of three property panels by the kind of bean. The panels
 * are built lazily: each getter creates its panel once and reuses it, and createCards registers
 * those getters with the card manager. applyRows walks the rows again and rebuilds the application
 * order, each application's child list, each screen's action list and each group's contents.
 */
package com.install4j.editor.application;

import com.install4j.actionbeans.ActionExecutionProperties;
import com.install4j.api.beans.ExternalFile;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;
import com.install4j.concepts.InstallerStep;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.gui.screens.ScreenBeanInfo;
import com.install4j.iconsettings.IconSettings;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.ui.MainFrame;
import com.welneria.internal.gui.lazy.LazyHolder;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The "Screens & Actions" step: the tree of the installer applications with their startup nodes,
 * screens and actions, and the property panel of the selected element.
 */
public class ScreensAndActionsStep extends ElementEditorPanel {

    public static final String TITLE = "Screens & Actions";
    /**
     * The localized form of TITLE, computed once when the class is loaded; getTitle still returns
     * the untranslated constant.
     */
    public static final String TITLE_TRANSLATED = InstallerStep.localize(TITLE);

    /**
     * Stay null until their getter is first called; after that the same instance is returned on
     * every call.
     */
    private InstallerApplicationEditor applicationPanel;
    private ScreenBeanInfo screenPanel;
    private ActionExecutionProperties actionPanel;
    /**
     * Handles from the card manager, assigned in createCards; createEditor reads them, so it needs
     * createCards to have run first.
     */
    private LazyHolder<InstallerApplicationEditor> applicationCard;
    private LazyHolder<ScreenBeanInfo> screenCard;
    private LazyHolder<ActionExecutionProperties> actionCard;

    public ScreensAndActionsStep(MainFrame frame, boolean lateInit) {
        super(frame, lateInit);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getConceptId() {
        return "install4j.beans.screensAndActions";
    }

    @Override
    public String getDescription() {
        return "In this step, you configure the screens and actions of the installer, the uninstaller and custom installer applications.";
    }

    @Override
    protected String getPanelTitle() {
        return "Please select an application, a screen or an action";
    }

    @Override
    protected BeanTreeTableSelector createModel() {
        return new LinkActionsPanel(this);
    }

    public InstallerApplicationEditor getApplicationPanel() {
        if (applicationPanel == null) {
            applicationPanel = new InstallerApplicationEditor(this);
        }
        return applicationPanel;
    }

    public ScreenBeanInfo getScreenPanel() {
        if (screenPanel == null) {
            screenPanel = new ScreenBeanInfo(this);
        }
        return screenPanel;
    }

    public ActionExecutionProperties getActionPanel() {
        if (actionPanel == null) {
            actionPanel = new ActionExecutionProperties(this);
        }
        return actionPanel;
    }

    @Override
    protected void createCards() {
        super.createCards();
        CardManager cards = getCardManager();
        // Method references are passed, so a panel is constructed only when its card is first
        // requested through getCard.
        applicationCard = cards.addCard(this::getApplicationPanel);
        screenCard = cards.addCard(this::getScreenPanel);
        actionCard = cards.addCard(this::getActionPanel);
    }

    @Override
    protected BeanPanel createEditor(BeanConfig config) {
        // Only applications and screens get their own panels; every other bean, including groups,
        // falls through to the action panel.
        if (config instanceof ApplicationConfig) {
            return getCardManager().getCard(applicationCard);
        } else if (config instanceof BeanScreenConfig) {
            return getCardManager().getCard(screenCard);
        } else {
            return getCardManager().getCard(actionCard);
        }
    }

    @Override
    protected List<PropertyRow> getRows() {
        List<PropertyRow> rows = new ArrayList<>();
        // Rows follow the order of getApplications, so the tree starts in configuration order.
        for (ApplicationConfig application : getGuiConfig().getApplications()) {
            PropertyRow row = new PropertyRow(application);
            ScreenTreeBuilder.populateApplication(row, application);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Writes the tree back: the order of the applications, and for each application, screen and
     * group the elements below it.
     */
    @Override
    protected void applyRows(List<PropertyRow> rows) {
        List<ApplicationConfig> applications = new ArrayList<>();
        for (PropertyRow applicationRow : rows) {
            ApplicationConfig application = (ApplicationConfig) applicationRow.getProperty();
            List<BeanConfig> childConfigs = new ArrayList<>();
            for (PropertyRow child : TreeRows.getChildNodes(applicationRow)) {
                // The startup screen is matched by identity. Its actions are written back, but it
                // is not added to childConfigs, so it never enters the application's child list.
                if (child.getProperty() == application.getStartupScreen()) {
                    applyScreen(child);
                } else {
                    childConfigs.add(applyScreenLevel(child));
                }
            }
            // The child list is cleared and refilled, so its order matches the rows. For example,
            // rows B, A give the child list B, A, and a child whose row is gone is dropped.
            application.getChildConfigs().clear();
            application.getChildConfigs().addAll(childConfigs);
            applications.add(application);
        }
        // Sets the applications in tree order, so moving an application row reorders the
        // applications themselves.
        getGuiConfig().setApplications(applications);
    }

    /**
     * At screen level, a group may hold screens and further groups, so this recurses with the same
     * method. A screen gets its actions written back. Any other bean is returned unchanged as a
     * leaf.
     */
    private BeanConfig applyScreenLevel(PropertyRow row) {
        BeanConfig config = row.getProperty();
        if (config instanceof BeanScreenConfig) {
            applyScreen(row);
        } else if (config instanceof ActionItem) {
            List<BeanConfig> children = new ArrayList<>();
            for (PropertyRow child : TreeRows.getChildNodes(row)) {
                children.add(applyScreenLevel(child));
            }
            ((ActionItem) config).setBeanConfigs(children);
        }
        return config;
    }

    /**
     * Rebuilds the action list of the screen from its child rows, keeping their order.
     */
    private void applyScreen(PropertyRow screenRow) {
        List<BeanConfig> actions = new ArrayList<>();
        for (PropertyRow child : TreeRows.getChildNodes(screenRow)) {
            actions.add(applyActionLevel(child));
        }
        List<BeanConfig> actionConfigs = ((BeanScreenConfig) screenRow.getProperty()).getActions();
        actionConfigs.clear();
        actionConfigs.addAll(actions);
    }

    /**
     * Below a screen, only groups have children to write back; they recurse at action level, so
     * nested groups keep their structure.
     */
    private BeanConfig applyActionLevel(PropertyRow row) {
        BeanConfig config = row.getProperty();
        if (config instanceof ActionItem) {
            List<BeanConfig> children = new ArrayList<>();
            for (PropertyRow child : TreeRows.getChildNodes(row)) {
                children.add(applyActionLevel(child));
            }
            ((ActionItem) config).setBeanConfigs(children);
        }
        return config;
    }

    /**
     * The application of the selected row, or null.
     */
    public ApplicationConfig getSelectedApplication() {
        // Looks for the application row found by findRowOfType. If no row is found, the result is
        // null.
        PropertyRow row = (PropertyRow) getModel().findRowOfType(ConfigType.APPLICATION);
        return row == null ? null : (ApplicationConfig) row.getProperty();
    }

    /**
     * The selected application, or the installer if nothing is selected.
     */
    public ApplicationConfig getApplication() {
        ApplicationConfig application = getSelectedApplication();
        // Falls back to the application of mode INSTALL, so callers get an application even with
        // an empty selection.
        return application != null ? application : getGuiConfig().findApplicationByType(BeanMode.INSTALL);
    }

    /**
     * The screen of the selected row, or null.
     */
    public BeanScreenConfig getSelectedScreen() {
        PropertyRow row = (PropertyRow) getModel().findRowOfType(ConfigType.SCREEN);
        return row == null ? null : (BeanScreenConfig) row.getProperty();
    }

    /**
     * The phase of the selected element: installer, uninstaller or custom application.
     */
    public BeanMode getSelectedPhase() {
        return getModel().getSelectedPhase();
    }

    public void refreshApplications() {
        refresh();
    }

    public Window getParentWindow() {
        return getOwnerWindow();
    }

    /**
     * The executable icon settings of the edited application.
     */
    public IconSettings buildIconSettings() {
        // Takes the element being edited when it is an application, and otherwise the application
        // of the selection.
        ApplicationConfig config = getCurrentElement() instanceof ApplicationConfig ? (ApplicationConfig) getCurrentElement() : getSelectedApplication();
        // Reads the icon settings from the instantiated bean rather than from the config, for the
        // customization flag and the image files.
        Application application = (Application) config.getOrInstantiateBean();
        IconSettings settings = new IconSettings();
        settings.setCustomized(application.isUseCustomIcon());
        List<File> imageFiles = new ArrayList<>();
        for (ExternalFile imageFile : application.getCustomIconImageFiles()) {
            // Turns each external file into a File with the same path, in the bean's order.
            imageFiles.add(new File(imageFile.getPath()));
        }
        settings.setImageFiles(imageFiles.toArray(new File[0]));
        // The Windows and macOS icon paths come from the config, not from the bean.
        settings.setWindowsIconPath(config.getCustomIcoFile(false));
        settings.setMacIconPath(config.getCustomIcnsFile(false));
        return settings;
    }
}
