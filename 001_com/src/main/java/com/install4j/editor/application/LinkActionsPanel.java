/*
 * Backs an editor tree table that holds installer applications, screens, actions, groups and link
 * rows, where a link is a LinkConfig that carries the id of the element it points to. findRow
 * picks one of five renderers by config class, and the add menus, popup items and link toolbar
 * button are built from fields that setupActions and setupControls fill in. copySelectedLink
 * stores an element id in copiedLinkId; pasteLink and linkTo then resolve a row, and placeLink or
 * addLinkTo adds a LinkConfig under the default parent row for that element's type. Before rows
 * are removed, ungrouped or exported, countLinks walks the whole table model from its root to
 * count, and optionally remove, local links that point into the affected rows.
 */
package com.install4j.editor.application;

import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.welneria.internal.util.ObjectCopier;
import com.install4j.Dialogs;
import com.install4j.api.actions.Action;
import com.install4j.api.beans.Bean;
import com.install4j.api.screens.Screen;
import com.install4j.config.GlobalSettings;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.GroupConfig;
import com.install4j.config.beans.applications.ApplicationProvider;
import com.install4j.config.advanced.MergedProject;
import com.install4j.config.settings.IconSettings;
import com.install4j.actionbeans.ActionBeanIcons;
import com.install4j.actionbeans.ActionPrerequisiteChecker;
import com.install4j.actionbeans.ActionsBeanInfo;
import com.install4j.invocation.wizard.selection.ProjectSelectionDialog;
import com.install4j.integration.clipboard.CopyLinkAction;
import com.install4j.integration.clipboard.PasteLinkAction;
import com.install4j.autoupdate.template.ApplicationTemplate;
import com.install4j.autoupdate.template.TemplateSelectionDialog;
import com.install4j.gui.screens.ActionAssociationChecker;
import com.install4j.gui.screens.ScreenListBeanInfo;
import com.install4j.gui.screens.ScreenNodeRenderer;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.ElementTransferHandler;
import com.install4j.beans.propertypanel.ExpandableRowHolder;
import com.install4j.beans.propertypanel.GroupTreeCellRenderer;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;
import com.install4j.beans.chooser.BeanTreeDialog;
import com.install4j.runtime.beans.actions.InstallFilesAction;
import com.install4j.runtime.beans.actions.UninstallFilesAction;
import com.install4j.runtime.beans.groups.ActionGroup;
import com.install4j.runtime.beans.groups.ControlFlowGroup;
import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.groups.ScreenGroup;
import com.install4j.runtime.beans.screens.InstallationScreen;
import com.install4j.runtime.beans.screens.StartupScreen;
import com.install4j.runtime.beans.screens.UninstallationScreen;
import com.jidesoft.grid.ExpandableRow;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Tree-table selector for applications, screens, actions, groups and links. A link is an
 * LinkConfig that points at another element's id. Links can be copied and pasted by id.
 */
public class LinkActionsPanel extends BeanTreeTableSelector {
    /**
     * Shared icon for the link actions menu button, loaded once for the class.
     */
    private static final Icon linkIcon = Dialogs.loadSvgIcon("link.svg");

    /**
     * Component name given to linkActionsButton in setupControls.
     */
    public static final String LINK_ACTIONS_BUTTON_NAME = "linkActionsButton";
    /**
     * Renderers created in setupControls; findRow maps each element class to one of them, and
     * applyIconSize updates all of them.
     */
    private ApplicationNode applicationPanel;
    private ScreenNodeRenderer actionPanel;
    private ActionBeanIcons customActionPanel;
    private GroupTreeCellRenderer groupPanel;
    private LinkLabelRenderer linkPanel;
    /**
     * Fixed-size list of the five renderers, in the order set in setupControls.
     */
    private List<QuickSearchRenderer> panels;
    private ActionPrerequisiteChecker prerequisiteChecker;
    private ActionAssociationChecker associationChecker;
    private JMenuItem addActionItem, addCustomActionItem, addScreenItem, addCustomScreenItem;
    private MenuButton linkActionsButton;
    private CopyLinkAction copyAction;
    private PasteLinkAction pasteAction;
    /**
     * Id of the element picked by copySelectedLink. Null means nothing has been copied, which
     * keeps paste disabled; pasteLink resets it to null when that element no longer exists.
     */
    private String copiedLinkId = null;
    /**
     * Created on first use in addCustomCodeAction and reused afterwards.
     */
    private TemplateSelectionDialog linkDialog;
    /**
     * Stays null until getBrowserDialog first creates it; removeRowComponents checks for this.
     */
    private ProjectSelectionDialog browserDialog;
    /**
     * addGroupItem is assigned in buildAddPopupMenu and screenGroupItem in setupPopupMenu, so
     * either can still be null before those menus are built.
     */
    private AddLinkMenu addGroupItem;
    private AddLinkMenu screenGroupItem;

    public LinkActionsPanel(ElementEditorPanel editorPanel) {
        super(editorPanel);
        initSelector();
    }

    /**
     * The dialog reset and menu clearing only happen once the browser dialog exists, and each menu
     * is null-checked because it may not have been built yet.
     */
    @Override
    public void removeRowComponents() {
        super.removeRowComponents();
        if (browserDialog != null) {
            browserDialog.reset();
            if (screenGroupItem != null) {
                screenGroupItem.clearMenu();
            }
            if (addGroupItem != null) {
                addGroupItem.clearMenu();
            }
        }
    }

    @Override
    protected IconSettings getIconSettings() {
        return GlobalSettings.getInstance().getApplications();
    }

    @Override
    protected void applyIconSize(boolean b) {
        applicationPanel.applyIconSize(b);
        actionPanel.applyIconSize(b);
        customActionPanel.applyIconSize(b);
        groupPanel.applyIconSize(b);
        linkPanel.applyIconSize(b);
    }

    /**
     * Only ACTION and SCREEN groups can be created here; payload is ignored and any other type
     * throws AssertionError.
     */
    @Override
    protected Group createGroup(ConfigType configType, Object payload) {
        ControlFlowGroup group;
        switch (configType) {
            case ACTION:
                group = new ActionGroup();
                break;
            case SCREEN:
                group = new ScreenGroup();
                break;
            default:
                throw new AssertionError();

        }
        return group;
    }

    @Override
    protected ElementTransferHandler createActionSet() {
        return new LinkTransferHandler(this);
    }


    /**
     * Tests the element's class in this order and returns the renderer for the first match. Null
     * or any other class throws IllegalArgumentException, with "null" or the class name as its
     * message.
     */
    @Override
    public QuickSearchRenderer findRow(Object element) {
        if (element instanceof ApplicationConfig) {
            return applicationPanel;
        } else if (element instanceof BeanScreenConfig) {
            return actionPanel;
        } else if (element instanceof ActionConfig) {
            return customActionPanel;
        } else if (element instanceof ActionItem) {
            return groupPanel;
        } else if (element instanceof LinkConfig) {
            return linkPanel;
        } else {
            throw new IllegalArgumentException(element == null ? "null" : element.getClass().getName());
        }
    }

    @Override
    public List<QuickSearchRenderer> getRenderers() {
        return panels;
    }

    /**
     * copyAction and pasteAction are read by setupControls, setupAccelerators, setupPopupMenu and
     * checkEnabledStatus, so they have to exist before those methods run.
     */
    @Override
    protected void setupActions() {
        super.setupActions();
        copyAction = new CopyLinkAction(this);
        pasteAction = new PasteLinkAction(this);
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        // The four add items are kept in fields so that beforeShowPopupMenu can show or hide them
        // for each selection.
        addActionItem = createAddMenuItem(ConfigType.ACTION);
        addActionItem.setIcon(Icons.ADD);
        addCustomActionItem = createSearchMenuItem(ConfigType.ACTION);
        addCustomActionItem.setIcon(BorderUtils.CUSTOM);
        addScreenItem = createAddMenuItem(ConfigType.SCREEN);
        addScreenItem.setIcon(Icons.ADD);
        addCustomScreenItem = createSearchMenuItem(ConfigType.SCREEN);
        addCustomScreenItem.setIcon(BorderUtils.CUSTOM);

        // Copy and paste are placed in the drop-down of the link toolbar button as well as in the
        // context menu.
        AppPopupMenu menu = new AppPopupMenu();
        menu.add(createMenuItem(copyAction));
        menu.add(createMenuItem(pasteAction));
        linkActionsButton = new MenuButton(null, linkIcon, menu);
        linkActionsButton.setToolTipText("Create links to screens, actions and groups");
        linkActionsButton.setName(LINK_ACTIONS_BUTTON_NAME);

        prerequisiteChecker = createPrerequisiteChecker();
        associationChecker = new ActionAssociationChecker(this);

        // The icon setting is read once here; later changes reach the renderers through
        // applyIconSize.
        boolean showIcons = getIconSettings().isShowIcons();
        applicationPanel = new ApplicationNode(showIcons, this);
        actionPanel = new ScreenNodeRenderer(showIcons, this);
        customActionPanel = new ActionBeanIcons(showIcons, this);
        groupPanel = new GroupTreeCellRenderer(showIcons, this);
        linkPanel = new LinkLabelRenderer(showIcons, this);

        // The order here fixes the order returned by getRenderers(). Arrays.asList gives a fixed-size
        // list, so no renderer can be added or removed later.
        panels = Arrays.<QuickSearchRenderer>asList(applicationPanel, actionPanel, customActionPanel, groupPanel, linkPanel);
    }

    protected ActionPrerequisiteChecker createPrerequisiteChecker() {
        return new ActionPrerequisiteChecker(this);
    }

    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();

        addAccelerator(copyAction);
        addAccelerator(pasteAction);
    }

    @Override
    protected void setupPopupMenu(MenuBuilder menu) {
        super.setupPopupMenu(menu);

        menu.appendItem(addActionItem, MenuBuilder.LEADING_PRIORITY);
        menu.appendItem(addCustomActionItem, MenuBuilder.LEADING_PRIORITY);

        if (isTypeSupported(ConfigType.SCREEN)) {
            menu.appendItem(addScreenItem, MenuBuilder.LEADING_PRIORITY);
            menu.appendItem(addCustomScreenItem, MenuBuilder.LEADING_PRIORITY);
            menu.appendItem(screenGroupItem = new AddLinkMenu(this), MenuBuilder.LEADING_PRIORITY);
            menu.appendSpacer(MenuBuilder.LEADING_PRIORITY);
            menu.appendAction(copyAction, MenuBuilder.MIDDLE_PRIORITY);
            menu.appendAction(pasteAction, MenuBuilder.MIDDLE_PRIORITY);
        }
    }

    /**
     * Returns true for every type in this class; setupPopupMenu and buildToolbar use it to decide
     * whether screen-related controls appear.
     */
    protected boolean isTypeSupported(ConfigType configType) {
        return true;
    }

    @Override
    protected void beforeShowPopupMenu() {
        setActionItemsVisible(false);
        setScreenItemsVisible(false);

        ConfigType selectedType = getFirstSelectedType();
        if (selectedType != null) {
            switch (selectedType) {
                case ACTION:
                    setActionItemsVisible(true);
                    break;
                case SCREEN:
                    setScreenItemsVisible(true);
                    break;
            }
        }

        updateSeparatorVisibility();
    }

    /**
     * Looks only at the first separator in the popup. It becomes visible if at least one component
     * before it is visible, and the loop returns right after handling it. For example, if every
     * item above it is hidden, the menu does not start with a divider.
     */
    private void updateSeparatorVisibility() {
        final JPopupMenu popupMenu = getPopupMenu();
        int n = popupMenu.getComponentCount();
        boolean separatorVisible = false;
        for (int i = 0; i < n; i++) {
            final Component component = popupMenu.getComponent(i);
            if (component instanceof JPopupMenu.Separator) {
                component.setVisible(separatorVisible);
                return;
            }
            separatorVisible |= component.isVisible();
        }
    }


    private void setActionItemsVisible(boolean visible) {
        addActionItem.setVisible(visible);
        addCustomActionItem.setVisible(visible);
    }

    private void setScreenItemsVisible(boolean visible) {
        addScreenItem.setVisible(visible);
        addCustomScreenItem.setVisible(visible);
    }

    @Override
    protected void appendDeleteMessage(StringBuffer message, int[] rows, ConfigType configType) {
        super.appendDeleteMessage(message, rows, configType);

        int screenCount = 0, actionCount = 0, linkCount = 0;
        for (int row : rows) {
            PropertyRow propertyRow = (PropertyRow) getRowAt(row);
            // Only child subtrees are passed to ScreenTreeBuilder, so the deleted row itself is
            // not counted as an associated screen or action.
            for (PropertyRow r : TreeRows.getChildNodes(propertyRow)) {
                actionCount += ScreenTreeBuilder.countActions(r);
                screenCount += ScreenTreeBuilder.countScreens(r);
            }
            linkCount += countLinks(propertyRow, false);
        }

        appendDeletionWarning(message, screenCount, actionCount, linkCount);
    }

    /**
     * Counts the links that point to the given row or to any of its descendants and removes them if delete is set.
     */
    int countLinks(PropertyRow row, boolean delete) {
        if (row == null) return 0;

        int n = countLinksTo(row.getProperty().getId(), delete);
        for (PropertyRow childRow : TreeRows.getChildNodes(row)) n += countLinks(childRow, delete);
        return n;
    }

    private int countLinksTo(String id, boolean delete) {
        // Always searches from the model root, so links anywhere in the tree are found, not just
        // those under the given row.
        return countLinksIn((ExpandableRow) getTableModel().getRoot(), id, delete);
    }

    private int countLinksIn(ExpandableRow parent, String id, boolean delete) {
        if (parent == null) return 0;

        if (parent instanceof PropertyRow) {
            BeanConfig config = ((PropertyRow) parent).getProperty();
            // A row matches only if it is a link whose target id equals the given id and whose
            // merged project id is empty. Links created through addLinkTo carry a merged project
            // id, so they are never counted or removed here.
            if (config instanceof LinkConfig && ((LinkConfig) config).getTargetId().equals(id)
                    && ((LinkConfig) config).getMergedProjectId().isEmpty()) {
                // A matching link row is counted as 1, and its children are not visited.
                if (delete) getTableModel().removeRow(parent);
                return 1;
            }
        }

        int linkCount = 0;
        int n = parent.getChildrenCount();
        // Children are visited from last to first, so removing a matched child does not shift the
        // indices of siblings that have not been visited yet.
        for (int i = n - 1; i >= 0; i--) linkCount += countLinksIn((ExpandableRow) parent.getChildAt(i), id, delete);
        return linkCount;
    }

    private void appendDeletionWarning(StringBuffer message, int screenCount, int actionCount, int linkCount) {
        // Nothing is appended when all three counts are zero.
        if (screenCount == 0 && actionCount == 0 && linkCount == 0) return;

        message.append("\n\nAttention: The following elements will be deleted as well:\n");
        appendCount(message, "broken link", linkCount);
        appendCount(message, "associated screen", screenCount);
        appendCount(message, "associated action", actionCount);
    }

    /**
     * Appends one bullet line and adds a plural "s" when count is above 1. For example, count 2
     * with "broken link" gives "\n* 2 broken links", count 1 gives "\n* 1 broken link", and 0 adds
     * nothing.
     */
    private void appendCount(StringBuffer message, String type, int count) {
        if (count > 0) {
            message.append("\n");
            message.append("* ");
            message.append(count);
            message.append(" ");
            message.append(type);
            if (count > 1) message.append('s');
        }
    }

    @Override
    protected int getDefaultIndex(BeanConfig config, ExpandableRow defaultParentRow) {
        if (config.getConfigType() != ConfigType.ACTION || !acceptsBean(config.getOrInstantiateBean())) {
            return super.getDefaultIndex(config, defaultParentRow);
        } else {
            BeanMode actionPhase = getActionPhase(defaultParentRow);
            switch (actionPhase) {
                case INSTALL:
                case CUSTOM:
                    return 0;
                case UNINSTALL:
                    return defaultParentRow.getChildrenCount();
                default:
                    throw new AssertionError(actionPhase);
            }
        }
    }

    @Override
    protected boolean acceptsBean(Bean bean) {
        return bean instanceof InstallationScreen || bean instanceof UninstallationScreen
                || bean instanceof InstallFilesAction || bean instanceof UninstallFilesAction;
    }

    @Override
    protected BeanTreeDialog createEditorPanel(ConfigType configType, BeanMode beanMode) {
        final BeanTreeDialog beanTreeDialog;
        switch (configType) {
            case ACTION:
                beanTreeDialog = new ActionsBeanInfo(getEditorContext(), beanMode, getSupportedClasses(configType));
                break;
            case SCREEN:
                beanTreeDialog = new ScreenListBeanInfo(getEditorContext(), beanMode);
                break;
            default:
                throw new AssertionError(configType);
        }
        return beanTreeDialog;
    }

    @Override
    protected BeanConfig createElement(Bean bean, ExpandableRowHolder insertRow) {
        if (bean instanceof Action) {
            return prerequisiteChecker.createConfig(bean, insertRow);
        } else if (bean instanceof Screen) {
            return associationChecker.createConfig(bean, insertRow);
        } else {
            throw new AssertionError(bean.getClass());
        }
    }

    @Override
    protected void buildAddPopupMenu(JPopupMenu menu) {
        menu.add(createAddMenuItem(ConfigType.ACTION));
        menu.add(createAddMenuItem(ConfigType.SCREEN));
        menu.add(createAddMenuItem(ConfigType.APPLICATION, e -> addCustomCodeAction()));

        menu.addSeparator();

        JMenu customMenu = new GuiConstants("Custom Code");
        customMenu.add(createSearchMenuItem(ConfigType.ACTION));
        customMenu.add(createSearchMenuItem(ConfigType.SCREEN));
        menu.add(customMenu);

        JMenu groupMenu = new GuiConstants("Groups");
        groupMenu.add(createAddActionGroupItem());
        groupMenu.add("Add Screen Group").addActionListener(e -> {
            addScreenGroup();
        });
        menu.add(groupMenu);

        menu.add(addGroupItem = new AddLinkMenu(this));
        addGroupItem.setIcon(null);
    }

    /**
     * Overridable hook that supplies the "Add Action Group" entry of the Groups submenu.
     */
    protected Component createAddActionGroupItem() {
        JMenuItem jMenuItem = new JMenuItem("Add Action Group");
        jMenuItem.addActionListener(e -> addActionGroup());
        return jMenuItem;
    }


    @Override
    public ExpandableRow getCategoryRoot(ConfigType configType) {
        return getParentRow(configType, false);
    }

    /**
     * ACTION and SCREEN can return null after showing a warning dialog, so callers must check for
     * null. APPLICATION always returns the model root, and any other type throws AssertionError.
     */
    public ExpandableRow getParentRow(ConfigType configType, boolean isGroup) {
        ExpandableRow parentRow;
        switch (configType) {
            case ACTION:
                parentRow = getDefaultActionRow(isGroup);
                break;
            case SCREEN:
                parentRow = getDefaultScreenRow(isGroup);
                break;
            case APPLICATION:
                parentRow = (ExpandableRow) getTableModel().getRoot();
                break;
            default:
                throw new AssertionError(configType);
        }
        return parentRow;
    }

    /**
     * Prefers the selected screen row and falls back to a row of type APPLICATION. If neither
     * exists, it warns and returns null; isGroup only changes the wording of the message.
     */
    private ExpandableRow getDefaultScreenRow(boolean isGroup) {
        ExpandableRow defaultParentRow = findSelectedRowOfType(ConfigType.SCREEN);
        if (defaultParentRow == null) {
            defaultParentRow = findRowOfType(ConfigType.APPLICATION);
        }
        if (defaultParentRow == null) {
            Dialogs.showInfoDialog(this, "Select installer application first",
                    "Please select an installer application to which the screen" + (isGroup ? " group" : "") + " should be added.",
                    JOptionPane.WARNING_MESSAGE);
        }
        return defaultParentRow;
    }

    /**
     * Prefers the selected action row and falls back to a screen-type row. That fallback is
     * rejected when its config is an ActionItem, which leads to the warning and a null result.
     */
    protected ExpandableRow getDefaultActionRow(boolean isGroup) {
        ExpandableRow defaultParentRow = findSelectedRowOfType(ConfigType.ACTION);
        if (defaultParentRow == null) {
            defaultParentRow = findRowOfType(ConfigType.SCREEN);
            if (defaultParentRow != null && ((PropertyRow) defaultParentRow).getProperty() instanceof ActionItem)
                defaultParentRow = null;
        }
        if (defaultParentRow == null) {
            Dialogs.showInfoDialog(this, "Select screen first",
                    "Please select a screen to which the action" + (isGroup ? " group" : "") + " should be added.\n\n" +
                            "Note: Actions are executed when the user click on the \"Next\" button of a screen.\nAny screen can have associated " +
                            "actions.",
                    JOptionPane.WARNING_MESSAGE);
        }
        return defaultParentRow;
    }


    @Override
    protected boolean canAddElement(BeanConfig config, ExpandableRow parentRow) {
        ConfigType configType = config.getConfigType();

        if (configType == ConfigType.APPLICATION) {
            return true;
        }

        if (!super.canAddElement(config, parentRow)) {
            return false;
        }

        if (configType == ConfigType.ACTION && !allowsMultipleInstances(config)) {
            PropertyRow row = (PropertyRow) parentRow;
            PropertyRow applicationRow = (PropertyRow) findAncestorRow(row, ConfigType.APPLICATION);
            Class<? extends Bean> actionClass = config.getOrInstantiateBean().getClass();
            PropertyRow existingInstance = findRowOfClass(actionClass, applicationRow, false);

            if (existingInstance != null) {
                PropertyRow screenRow = (PropertyRow) findAncestorRow(existingInstance, ConfigType.SCREEN);
                Dialogs.showInfoDialog(getParentWindow(), "Action cannot be added",
                        "The action  \"" + getElementName(config) + "\" can only by added once for all screens.\n\n" +
                                "It is already present on the \"" + getElementName(screenRow.getProperty()) + "\" screen.",
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /**
     * Lets the user pick a template, and a null selection cancels. Builds a CUSTOM application
     * config, copies the template's config and bean properties into it when the template has a
     * config, and uses the template name as bean id when a provider is present. It then adds the
     * config under the root and fills in its child nodes.
     */
    private void addCustomCodeAction() {
        if (linkDialog == null) {
            linkDialog = new TemplateSelectionDialog(getEditorContext());
        }

        ApplicationTemplate template = linkDialog.selectOne();
        if (template == null) return;

        ApplicationProvider provider = template.getProvider();
        ExpandableRow applicationsRow = getCategoryRoot(ConfigType.APPLICATION);
        ApplicationConfig config = new ApplicationConfig(getInstallerGuiConfig().getRoot(), BeanMode.CUSTOM, provider);
        ApplicationConfig templateConfig = template.getConfig();
        if (templateConfig != null) {
            config.copyFrom(templateConfig);
            ObjectCopier.copyProperties(templateConfig.getOrInstantiateBean(), config.getOrInstantiateBean());
        }
        if (provider != null) {
            config.setBeanId(template.getName());
        }

        ScreenTreeBuilder.populateApplication(addElement(config, true, applicationsRow), config);
    }

    @Override
    public BeanMode getActionPhase(ExpandableRow parentRow) {
        if (!(parentRow instanceof PropertyRow)) {
            return BeanMode.CUSTOM;
        }

        PropertyRow parentPropertyRow = (PropertyRow) parentRow;
        PropertyRow applicationRow = (PropertyRow) findAncestorRow(parentPropertyRow, ConfigType.APPLICATION);
        if (applicationRow == null) {
            throw new AssertionError();
        }

        String id = applicationRow.getProperty().getId();
        return BeanMode.fromId(id);
    }

    @Override
    protected boolean hasCategory(ConfigType configType) {
        return super.hasCategory(configType) && configType != ConfigType.APPLICATION;
    }

    @Override
    protected PropertyRow addElement(BeanConfig config, ExpandableRow insertRow, int pos) {
        PropertyRow result = super.addElement(config, insertRow, pos);
        if (config instanceof BeanScreenConfig) {
            ScreenTreeBuilder.addScreenNodes(result, (BeanScreenConfig) config, null);
        }
        return result;
    }

    @Override
    protected void checkEnabledStatus() {
        super.checkEnabledStatus();

        final int[] selectedRows = getSelectedIndices();

        boolean copyAllowed = isEnabled() && selectedRows.length == 1
                && isLinkable(((PropertyRow) getRowAt(selectedRows[0])).getProperty());
        boolean pasteAllowed = isEnabled() && copiedLinkId != null;
        copyAction.setEnabled(copyAllowed);
        pasteAction.setEnabled(pasteAllowed);

        linkActionsButton.setEnabled(copyAllowed || pasteAllowed);
    }

    /**
     * Links cannot be copied as link targets, so no link can point at another link. Apart from
     * that, only ACTION and SCREEN types qualify.
     */
    private boolean isLinkable(BeanConfig config) {
        if (config instanceof LinkConfig) return false;

        ConfigType configType = config.getConfigType();
        return configType == ConfigType.ACTION || configType == ConfigType.SCREEN;
    }

    /**
     * The group is added only if a default parent was found; otherwise getDefaultActionRow has
     * already shown a warning.
     */
    private void addActionGroup() {
        GroupConfig config = new GroupConfig(getEditorContext().getFrame().getProject2(), createGroup(ConfigType.ACTION, null));
        ExpandableRow parentRow = getDefaultActionRow(true);
        if (parentRow != null) addElement(config, true, parentRow);
    }

    /**
     * Same as addActionGroup, but the group is placed under a screen row or an application row.
     */
    private void addScreenGroup() {
        GroupConfig config = new GroupConfig(getEditorContext().getFrame().getProject2(), createGroup(ConfigType.SCREEN, null));
        ExpandableRow parentRow = getDefaultScreenRow(true);
        if (parentRow != null) addElement(config, true, parentRow);
    }

    /**
     * Reads only the first selected row. checkEnabledStatus enables copy only when exactly one
     * linkable row is selected. Re-checking the status afterwards enables paste.
     */
    public void copySelectedLink() {
        getEditorContext().stopEditing();
        int[] selectedRows = getSelectedIndices();
        copiedLinkId = ((PropertyRow) getRowAt(selectedRows[0])).getProperty().getId();
        checkEnabledStatus();
    }

    /**
     * If the copied element has been deleted since it was copied, this shows an error, forgets the
     * id and disables paste instead of placing a link.
     */
    public void pasteLink() {
        getEditorContext().stopEditing();
        PropertyRow row = findRowById(copiedLinkId);
        if (row == null) {
            Dialogs.showInfoDialog(this, "The copied link has been deleted.", null, JOptionPane.ERROR_MESSAGE);
            copiedLinkId = null;
            checkEnabledStatus();
            return;
        }

        placeLink(row);
    }

    /**
     * With no merged project, the link goes to the row of the element in this project. Otherwise
     * addLinkTo records the merged project's id on the link.
     */
    public void linkTo(final BeanConfig createdConfig, MergedProject favorite) {
        getEditorContext().stopEditing();

        if (favorite == null) {
            placeLink(findRowById(createdConfig.getId()));
        } else {
            addLinkTo(createdConfig, favorite);
        }
    }

    /**
     * The parent row comes from the target's type, and the ActionItem flag only changes the
     * warning text. A link whose target row already contains a link to that parent is refused as
     * recursive. The new link gets an empty merged project id, which is what countLinksIn matches
     * on.
     */
    private void placeLink(PropertyRow row) {
        BeanConfig config = row.getProperty();
        ExpandableRow parentRow = getParentRow(config.getConfigType(), config instanceof ActionItem);
        if (ScreenTreeBuilder.containsLinkTo(row, parentRow)) {
            Dialogs.showInfoDialog(this, "This action would lead to a recursive link.", null, JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (parentRow != null) {
            addElement(new LinkConfig(getInstallerGuiConfig().getRoot(), config, ""), true, parentRow);
        }
    }

    /**
     * Stores favorite's id as the merged project id, so countLinks ignores these links when rows
     * are deleted.
     */
    private void addLinkTo(final BeanConfig createdConfig, MergedProject favorite) {
        ExpandableRow parentRow = getParentRow(createdConfig.getConfigType(), createdConfig instanceof ActionItem);
        if (parentRow != null) {
            addElement(new LinkConfig(getInstallerGuiConfig().getRoot(), createdConfig, favorite.getId()), true, parentRow);
        }
    }

    @Override
    protected void onBeforeRemove() {
        super.onBeforeRemove();
        int[] selectedRows = getSelectedIndices();
        for (int selectedRow : selectedRows) {
            PropertyRow propertyRow = (PropertyRow) getRowAt(selectedRow);
            countLinks(propertyRow, true);
        }
    }

    /**
     * For example, 1 gives "1 broken link will be deleted" and 3 gives "3 broken links". Callers
     * abort only when the answer is NO.
     */
    Answer confirmBrokenLinks(int linkCount) {
        final Answer answer = Dialogs.showEnumDialog(this, "Broken links detected",
                linkCount + " broken link" + (linkCount > 1 ? "s" : "") + " will be deleted. Do you wish to continue?",
                Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE);
        return answer;
    }

    @Override
    public List<DataTablePanel.RemovedRow<PropertyRow>> removeSelectedRows() {
        onBeforeRemove();
        return super.removeSelectedRows();
    }

    @Override
    protected void buildToolbar(ToolBarBuilder toolBarBuilder) {
        super.buildToolbar(toolBarBuilder);
        if (isTypeSupported(ConfigType.SCREEN)) {
            toolBarBuilder.appendComponent(linkActionsButton, PRIORITY_ADD);
        }
    }

    @Override
    protected boolean isEditAllowed(BeanConfig config) {
        return super.isEditAllowed(config)
                && (!(config instanceof BeanScreenConfig) || !(config.getOrInstantiateBean() instanceof StartupScreen));
    }

    @Override
    public void ungroup() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) return;

        String id = ((PropertyRow) getRowAt(selectedIndices[0])).getProperty().getId();
        int linkCount = countLinksTo(id, false);
        if (linkCount > 0 && confirmBrokenLinks(linkCount) == Answer.NO) return;

        countLinksTo(id, true);
        super.ungroup();
    }

    /**
     * Creates the dialog on first call and returns the same instance afterwards.
     */
    public ProjectSelectionDialog getBrowserDialog() {
        if (browserDialog == null) {
            browserDialog = new ProjectSelectionDialog(getEditorContext().getOwnerWindow(), this);
        }
        return browserDialog;
    }

}
