/*
 * Hosts a tree table of configured beans, with toolbar, popup menu and keyboard actions for
 * adding, removing, moving, grouping, commenting, renaming, enabling and searching them.
 * Subclasses supply bean wrapping, icon settings, group beans and the transfer handler through
 * abstract methods. setupControls, setupAccelerators, buildToolbar and setupPopupMenu read the
 * action fields created in setupActions, so that hook has to run before them. Insertions go
 * through addElement, which settles the position, checks duplicates and bean type, and records an
 * undo step. Grouping, comments and renames change the row model directly and register their own
 * undoable edits with the owning panel's window before reporting the change through modified.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.ApplicationFrame;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.ProgressExecutor;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.ColumnTableModel;
import com.welneria.internal.gui.columns.ConfigurableTable;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.welneria.internal.gui.quicksearch.QuickSearchAction;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.quicksearch.QuickSearchTarget;
import com.welneria.internal.gui.quicksearch.SearchableTreeTable;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.welneria.internal.html.HtmlFormatter;
import com.welneria.internal.util.ObjectCopier;
import com.welneria.internal.util.StringUtils;
import com.melmedor.undo.TableEditorBase;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.ActivatorProvider;
import com.melmedor.undo.ViewItemAction;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.api.beaninfo.SequenceValidator;
import com.install4j.api.beans.Bean;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.config.GlobalSettings;
import com.install4j.config.IdChangeListener;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.ElevationMode;
import com.install4j.config.beans.GroupConfig;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.config.settings.IconSettings;
import com.install4j.runtime.beans.groups.ControlFlowGroup;
import com.install4j.runtime.beans.groups.Group;
import com.install4j.ui.MainFrame;
import com.install4j.actions.ShowIdsAction;
import com.install4j.dialog.DecoratedTextField;
import com.install4j.dialog.NameAndIdDialog;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.gui.configtree.BeanEntry;
import com.install4j.gui.configtree.SelectionConsumer;
import com.install4j.gui.configtree.TreeItem;
import com.install4j.ui.config.panels.CustomCodePanel;
import com.install4j.editor.application.ScreenTreeBuilder;
import com.install4j.editor.beans.actions.AddCommentsAction;
import com.install4j.editor.beans.actions.CopyBeanNameAction;
import com.install4j.editor.beans.actions.CreateGroupAction;
import com.install4j.editor.beans.actions.DissolveGroupAction;
import com.install4j.editor.beans.actions.RemoveCommentsAction;
import com.install4j.editor.beans.actions.RenameAction;
import com.install4j.editor.beans.actions.SearchIdAction;
import com.install4j.editor.beans.actions.SearchNamesAction;
import com.install4j.editor.beans.actions.ShowNextCommentAction;
import com.install4j.editor.beans.actions.ShowPreviousCommentAction;
import com.install4j.beans.chooser.BeanTreeDialog;
import com.install4j.beans.search.BeanSearchDialog;
import com.install4j.beans.search.IdSearchDialog;
import com.install4j.gui.frame.editor.beans.search.NameCommentPropertySearchDialog;
import com.install4j.undo.RowInsertChange;
import com.install4j.undo.ActionGroupChange;
import com.install4j.undo.RowDeleteChange;
import com.install4j.undo.BeanRenameChange;
import com.install4j.undo.ActionUngroupChange;
import com.install4j.customcode.InsertAfterSelectionDialog;
import com.install4j.formcomponents.FormComponentAccess;
import com.install4j.formcomponents.FormComponentHost;
import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.FeatureDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for the tree tables that select and arrange configured beans.
 */
public abstract class BeanTreeTableSelector extends TableEditorBase implements QuickSearchTarget, SelectionConsumer, NameAndIdDialog.UniquenessChecker, ShowIdsOption, IdChangeListener {

    public static final String BEAN_SELECTOR_NAME = "beanSelector";
    public static final String SEARCH_BUTTON_NAME = "searchButton";
    private static final Dimension DEFAULT_SIZE = new Dimension(200, 300);
    private static final Icon GROUP_ICON = Dialogs.loadIcon("group_actions.svg");
    private static final Icon COMMENT_ICON = Dialogs.loadIcon("comment.svg");

    /**
     * Names set with setName on the comments and groups toolbar buttons in setupControls.
     */
    public static final String COMMENTS_BUTTON_NAME = "commentsButton";
    public static final String GROUPS_BUTTON_NAME = "groupsButton";
    /**
     * Matches rows whose bean has a comment set; selectComment hands it to RowNavigator to find
     * the next or previous commented row.
     */
    private static final RowNavigator.RowMatcher COMMENT_FILTER = node -> node.getProperty().isCommentSet();

    /**
     * buildToolbar tags each button with one of these to form the add, actions, clipboard, extra
     * and move groups. A spacer is appended at PRIORITY_ACTIONS - 10, that is 190, just ahead of
     * the actions group.
     */
    protected static final Integer PRIORITY_ADD = 100;
    protected static final Integer PRIORITY_ACTIONS = 200;
    protected static final Integer PRIORITY_SEARCH = 300;
    protected static final Integer PRIORITY_EXTRA = 400;

    protected static final Integer PRIORITY_MOVE = 500;
    /**
     * Editor panel that owns this selector. Selection display, modification notices, edit commits
     * and the undo handler all go through it.
     */
    private ElementEditorPanel owner;
    /**
     * Custom-code class choosers, one per phase and category pair, created on first request by
     * getCustomSelector and reused afterwards.
     */
    private Map<PanelKey, InsertAfterSelectionDialog> customCodePanels = new HashMap<>();

    /**
     * Bean chooser dialogs, one per phase and category pair. getOrCreatePanel disposes and
     * replaces an entry when its supported classes no longer match.
     */
    private Map<PanelKey, BeanTreeDialog> collectedPanels = new HashMap<>();

    /**
     * These action fields are built in setupActions and then placed in the toolbar, popup menu and
     * accelerators. The group actions stay null when hasGroupSupport returns false, and every use
     * of them is guarded by that same check.
     */
    private RenameAction addAction;
    private QuickSearchAction searchTextAction;
    private SearchIdAction searchIdAction;
    private SearchNamesAction searchNameAction;
    private List<CreateGroupAction> groupActions;
    private DissolveGroupAction groupAction;
    private AddCommentsAction addCommentAction;
    private RemoveCommentsAction editCommentAction;
    private ShowNextCommentAction nextCommentAction;
    private ShowPreviousCommentAction previousCommentAction;
    private CopyBeanNameAction toggleCommentAction;
    private MenuButton searchToolbarButton;
    private MenuButton groupsToolbarButton;
    private MenuButton commentsToolbarButton;
    // bean classes that are currently being instantiated
    private Stack<Class<? extends Bean>> classStack = new Stack<>();
    /**
     * Quick search info for the first column only, built in setupControls from that column's
     * renderer.
     */
    private SearchableTreeTable.CellRendererInfo[] quickSearchRenderers;
    /**
     * Transfer handler from createActionSet. It supplies the clipboard cut, copy and paste
     * actions, and while it reports importing, selectRow does nothing and isLocked returns true.
     */
    private ElementTransferHandler actionSet;
    /**
     * Search dialogs created on first use by showFindDialog and showReplaceDialog and reused for
     * later searches.
     */
    private IdSearchDialog findDialog;
    private NameCommentPropertySearchDialog replaceDialog;

    /**
     * Keeps the editor panel and passes it and its window to the base class.
     */
    protected BeanTreeTableSelector(ElementEditorPanel editor) {
        super(editor, editor.getWindow());
        owner = editor;
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    /**
     * The available columns are the constants of the TableColumn2 enum.
     */
    @Override
    public ColumnSpecProvider[] getColumnSpecsProviders() {
        return TableColumn2.values();
    }
    
    @Override
    public void startQuickSearchFromAction() {
        getTable().startQuickSearchFromAction();
    }

    /**
     * Subclass hooks. createElement wraps a new bean in a config and may change the target row
     * through the holder. acceptsBean marks the beans that the placement rules treat as the file
     * installation or uninstallation action. createEditorPanel builds the chooser that
     * getOrCreatePanel caches.
     */
    public abstract QuickSearchRenderer findRow(Object matchedObject);

    public abstract List<QuickSearchRenderer> getRenderers();

    protected abstract BeanConfig createElement(Bean newElement, ExpandableRowHolder expandableRowHolder);

    protected abstract boolean acceptsBean(Bean bean);

    protected abstract BeanTreeDialog createEditorPanel(ConfigType descriptor, BeanMode phase);

    protected abstract IconSettings getIconSettings();

    protected abstract void applyIconSize(boolean large);

    protected abstract Group createGroup(ConfigType type, Object value);

    protected abstract ElementTransferHandler createActionSet();

    /**
     * Follows a path of tree items down the table. Each BeanEntry is looked up among the
     * descendants of the row found for the previous one, starting at the root. Matched items are
     * removed from the list, and the walk stops at the first entry with no row. Items that are not
     * a BeanEntry are skipped but kept. Example: for [A, B, C] where only A and B have rows, B is
     * selected and owner.navigateTo receives [C]. If the first entry has no row, nothing happens.
     */
    @Override
    public void accept(List<TreeItem> items) {
        PropertyRow last = null;
        ListIterator<TreeItem> iterator = items.listIterator();
        while (iterator.hasNext()) {
            TreeItem item = iterator.next();
            if (!(item instanceof BeanEntry)) {
                continue;
            }
            PropertyRow found = findRowFor(((BeanEntry) item).getBeanConfig(), last == null ? (ExpandableRow) getTableModel().getRoot() : last);
            if (found == null) {
                break;
            }
            last = found;
            iterator.remove();
        }
        if (last != null) {
            setSelectedElement(last);
            owner.navigateTo(items);
        }
    }

    /**
     * An ID counts as unique when no config in the project has it, or when the config found is the
     * object being edited, so keeping an element's own ID passes.
     */
    @Override
    public boolean isIdUnique(String id, Object ignore) {
        BeanConfig element = owner.getFrame().getProject2().getInstallerGuiConfig().findConfigById(id);
        return element == null || element == ignore;
    }

    /**
     * Names are never checked, so any name passes.
     */
    @Override
    public boolean isNameUnique(String name, Object except) {
        return true;
    }

    @Override
    public boolean hasAddPopupMenu() {
        return true;
    }

    @Override
    protected boolean isDisableSupported() {
        return true;
    }

    /**
     * Searches the whole tree by ID and selects the row found. An element without a row leaves the
     * selection unchanged.
     */
    public void selectElement(BeanConfig element) {
        PropertyRow match = findRowFor(element, (ExpandableRow) getTableModel().getRoot());
        if (match != null) {
            setSelectedElement(match);
        }
    }

    /**
     * Depth-first search below start; start itself is not compared. Each child's ID is checked
     * before its own children are searched, and the first match wins. A row without children gives
     * null.
     */
    private PropertyRow findRowFor(BeanConfig config, ExpandableRow start) {
        if (!start.hasChildren()) {
            return null;
        }
        for (PropertyRow node : (List<PropertyRow>) start.getChildren()) {
            if (node.getProperty().getId().equals(config.getId())) {
                return node;
            }
            if (node.hasChildren()) {
                PropertyRow match = findRowFor(config, node);
                if (match != null) {
                    return match;
                }
            }
        }
        return null;
    }

    /**
     * Maps a visible table index to its bean config. getElementIn instead takes a child index
     * within a given parent row.
     */
    protected BeanConfig getElementAt(int index) {
        return ((PropertyRow) getRowAt(index)).getProperty();
    }
    
    protected BeanConfig getElementIn(int index, ExpandableRow parentRow) {
        return ((PropertyRow) parentRow.getChildAt(index)).getProperty();
    }

    @Override
    public boolean isShowIds() {
        return GlobalSettings.getInstance().isShowIds();
    }

    /**
     * The base class handles the selection change first, then the owner's editor is switched to
     * match.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        updateSelectionState();
    }

    /**
     * Commits pending input in the current bean editor before the selection moves, so typed values
     * land on the element that is being left.
     */
    @Override
    public void selectionWillChange() {
        super.selectionWillChange();
        BeanPanel editor = owner.getCurrentEditor();
        if (editor != null) {
            editor.commitEdits();
        }
    }

    public void showFindDialog() {
        if (findDialog == null) {
            findDialog = new IdSearchDialog(this, getParentWindow());
        }
        runDialog(findDialog);
    }

    public void showReplaceDialog() {
        if (replaceDialog == null) {
            replaceDialog = new NameCommentPropertySearchDialog(this, getParentWindow());
        }
        runDialog(replaceDialog);
    }

    /**
     * Shows the search dialog and, unless it was canceled, selects the matched path through
     * accept. A null result leaves the selection as it was.
     */
    private void runDialog(BeanSearchDialog searchDialog) {
        searchDialog.setVisible(true);
        if (!searchDialog.isCanceled()) {
            List paths = searchDialog.getMatchedPaths();
            if (paths != null) {
                accept(paths);
            }
        }
    }

    /**
     * With exactly one selected row, that element's editor is shown through owner.select. An empty
     * selection and a multiple selection each call a different owner display method.
     */
    protected void updateSelectionState() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length == 0) {
            owner.showSingleSelection();
        } else if (selectedIndices.length > 1) {
            owner.showMultipleSelection();
        } else {
            owner.select(getElementAt(selectedIndices[0]));
        }
    }

    /**
     * Instantiates beanClass through its no-argument constructor while the class is on the
     * creation stack, so isCreating reports it during createElement and addElement. When select is
     * true the row is requested at index 0, otherwise at the default index, and a sort key or
     * sequence validator may still move it. The new row is always selected and no undo step is
     * recorded. Any null result, whether from a caught exception or from addElement refusing the
     * element, leads to the internal error dialog.
     */
    public PropertyRow addBean(final Class<? extends Bean> beanClass, final ExpandableRow parentRow, final boolean select) {
        PropertyRow node = callWithBean(() -> {
            try {
                Bean newInstance = beanClass.getDeclaredConstructor().newInstance();
                ExpandableRowHolder holder = new ExpandableRowHolder(parentRow);
                BeanConfig elementToAdd = createElement(newInstance, holder);
                return addElement(elementToAdd, true, holder.getRow(), select ? 0 : -1, false);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }, beanClass);
        if (node == null) {
            Dialogs.showInfoDialog(getParentWindow(), "Internal error", "Internal error: The class " + beanClass.getName() + " could not be instantiated.", JOptionPane.ERROR_MESSAGE);
        }
        return node;
    }

    public MainFrame getMainFrame() {
        return owner.getFrame();
    }

    public ElementEditorPanel getEditorContext() {
        return owner;
    }

    /**
     * Every row belongs to the install phase here. getInsertIndex, buildMoveMessage and
     * canAddElement use the phase this returns.
     */
    public BeanMode getActionPhase(ExpandableRow node) {
        return BeanMode.INSTALL;
    }

    /**
     * Phase of the first selected row, or getDefaultPhase when nothing is selected, which is null
     * in this class.
     */
    public BeanMode getSelectedPhase() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length == 0) {
            return getDefaultPhase();
        }
        return getActionPhase((ExpandableRow) getRowAt(selectedIndices[0]));
    }

    protected BeanMode getDefaultPhase() {
        return null;
    }

    public InstallerGuiConfig getInstallerGuiConfig() {
        return getMainFrame().getProject2().getInstallerGuiConfig();
    }

    /**
     * Creates the transfer handler and every action. The group actions are built only with group
     * support, and addActions may contribute more than one of them.
     */
    @Override
    protected void setupActions() {
        super.setupActions();
        actionSet = createActionSet();
        addAction = new RenameAction(this);
        searchTextAction = new QuickSearchAction(this);
        searchIdAction = new SearchIdAction(this);
        searchNameAction = new SearchNamesAction(this);
        if (hasGroupSupport()) {
            groupActions = new ArrayList<>();
            addActions(groupActions);
            groupAction = new DissolveGroupAction(this);
        }
        addCommentAction = new AddCommentsAction(this);
        editCommentAction = new RemoveCommentsAction(this);
        nextCommentAction = new ShowNextCommentAction(this);
        previousCommentAction = new ShowPreviousCommentAction(this);
        toggleCommentAction = new CopyBeanNameAction(this);
    }

    /**
     * Hook filling the list of group-creating actions. Each entry gets a menu item, an accelerator
     * and a popup entry, and checkEnabledStatus gives all of them the same enabled state.
     */
    protected void addActions(List<CreateGroupAction> actions) {
        actions.add(new CreateGroupAction(this));
    }

    /**
     * Builds the drop-down toolbar buttons from the actions made in setupActions: search and
     * comments always, and groups only with group support.
     */
    @Override
    protected void setupControls() {
        super.setupControls();
        if (hasGroupSupport()) {
            AppPopupMenu groupsPopupMenu = new AppPopupMenu();
            for (CreateGroupAction caction : groupActions) {
                groupsPopupMenu.add(createMenuItem(caction));
            }
            groupsPopupMenu.add(createMenuItem(groupAction));
            groupsToolbarButton = new MenuButton(null, GROUP_ICON, groupsPopupMenu);
            groupsToolbarButton.setToolTipText("Group and ungroup");
            groupsToolbarButton.setName(GROUPS_BUTTON_NAME);
        }
        AppPopupMenu searchPopupMenu = new AppPopupMenu();
        JMenuItem menuItem = searchPopupMenu.add(searchTextAction);
        menuItem.setText("Search Text In Tree");
        menuItem.setIcon(BorderUtils.MENU_ICON);
        searchPopupMenu.add(searchIdAction.createMenuItem());
        searchPopupMenu.add(searchNameAction.createMenuItem());
        searchToolbarButton = new MenuButton(null, Icons.SEARCH_ICON, searchPopupMenu);
        searchToolbarButton.setToolTipText("Search");
        searchToolbarButton.setName(SEARCH_BUTTON_NAME);
        AppPopupMenu commentsPopupMenu = new AppPopupMenu();
        commentsPopupMenu.add(createMenuItem(addCommentAction));
        commentsPopupMenu.add(createMenuItem(editCommentAction));
        commentsPopupMenu.addSeparator();
        commentsPopupMenu.add(createMenuItem(nextCommentAction));
        commentsPopupMenu.add(createMenuItem(previousCommentAction));
        commentsToolbarButton = new MenuButton(null, COMMENT_ICON, commentsPopupMenu);
        commentsToolbarButton.setToolTipText("Add, remove and navigate comments");
        commentsToolbarButton.setName(COMMENTS_BUTTON_NAME);

        // Quick search covers the first column only. Its renderer has to implement
        // QuickSearchRenderer, or the cast throws a ClassCastException.
        TableColumn nameColumn = getTable().getColumnModel().getColumn(0);
        quickSearchRenderers = new SearchableTreeTable.CellRendererInfo[] {
                new SearchableTreeTable.CellRendererInfo((QuickSearchRenderer) nameColumn.getCellRenderer(), 0),
        };
    }

    /**
     * Registers for ID display changes so that idDisplaySettingChanged can repaint the rows and
     * the editor.
     */
    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        GlobalSettings.getInstance().addIdChangeListener(this);
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        setPreferredSize(DEFAULT_SIZE);
        setMinimumSize(DEFAULT_SIZE);
        setName(BEAN_SELECTOR_NAME);
    }

    /**
     * Binds the transfer handler's keys to the display component, then registers shortcuts for
     * every action, including the group actions when they are supported.
     */
    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();
        actionSet.bindTo(getDisplayComponent());
        addAccelerator(addAction);
        addAccelerator(searchTextAction);
        addAccelerator(searchIdAction);
        addAccelerator(searchNameAction);
        if (hasGroupSupport()) {
            for (CreateGroupAction caction : groupActions) {
                addAccelerator(caction);
            }
            addAccelerator(groupAction);
        }
        addAccelerator(addCommentAction);
        addAccelerator(editCommentAction);
        addAccelerator(nextCommentAction);
        addAccelerator(previousCommentAction);
        addAccelerator(toggleCommentAction);
    }

    @Override
    public boolean isQuickSearchEnabled() {
        return true;
    }

    @Override
    public SearchableTreeTable.CellRendererInfo[] getQuickSearchCellRendererInfos() {
        return quickSearchRenderers;
    }

    /**
     * Lays out add, remove and search first, then the actions group, the clipboard actions, the
     * show-IDs toggle, and finally up and down. The toggle is added only when hasIdsToolbar is
     * true and the owner has a frame, because its action is fetched from the main frame.
     */
    @Override
    protected void buildToolbar(ToolBarBuilder builder) {
        appendAddAction(builder, PRIORITY_ADD);
        builder.appendButton(getRemoveAction(), PRIORITY_ADD);
        builder.appendComponent(searchToolbarButton, PRIORITY_ADD);
        builder.appendSpacer(PRIORITY_ACTIONS - 10);
        builder.appendButton(addAction, PRIORITY_ACTIONS);
        builder.appendComponent(commentsToolbarButton, PRIORITY_ACTIONS);
        builder.appendComponent(getEnableActionsButton(), PRIORITY_ACTIONS);
        if (hasGroupSupport()) {
            builder.appendComponent(groupsToolbarButton, PRIORITY_ACTIONS);
        }
        builder.appendSpacer(PRIORITY_SEARCH);
        builder.appendButton(actionSet.getClipboardCutAction(), PRIORITY_SEARCH);
        builder.appendButton(actionSet.getClipboardCopyAction(), PRIORITY_SEARCH);
        builder.appendButton(actionSet.getClipboardPasteAction(), PRIORITY_SEARCH);
        builder.appendGlue(PRIORITY_EXTRA);
        if (hasIdsToolbar() && owner.getFrame() != null) {
            builder.appendToggleButton((ToolBarAction) getMainFrame().getAction(ShowIdsAction.class), PRIORITY_EXTRA);
        }
        builder.appendSpacer(PRIORITY_MOVE);
        builder.appendButton(getUpAction(), PRIORITY_MOVE);
        builder.appendButton(getDownAction(), PRIORITY_MOVE);
    }

    protected boolean hasIdsToolbar() {
        return false;
    }

    /**
     * Early entries are grouping and comments, middle entries are the addAction and the clipboard
     * actions, and the icon size submenu comes last, each group separated by a spacer.
     */
    @Override
    protected void setupPopupMenu(MenuBuilder popupMenu) {
        super.setupPopupMenu(popupMenu);
        if (hasGroupSupport()) {
            for (CreateGroupAction caction : groupActions) {
                popupMenu.appendAction(caction, MenuBuilder.EARLY_PRIORITY);
            }
            popupMenu.appendAction(groupAction, MenuBuilder.EARLY_PRIORITY);
            popupMenu.appendSpacer(MenuBuilder.EARLY_PRIORITY);
        }
        popupMenu.appendAction(addCommentAction, MenuBuilder.EARLY_PRIORITY);
        popupMenu.appendAction(editCommentAction, MenuBuilder.EARLY_PRIORITY);
        popupMenu.appendAction(nextCommentAction, MenuBuilder.EARLY_PRIORITY);
        popupMenu.appendAction(previousCommentAction, MenuBuilder.EARLY_PRIORITY);
        popupMenu.appendSpacer(MenuBuilder.EARLY_PRIORITY);
        popupMenu.appendAction(addAction, MenuBuilder.MIDDLE_PRIORITY);
        popupMenu.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        popupMenu.appendAction(actionSet.getClipboardCutAction(), MenuBuilder.MIDDLE_PRIORITY);
        popupMenu.appendAction(actionSet.getClipboardCopyAction(), MenuBuilder.MIDDLE_PRIORITY);
        popupMenu.appendAction(actionSet.getClipboardPasteAction(), MenuBuilder.MIDDLE_PRIORITY);
        popupMenu.appendSpacer(MenuBuilder.LATE_PRIORITY);
        popupMenu.appendItem(createIconSizeMenu(), MenuBuilder.LATE_PRIORITY);
    }

    /**
     * Two radio items in one button group, with the current large-icons setting preselected.
     * Choosing either item goes through setIconSize.
     */
    private JMenu createIconSizeMenu() {
        JMenu menu = new GuiConstants("Icon Size");
        menu.setIcon(BorderUtils.MENU_ICON);
        ButtonGroup group = new ButtonGroup();
        boolean large = getIconSettings().isLargeIcons();
        JMenuItem largeItem = new JRadioButtonMenuItem("Large Icons", large);
        largeItem.addActionListener(l -> setIconSize(true));
        JMenuItem smallItem = new JRadioButtonMenuItem("Small Icons", !large);
        smallItem.addActionListener(l -> setIconSize(false));
        group.add(largeItem);
        group.add(smallItem);
        menu.add(largeItem);
        menu.add(smallItem);
        return menu;
    }

    protected boolean hasGroupSupport() {
        return true;
    }

    /**
     * Recomputes every action's enabled state from the current selection. All selection-based
     * flags stay false while the component itself is disabled.
     */
    @Override
    protected void checkEnabledStatus() {
        super.checkEnabledStatus();
        ConfigType selectedType = getFirstSelectedType();
        boolean typeSelected = selectedType != null;
        int[] selectedIndices = getSelectedIndices();
        boolean singleSelection = isEnabled() && selectedIndices.length == 1;
        // The addAction needs exactly one selected row that allows editing and a non-null type on
        // the first selected row.
        boolean singleAddAllowed = singleSelection && ((PropertyRow) getRowAt(selectedIndices[0])).isEditEnabled() && typeSelected;
        addAction.setEnabled(singleAddAllowed);
        // Cut and copy need a removable selection whose first row has a type. The paste state is
        // left to actionSet.refreshEnabled.
        boolean multiAddAllowed = isEnabled() && isRemovableSelection(selectedIndices) && typeSelected;
        actionSet.getClipboardCutAction().setEnabled(multiAddAllowed);
        actionSet.getClipboardCopyAction().setEnabled(multiAddAllowed);
        actionSet.refreshEnabled();

        boolean hasEnabledSelection = false;
        boolean hasDisabledSelection = false;
        boolean hasCommentSelection = false;
        boolean hasCommentableSelection = false;
        // One pass over the selection gathers four flags: an enabled element on a row not itself
        // disabled, a disabled element, an element with a comment, and an editable element still
        // without one. Example: selecting one disabled element and one enabled, uncommented,
        // editable element enables the enable action, the disable action and the add-comment
        // action.
        if (isEnabled()) {
            for (int selectedIndex : selectedIndices) {
                PropertyRow row = (PropertyRow) getRowAt(selectedIndex);
                BeanConfig selectedElement = row.getProperty();
                boolean enabled = selectedElement.isEnabled();
                hasEnabledSelection |= enabled && !row.isDisabled();
                hasDisabledSelection |= !enabled;
                hasCommentSelection |= selectedElement.isCommentSet();
                hasCommentableSelection |= isEditAllowed(selectedElement) && !selectedElement.isCommentSet();
            }
        }
        getEnableAction().setEnabled(hasDisabledSelection);
        getDisableAction().setEnabled(hasEnabledSelection);
        getEnableActionsButton().setEnabled(hasDisabledSelection || hasEnabledSelection);

        addCommentAction.setEnabled(hasCommentableSelection);
        editCommentAction.setEnabled(hasCommentSelection);

        // Grouping needs a non-empty selection whose first row's type passes hasCategory and that
        // contains no read-only row. Dissolving needs a single selected ActionItem. The groups
        // toolbar button stays enabled while either operation is possible.
        if (hasGroupSupport()) {
            boolean createGroupAllowed = isEnabled() && selectedIndices.length > 0 && hasCategory(getFirstSelectedType());
            for (int selectedIndex : selectedIndices) {
                PropertyRow row = (PropertyRow) getRowAt(selectedIndex);
                if (row.isReadOnly()) {
                    createGroupAllowed = false;
                    break;
                }
            }
            boolean dissolveGroupAllowed = isEnabled() && singleSelection && getElementAt(selectedIndices[0]) instanceof ActionItem;
            for (CreateGroupAction action : groupActions) {
                action.setEnabled(createGroupAllowed);
            }
            groupAction.setEnabled(dissolveGroupAllowed);
            groupsToolbarButton.setEnabled(createGroupAllowed || dissolveGroupAllowed);
        }
    }

    /**
     * Comments can be added only to elements whose bean can be instantiated, unless a subclass
     * overrides this.
     */
    protected boolean isEditAllowed(BeanConfig selectedElement) {
        return selectedElement.canInstantiate();
    }

    protected boolean hasCategory(ConfigType descriptor) {
        return descriptor != null;
    }

    /**
     * The item is labeled "Add" followed by the capitalized singular type name and is named after
     * the enum constant. This form adds the element through the bean chooser in addNewElement.
     */
    @NotNull
    protected JMenuItem createAddMenuItem(final ConfigType category) {
        return createAddMenuItem(category, (ActionEvent e) -> addNewElement(category));
    }

    @NotNull
    protected JMenuItem createAddMenuItem(ConfigType category, ActionListener actionListener) {
        JMenuItem item = new JMenuItem("Add " + StringUtils.capitalizeWords(category.getDisplayName(false)));
        item.addActionListener(actionListener);
        item.setName(category.name());
        return item;
    }

    /**
     * The item opens the custom-code class chooser for the category through addCustomElement.
     */
    protected JMenuItem createSearchMenuItem(final ConfigType category) {
        JMenuItem item = new JMenuItem("Search " + StringUtils.capitalizeWords(category.getDisplayName(false)) + " in Custom Code");
        item.addActionListener((ActionEvent e) -> addCustomElement(category));
        return item;
    }

    /**
     * Adds a bean picked in the cached chooser for the category and phase. createElement may
     * redirect the target row through the holder, so the row is read back before the Java version
     * check. When the dialog's getSelectedNode is true, the element goes after the current
     * selection within that row; otherwise -1 lets addElement choose the default position.
     */
    protected void addNewElement(final ConfigType category) {
        ExpandableRow parentRow = getCategoryRoot(category);
        if (parentRow == null) {
            return;
        }
        BeanTreeDialog dialog = getOrCreatePanel(category, getActionPhase(parentRow));
        Bean newElement = dialog.selectOne();
        if (newElement != null) {
            ExpandableRowHolder holder = new ExpandableRowHolder(parentRow);
            BeanConfig element = createElement(newElement, holder);
            parentRow = holder.getRow();
            if (!checkJavaVersion(element)) {
                return;
            }
            int returnIndex = -1;
            if (dialog.getSelectedNode()) {
                returnIndex = getInsertIndex(element, parentRow);
            }
            addElement(element, parentRow, returnIndex);
        }
    }

    /**
     * Shorthand that selects the new row and records an undo step.
     */
    protected PropertyRow addElement(BeanConfig element, ExpandableRow parentRow, int userIndex) {
        return addElement(element, true, parentRow, userIndex, true);
    }

    /**
     * In this class every category is added under the table root. A null result from an override
     * makes addNewElement and addCustomElement return without doing anything.
     */
    public ExpandableRow getCategoryRoot(ConfigType category) {
        return (ExpandableRow) getTableModel().getRoot();
    }

    // Index after the selected children of the row, moved where placement restrictions require it
    private int getInsertIndex(BeanConfig element, ExpandableRow parentRow) {
        // Only selected rows directly under parentRow count. With none, -1 is returned so that
        // addElement chooses the default index. When the last of them is the final child, the
        // element is appended.
        int[] selectedChildIndices = getSelectedChildIndices(parentRow);
        if (selectedChildIndices.length == 0) {
            return -1;
        }
        PropertyRow lastSelected = (PropertyRow) getRowAt(selectedChildIndices[selectedChildIndices.length - 1]);
        if (lastSelected.getNextSibling() == null) {
            return lastSelected.getParent().getChildrenCount();
        }
        // Starting just after the last selected child, the placement rules may move the index.
        // Install and custom phases scan the later children from the end and return the slot after
        // the last one that forbids placement. Uninstall scans the earlier children from the start
        // and returns the first forbidden slot. Example: five children with the last selection at
        // child 1 give index 2; a conflict at child 3 then gives 4 in the install phase, and a
        // conflict at child 0 gives 0 in the uninstall phase.
        int index = lastSelected.getParent().getChildIndex(lastSelected) + 1;
        switch (getActionPhase(parentRow)) {
            case INSTALL:
            case CUSTOM:
                for (int i = parentRow.getChildrenCount() - 1; i >= index; i--) {
                    if (!isPlacementAllowed(element, getElementIn(i, parentRow))) {
                        return i + 1;
                    }
                }
                break;
            case UNINSTALL:
                for (int i = 0; i < index; i++) {
                    if (!isPlacementAllowed(element, getElementIn(i, parentRow))) {
                        return i;
                    }
                }
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Keeps only the selected table indices whose row has parentRow as parent, in selection order.
     */
    private int[] getSelectedChildIndices(ExpandableRow parentRow) {
        int[] selectedIndices = getSelectedIndices();
        List<Integer> indices = new ArrayList<>();
        ConfigurableTable table = getTable();
        for (int selectedIndex : selectedIndices) {
            if (table.getRowAt(selectedIndex).getParent() == parentRow) {
                indices.add(Integer.valueOf(selectedIndex));
            }
        }
        int[] result = new int[indices.size()];
        Arrays.setAll(result, indices::get);
        return result;
    }

    /**
     * Checks placing element next to otherElement in both directions. Placement fails if element
     * needs installed files while otherElement is accepted by acceptsBean, or the reverse, or if
     * otherElement's sequence validator declares a barrier against element. Each of these cases
     * shows a warning dialog.
     */
    private boolean isPlacementAllowed(BeanConfig element, BeanConfig otherElement) {
        Bean otherBean = otherElement.getOrInstantiateBean();
        return checkPlacement(requiresInstalledFiles(element) && acceptsBean(otherBean), requiresInstalledFiles(otherElement) && acceptsBean(element.getOrInstantiateBean()), isBarrier(otherElement, element));
    }

    /**
     * Either file dependency shows the placement warning and returns false. Only when neither
     * applies does the barrier flag decide. The warning text comes from buildMoveMessage with the
     * movedFilesAfter flag.
     */
    private boolean checkPlacement(boolean movedFilesAfter, boolean requiresFilesBefore, boolean barrierFound) {
        if (!movedFilesAfter && !requiresFilesBefore) {
            if (barrierFound) {
                return false;
            }
            return true;
        }
        String message = buildMoveMessage(movedFilesAfter);
        Dialogs.showInfoDialog(getParentWindow(), "Placement barrier reached", message, JOptionPane.WARNING_MESSAGE);
        return false;
    }

    /**
     * Reads the bean's minimumJavaVersion descriptor attribute and compares it with the project's
     * effective minimum Java version. A null element, a missing attribute or a blank project
     * version all pass. If the project version is lower than the requirement, an error is shown
     * and false is returned.
     */
    private boolean checkJavaVersion(BeanConfig element) {
        if (element == null) {
            return true;
        }
        String requiredVersion = ObjectCopier.getStringAttribute((FeatureDescriptor) element.getBeanInfo().getBeanDescriptor(), "minimumJavaVersion", (String) null);
        if (requiredVersion != null) {
            String projectVersion = owner.getFrame().getProject2().getApplicationSettings().getEffectiveJavaMinVersion();
            if (!projectVersion.trim().isEmpty() && !StringUtils.isAtLeastVersion(projectVersion, requiredVersion)) {
                String typeName = element.getDescriptor().getDisplayName(false);
                Dialogs.showInfoDialog(getParentWindow(), "Java " + requiredVersion + " required", "This " + typeName + " requires at least Java " + requiredVersion + ".\nThe project minimum Java version is " + projectVersion + "\n\nThe " + typeName + " cannot be used in this project unless you raise the minimum requirements.", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the custom code classpath first. The chosen class is loaded through the project's
     * cached custom class loader and created with its no-argument constructor. The element goes
     * after the selection only when showIfPending returns true. An UnsupportedClassVersionError
     * gets its own message naming the running JRE version; any other Throwable is printed and
     * shown in an error dialog.
     */
    protected void addCustomElement(ConfigType category) {
        if (!getMainFrame().getModule(CustomCodePanel.class).validateClasspath(getParentWindow() instanceof ApplicationFrame)) {
            return;
        }
        ExpandableRow parentRow = getCategoryRoot(category);
        if (parentRow == null) {
            return;
        }
        BeanMode phase = getActionPhase(parentRow);
        InsertAfterSelectionDialog selector = getCustomSelector(category, phase);
        ClassItem classItem = selector.showEntries("Select a Custom " + phase.toString() + " " + StringUtils.capitalizeWords(category.getDisplayName(false)));
        if (classItem != null) {
            String className = classItem.getClassName();
            ProjectConfig project = getMainFrame().getProject2();
            try {
                Bean bean = (Bean) project.getInstallerGuiConfig().getCustomResources().getCachedClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
                ExpandableRowHolder holder = new ExpandableRowHolder(parentRow);
                BeanConfig element = createElement(bean, holder);
                ExpandableRow targetRow = holder.getRow();
                int index = -1;
                if (selector.showIfPending()) {
                    index = getInsertIndex(element, targetRow);
                }
                addElement(element, targetRow, index);
            } catch (UnsupportedClassVersionError ex) {
                Dialogs.showInfoDialog(getParentWindow(), "Unsupported Java version", "The class\n\n" + className + "\n\nwas compiled with a later Java version than the JRE that is used to run the install4j IDE (" + System.getProperty("java.version") + ")\nPlease use the appropriate -target parameter when compiling your custom code.", JOptionPane.ERROR_MESSAGE);
            } catch (Throwable ex) {
                ex.printStackTrace();
                Dialogs.showInfoDialog(getParentWindow(), "Custom code error", "Error instantiating " + className + ":\n" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Shorter forms use the default index, and record an undo step unless notifyUndoHandler is
     * false.
     */
    protected PropertyRow addElement(BeanConfig element, boolean selectAdded, ExpandableRow parentRow) {
        return addElement(element, selectAdded, parentRow, true);
    }

    protected PropertyRow addElement(BeanConfig element, boolean selectAdded, ExpandableRow parentRow, boolean notifyUndoHandler) {
        return addElement(element, selectAdded, parentRow, -1, notifyUndoHandler);
    }

    /**
     * Central insertion path. A null element, or one that canAddElement rejects, gives null. The
     * position is chosen in three steps, each able to replace the one before: -1 becomes
     * getDefaultIndex, a sortKey attribute moves the element before the first sibling with a
     * higher key, and a sequence validator's answer is used when it lies between 0 and the child
     * count.
     */
    @SuppressWarnings("unchecked")
    protected PropertyRow addElement(BeanConfig element, boolean selectAdded, ExpandableRow parentRow, int index, boolean notifyUndoHandler) {
        if (element == null) {
            return null;
        }

        if (!canAddElement(element, parentRow)) {
            return null;
        }
        if (index == -1) {
            index = getDefaultIndex(element, parentRow);
        }
        // Example: siblings with keys 10, none and 30 and a new key of 20 give position 2. With no
        // higher key, findSortPosition returns -1 and the index stays as it was.
        Integer sortKey = ObjectCopier.getAttribute(element.getBeanInfo().getBeanDescriptor(), "sortKey", null, Integer.class);
        if (sortKey != null) {
            int i = findSortPosition(sortKey, parentRow);
            if (i > -1) {
                index = i;
            }
        }
        SequenceValidator sequenceValidator = getSequenceValidator(element);
        if (sequenceValidator != null) {
            int position = sequenceValidator.getInsertIndex(element.getOrInstantiateBean(), getBeansIn(parentRow));
            if (position > -1 && position <= parentRow.getChildrenCount()) {
                index = position;
            }
        }
        // onElementAdding runs before the row exists. The parent is expanded and repainted only
        // when it is visible in the table, that is, when its row index is not negative.
        onElementAdding(element);
        final PropertyRow node = new PropertyRow(element);
        getTableModel().addRow(parentRow, index, node);
        int parentIndex = getTable().getRowIndex(parentRow);
        if (parentIndex >= 0) {
            getTable().expandRow(parentIndex, true);
        }
        // selectRow skips this while the transfer handler is importing.
        selectRow(node, selectAdded);
        if (parentIndex >= 0) {
            getTableModel().fireTableRowsUpdated(parentIndex, parentIndex);
        }
        // addBean passes false here, so its insertion gets no undo entry.
        if (notifyUndoHandler) {
            getRecorder().recordAdd(node);
        }
        modified();
        return node;
    }


    /**
     * Empty hook, called with the new element just before its row is created.
     */
    protected void onElementAdding(BeanConfig newElement) {

    }

    /**
     * Display name from the bean descriptor, used in the warning dialogs of canAddElement.
     */
    protected String getElementName(BeanConfig element) {
        return element.getBeanInfo().getBeanDescriptor().getDisplayName();
    }

    /**
     * A LinkConfig is judged by its target, and ActionItem targets are always accepted. For a
     * non-link whose descriptor forbids multiple instances, any sibling with the same bean class
     * name rejects it with a warning. Finally the bean must be an instance of the type's bean
     * class for the row's phase.
     */
    protected boolean canAddElement(BeanConfig element, ExpandableRow existingElementsRow) {
        boolean actionConfig = element instanceof LinkConfig;
        if (actionConfig) {
            element = ((LinkConfig) element).getTarget();
        }
        if (element instanceof ActionItem) {
            return true;
        }
        ConfigType configType = element.getDescriptor();
        if (!actionConfig && !allowsMultipleInstances(element)) {
            for (int i = 0; i < existingElementsRow.getChildrenCount(); i++) {
                BeanConfig existingElement = getElementIn(i, existingElementsRow);
                if (existingElement.getBeanClassName().equals(element.getBeanClassName())) {
                    Dialogs.showInfoDialog(getParentWindow(), StringUtils.capitalize(configType.getDisplayName(false)) + " cannot be added", "The " + configType.getDisplayName(false) + " \"" + getElementName(element) + "\" can only by added once to the list of " + configType.getDisplayName(true) + ".", JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            }
        }
        Bean elementBean = element.getOrInstantiateBean();
        Class<?> beanClass = configType.getBeanClass(getActionPhase(existingElementsRow));
        if (!beanClass.isAssignableFrom(elementBean.getClass())) {
            Dialogs.showInfoDialog(getParentWindow(), StringUtils.capitalize(configType.getDisplayName(false)) + " is invalid", "The " + configType.getDisplayName(false) + " \"" + getElementName(element) + "\" does not implement " + beanClass.getName() + " and cannot be added here.", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Reads multipleInstancesSupported from the descriptor; an absent attribute means true.
     */
    protected boolean allowsMultipleInstances(BeanConfig element) {
        return ObjectCopier.getBooleanAttribute(element.getBeanInfo().getBeanDescriptor(), "multipleInstancesSupported", true);
    }

    /**
     * Beans of all children in order, instantiated where needed, for the sequence validator.
     */
    private List<Bean> getBeansIn(ExpandableRow parentRow) {
        ArrayList list = new ArrayList(parentRow.getChildrenCount());
        for (int i = 0; i < parentRow.getChildrenCount(); i++) {
            BeanConfig element = getElementIn(i, parentRow);
            list.add(element.getOrInstantiateBean());
        }
        return list;
    }

    /**
     * Optional SequenceValidator from the descriptor's sequenceValidator attribute; null when it
     * is absent.
     */
    private SequenceValidator getSequenceValidator(BeanConfig element) {
        return ObjectCopier.getAttribute(element.getBeanInfo().getBeanDescriptor(), "sequenceValidator", null, SequenceValidator.class);
    }

    /**
     * Returns the first child whose sortKey is greater than the given key. Children without a key
     * are skipped, and equal keys do not stop the scan, so a new element goes after existing ones
     * with the same key.
     */
    private int findSortPosition(Integer sortKey, ExpandableRow parentRow) {
        for (int i = 0; i < parentRow.getChildrenCount(); i++) {
            BeanConfig otherElement = getElementIn(i, parentRow);
            Integer otherSortKey = ObjectCopier.getAttribute(otherElement.getBeanInfo().getBeanDescriptor(), "sortKey", null, Integer.class);
            if (otherSortKey != null && otherSortKey.compareTo(sortKey) > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends after the last child by default.
     */
    protected int getDefaultIndex(BeanConfig element, ExpandableRow parentRow) {
        return parentRow.getChildrenCount();
    }

    /**
     * Before moving up, the row just above the first selected row is checked against the whole
     * selection, and a refusal leaves the rows in place. No check is made when the selection
     * starts at the first row.
     */
    @Override
    protected void doUp() {
        int minSelectionIndex = getMinSelectionIndex();
        if (minSelectionIndex > 0) {
            if (!isMoveAllowed(getElementAt(minSelectionIndex - 1))) {
                return;
            }
        }
        super.doUp();
    }

    /**
     * Same check against the row just below the last selected row. It is skipped when nothing is
     * selected or when the selection ends at the last table row.
     */
    @Override
    protected void doDown() {
        int maxSelectionIndex = getMaxSelectionIndex();
        if (maxSelectionIndex > -1 && maxSelectionIndex < getTable().getRowCount() - 1) {
            if (!isMoveAllowed(getElementAt(maxSelectionIndex + 1))) {
                return;
            }
        }
        super.doDown();
    }

    /**
     * Modification notices are forwarded to the owning panel.
     */
    @Override
    public void modified() {
        owner.modified();
    }

    /**
     * A swap is refused when a selected element needs installed files and the neighbor is accepted
     * by acceptsBean, or when the neighbor needs installed files and the selection holds such an
     * accepted bean. It is also refused when a sequence validator reports a barrier between the
     * neighbor and any selected element.
     */
    private boolean isMoveAllowed(BeanConfig swapElement) {
        int[] selectedIndices = getSelectedIndices();
        Bean swapBean = swapElement.getOrInstantiateBean();
        boolean movedFilesAfter = anyRequiresInstalledFiles(selectedIndices) && acceptsBean(swapBean);
        boolean requiresFiles = requiresInstalledFiles(swapElement);
        boolean requiresFilesBefore = requiresFiles && containsInstalledBean(selectedIndices);
        boolean barrierFound = hasBarrierInSelection(swapElement, selectedIndices);
        return checkPlacement(movedFilesAfter, requiresFilesBefore, barrierFound);
    }

    /**
     * The flag chooses between the two warnings, and the wording follows the selected row's phase.
     * Install and custom share the same text. Any phase other than install, custom or uninstall
     * throws an AssertionError.
     */
    private String buildMoveMessage(boolean barrier) {
        BeanMode yaPhase = getSelectedPhase();
        String message;
        if (barrier) {
            String direction;
            switch (yaPhase) {
                case INSTALL:
                case CUSTOM:
                    direction = "before the file installation";
                    break;
                case UNINSTALL:
                    direction = "after the file uninstallation";
                    break;
                default:
                    throw new AssertionError(yaPhase);
            }
            message = "The current selection requires installed files and cannot be moved\n" + direction + ".";
        } else {
            String actionDesc;
            String direction;
            switch (yaPhase) {
                case INSTALL:
                case CUSTOM:
                    actionDesc = "file installation action";
                    direction = "after";
                    break;
                case UNINSTALL:
                    actionDesc = "file uninstallation action";
                    direction = "before";
                    break;
                default:
                    throw new AssertionError(yaPhase);
            }
            message = "The current selection contains the " + actionDesc + " which cannot be moved\n" + direction + " actions that require installed files.";
        }
        return message;
    }

    /**
     * Tests each selected element against the neighbor in both directions and stops at the first
     * barrier. isBarrier has already shown the warning dialog by then.
     */
    private boolean hasBarrierInSelection(BeanConfig element, int[] selectedIndices) {
        for (int selectedIndex : selectedIndices) {
            BeanConfig swapElement = getElementAt(selectedIndex);
            if (isBarrier(swapElement, element) || isBarrier(element, swapElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks element's sequence validator whether swapElement is blocked by it. A positive answer
     * shows a placement warning before true is returned.
     */
    private boolean isBarrier(BeanConfig element, BeanConfig swapElement) {
        SequenceValidator sequenceValidator = getSequenceValidator(element);
        if (sequenceValidator != null && sequenceValidator.isBarrier(element.getOrInstantiateBean(), swapElement.getOrInstantiateBean())) {
            Dialogs.showInfoDialog(getParentWindow(), "Placement restriction", "The current selection cannot be moved due to restrictions in the " + element.getDescriptor().getDisplayName(false) + " order.", JOptionPane.WARNING_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * True when acceptsBean accepts any selected bean.
     */
    private boolean containsInstalledBean(int[] selectedIndices) {
        for (int selectedIndex : selectedIndices) {
            BeanConfig selected = getElementAt(selectedIndex);
            if (acceptsBean(selected.getOrInstantiateBean())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Descriptor attribute installedFilesRequired; an absent attribute means false.
     */
    private boolean requiresInstalledFiles(BeanConfig element) {
        return ObjectCopier.getBooleanAttribute(element.getBeanInfo().getBeanDescriptor(), "installedFilesRequired", false);
    }

    private boolean anyRequiresInstalledFiles(int[] selectedIndices) {
        for (int selectedIndex : selectedIndices) {
            BeanConfig selected = getElementAt(selectedIndex);
            if (requiresInstalledFiles(selected)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the confirmation text and deletes only after a Yes answer. onBeforeRemove runs just
     * before the base removal.
     */
    @Override
    protected void doRemove() {
        StringBuffer message = new StringBuffer();
        appendDeleteMessage(message, getSelectedIndices(), getFirstSelectedType());
        if (Dialogs.showEnumDialog(getParentWindow(), "Confirm delete", "(?raw)" + message, Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE) == Answer.YES) {
            onBeforeRemove();
            super.doRemove();
        }
    }

    protected void onBeforeRemove() {

    }

    /**
     * A null category, which getFirstSelectedType returns for an empty selection, gives the word
     * "element". Otherwise the plural type name is used for several rows, and also for a single
     * ActionItem. Example: one non-group row gives "Really delete the selected" followed by the
     * singular name and "?".
     */
    protected void appendDeleteMessage(StringBuffer message, int[] selectedIndices, ConfigType category) {
        message.append("Really delete the selected ");
        if (category == null) {
            message.append("element");
        } else {
            message.append(category.getDisplayName(selectedIndices.length > 1 || getElementAt(selectedIndices[0]) instanceof ActionItem));
        }
        message.append("?");
    }

    /**
     * Default descriptor of the only selected row, or null unless exactly one row is selected.
     * getFirstSelectedType instead uses the first row's descriptor for any non-empty selection.
     */
    protected ConfigType getSingleSelectedType() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) {
            return null;
        }
        return ((PropertyRow) getRowAt(selectedIndices[0])).getProperty().getDefaultDescriptor();
    }

    protected ConfigType getFirstSelectedType() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length == 0) {
            return null;
        }
        return ((PropertyRow) getRowAt(selectedIndices[0])).getProperty().getDescriptor();
    }

    @Override
    protected boolean isConfirmRemoval() {
        return false;
    }

    /**
     * Works only when exactly one row is selected. Group rows (ActionItem) get " group" appended
     * to the category in the prompt. After a successful rename, the row is repainted and a
     * BeanRenameChange holding the old and new ID and name is added to the undo manager.
     */
    public void renameSelected() {
        hideExpansionPopup();
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length == 1) {
            int selectedIndex = selectedIndices[0];
            BeanConfig element = getElementAt(selectedIndex);
            String category = element.getDescriptor().getDisplayName(false);
            if (element instanceof ActionItem) {
                category = category + " group";
            }
            String oldName = element.getConfiguredName(false);
            String oldId = element.getId();
            if (renameElement(element, "Please enter a name for this " + category + ":")) {
                getTableModel().fireTableRowsUpdated(selectedIndex, selectedIndex);
                PropertyRow selectedRow = (PropertyRow) getSelectedElement();
                assert selectedRow != null;
                getUndoHandler().getUndoManager().addEdit(new BeanRenameChange(oldId, element.getId(), oldName, element.getConfiguredName(false), selectedRow, this, getViewActivator(), getRenamedText(selectedRow), getUndoHandler()));
                modified();
            }
        }
    }

    /**
     * ActionItem elements whose descriptor sets noId use the plain name dialog. All others go
     * through NameAndIdDialog, with this selector checking uniqueness and isRenameAllowed passed
     * along.
     */
    private boolean renameElement(BeanConfig element, String prompt) {
        if (element instanceof ActionItem && ObjectCopier.getAttribute(element.getBeanInfo().getBeanDescriptor(), "noId", Boolean.FALSE, Boolean.class)) {
            return showRenameDialog(element, prompt);
        }
        return NameAndIdDialog.show(getParentWindow(), prompt, element, this, isRenameAllowed(), null, false);
    }

    protected boolean isRenameAllowed() {
        return true;
    }

    /**
     * The validator rejects blank input. True is returned, and the result stored through
     * setBeanId, only when the entered name differs from the configured name; cancel or an
     * unchanged name gives false.
     */
    private boolean showRenameDialog(BeanConfig element, String headerText) {
        DecoratedTextField decoratedTextField = new DecoratedTextField(getMainFrame());
        String result = decoratedTextField.setMessage(headerText).setTitleText("Rename").setText(element.getConfiguredName(false)).setValidator((value, parent) -> {
            if (value.trim().isEmpty()) {
                Dialogs.showInfoDialog(parent, "The name must not be empty", null, JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }).showDialog();
        if (result != null) {
            if (!result.equals(element.getConfiguredName(false))) {
                element.setBeanId(result);
                return true;
            }
        }
        return false;
    }

    /**
     * Nearest enclosing window, used as the parent of every dialog here. It is null while the
     * selector sits in no window.
     */
    protected Window getParentWindow() {
        return (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
    }

    /**
     * Creates the chooser on the first request for a phase and category pair, using the category's
     * search classes for that phase.
     */
    private InsertAfterSelectionDialog getCustomSelector(ConfigType category, BeanMode phase) {
        PanelKey key = new PanelKey(phase, category);
        return customCodePanels.computeIfAbsent(key, k -> new InsertAfterSelectionDialog(getParentWindow(), getMainFrame(), category.getSearchClasses(phase)));
    }

    /**
     * The cached dialog is reused only while its collectSelectedNodes array equals
     * getSupportedClasses element by element, and two null arrays count as equal. Otherwise the
     * old dialog is disposed, and a new one is built and cached.
     */
    private BeanTreeDialog getOrCreatePanel(ConfigType category, BeanMode phase) {
        PanelKey key = new PanelKey(phase, category);
        BeanTreeDialog panel = collectedPanels.get(key);
        if (panel == null || !Arrays.equals(panel.collectSelectedNodes(), getSupportedClasses(category))) {
            if (panel != null) {
                panel.dispose();
            }
            panel = createPanelSafely(category, phase);
            collectedPanels.put(key, panel);
        }
        return panel;
    }

    /**
     * Null here, so by default a cached dialog is kept only while its own array is null as well.
     */
    protected Class[] getSupportedClasses(ConfigType category) {
        return null;
    }

    /**
     * In tests the dialog is built directly on the calling thread, with checked exceptions
     * wrapped; otherwise it is built on the event thread while a progress dialog shows.
     */
    private BeanTreeDialog createPanelSafely(ConfigType category, BeanMode phase) {
        Callable<BeanTreeDialog> callable = () -> createEditorPanel(category, phase);
        if (Install4JApplication.isTest()) {
            try {
                return callable.call();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } else {
            // Built off the event thread, the dialog's HTML text deadlocks with its pending style updates there.
            FutureTask<BeanTreeDialog> task = new FutureTask<>(callable);
            // invokeAndWait runs the task on the event thread; task.get then returns the built
            // dialog or throws its failure, all while runWithProgress shows the progress dialog.
            return ProgressExecutor.runWithProgress(() -> { SwingUtilities.invokeAndWait(task); return task.get(); }, "Collecting " + category.getDisplayName(true) + " ...", getParentWindow());
        }
    }

    /**
     * Called through the listener registered in setupEventHandlers. Every row and the current
     * editor are repainted so that IDs are shown or hidden.
     */
    @Override
    public void idDisplaySettingChanged() {
        refreshRows();
        owner.refreshEditor();
    }

    /**
     * Repaints all table rows; with an empty table the range is 0 to -1.
     */
    public void refreshRows() {
        getTableModel().fireTableRowsUpdated(0, getTable().getRowCount() - 1);
    }

    /**
     * Ignored while the transfer handler reports importing. addElement, setSelectedElement and
     * ungroup all select through here.
     */
    public void selectRow(PropertyRow newRow, boolean scroll) {
        if (!actionSet.isImporting()) {
            super.setSelectedElement(newRow, scroll);
        }
    }

    /**
     * Supplies a CompositeCellRenderer bound to this selector, and leaves every other type to the
     * base class.
     */
    @Override
    public Object createInstance(Class type) {
        if (type == CompositeCellRenderer.class) {
            return new CompositeCellRenderer(this);
        } else {
            return super.createInstance(type);
        }
    }

    @Override
    protected boolean isListStyleTable() {
        return true;
    }

    @Override
    public boolean isTreeTable() {
        return true;
    }

    /**
     * Large icons raise the minimum row height to 28; small icons keep the base minimum.
     */
    @Override
    protected int getMinimumRowHeight() {
        return getIconSettings().isLargeIcons() ? 28 : super.getMinimumRowHeight();
    }

    @Override
    public boolean isSingleLevelSelection() {
        return true;
    }

    /**
     * Walks up from the selected row's parent and returns the first elevation type on a style
     * container that is not INHERIT. The selected row's own setting is not consulted. Returns null
     * when nothing is selected or every style container above inherits.
     */
    public ElevationMode getInheritedStyleKind() {
        PropertyRow parentRow = (PropertyRow) getSelectedElement();
        if (parentRow == null) {
            return null;
        }
        while (parentRow.getLevel() > 0) {
            parentRow = (PropertyRow) parentRow.getParent();
            BeanConfig element = parentRow.getProperty();
            if (element instanceof StyleContainerConfig) {
                ElevationMode kindSetting = ((StyleContainerConfig) element).getElevationType();
                if (kindSetting != ElevationMode.INHERIT) {
                    return kindSetting;
                }
            }
        }
        return null;
    }

    /**
     * Returns the style of the selected style container together with the prefix
     * of its style ID, if the ID has one.
     *
     * @return A {@link PrefixedName} object with the style and the prefix of its ID, if any.
     * A null value is returned if no style has been found.
     */
    @Nullable
    public PrefixedName getStyleSelection() {
        StyleContainerConfig selectedStyleContainer = getSelectedStyleContainer();
        if (selectedStyleContainer != null) {
            String styleId = selectedStyleContainer.getStyleId();
            StyleConfig style = getInstallerGuiConfig().findStyleById(styleId);
            if (style != null) {
                // The prefix is the text before the first colon of the style ID. Example: an ID
                // "base:dark" gives the prefix "base", and an ID without a colon gives null.
                int index = styleId.indexOf(':');
                String prefix;
                if (index > -1) {
                    prefix = styleId.substring(0, index);
                } else {
                    prefix = null;
                }
                return new PrefixedName(style, prefix);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up the style of the nearest style container above the selected row, not counting the
     * row itself. Returns null when there is none or when its ID matches no style.
     */
    @Nullable
    public StyleConfig getSelectedStyle() {
        StyleContainerConfig styleContainer = findStyleContainer();
        if (styleContainer != null) {
            String styleId = styleContainer.getStyleId();
            return getInstallerGuiConfig().findStyleById(styleId);
        }
        return null;
    }

    /**
     * The selected row counts when it is a style container with a non-empty style ID; otherwise
     * the search moves on to its ancestors.
     */
    @Nullable
    public StyleContainerConfig getSelectedStyleContainer() {
        PropertyRow selectedRow = (PropertyRow) getSelectedElement();
        if (selectedRow != null) {
            BeanConfig element = selectedRow.getProperty();
            if (element instanceof StyleContainerConfig) {
                StyleContainerConfig styleContainer = (StyleContainerConfig) element;
                if (styleContainer.getStyleId() != null && !styleContainer.getStyleId().isEmpty()) {
                    return styleContainer;
                }
            }
        }
        return findStyleContainer();
    }

    /**
     * Climbs the parents of the selected row and returns the first one that reports
     * isStyleContainer and has a non-empty style ID.
     */
    @Nullable
    public StyleContainerConfig findStyleContainer() {
        PropertyRow parentRow = (PropertyRow) getSelectedElement();
        if (parentRow == null) {
            return null;
        }
        while (parentRow.getLevel() > 0) {
            parentRow = (PropertyRow) parentRow.getParent();
            BeanConfig element = parentRow.getProperty();
            if (element instanceof StyleContainerConfig) {
                StyleContainerConfig styleContainer = (StyleContainerConfig) element;
                if (styleContainer.isStyleContainer()) {
                    if (!styleContainer.getStyleId().isEmpty()) {
                        return styleContainer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches upward from the first selected row, the row itself included, for a row of the
     * category. Returns null for an empty selection.
     */
    public ExpandableRow findRowOfType(ConfigType category) {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length == 0) {
            return null;
        }
        return findAncestorRow((PropertyRow) getRowAt(selectedIndices[0]), category);
    }

    /**
     * Climbs while the row is a link, or has another descriptor and is below level 0. The row
     * reached is returned only when its descriptor is the category.
     */
    public ExpandableRow findAncestorRow(PropertyRow row, @NotNull ConfigType category) {
        while ((row.getProperty() instanceof LinkConfig) ||
                (row.getProperty().getDescriptor() != category && row.getLevel() > 0)) {
            row = (PropertyRow) row.getParent();
        }
        if (row.getProperty().getDescriptor() == category) {
            return row;
        }
        return null;
    }

    /**
     * Same search as findMatchingAncestor, started at the selected row; null without a selection.
     */
    public ExpandableRow findSelectedRowOfType(@Nullable ConfigType category) {
        PropertyRow parentRow = (PropertyRow) getSelectedElement();
        if (parentRow == null) {
            return null;
        }
        return findMatchingAncestor(parentRow, category);
    }

    /**
     * Returns the nearest row, starting with row itself, that is a non-link ActionItem whose
     * default descriptor is the category; a null category accepts any such row.
     */
    public ExpandableRow findMatchingAncestor(PropertyRow row, @Nullable ConfigType category) {
        while (row.getLevel() > 0 && !matchesType(row, category)) {
            row = (PropertyRow) row.getParent();
        }
        if (matchesType(row, category)) {
            return row;
        }
        return null;
    }

    private boolean matchesType(PropertyRow parentRow, @Nullable ConfigType category) {
        return !(parentRow.getProperty() instanceof LinkConfig) &&
                parentRow.getProperty() instanceof ActionItem &&
                (category == null || parentRow.getProperty().getDefaultDescriptor() == category);
    }

    /**
     * Finds the first occurrence of an element of the bean class.
     *
     * @param clazz The bean class.
     * @return The first matching row or null if no such row exists.
     */
    public PropertyRow findRowOfClass(Class<? extends Bean> clazz) {
        return findRowOfClass(clazz, null, false);
    }

    /**
     * Finds the first occurrence of an element of the bean class
     * within the specified ancestor while optionally also checking element wrappers.
     *
     * @param clazz       The bean class.
     * @param ancestor    An ancestor row in which to search.
     * @param wrappedOnly If set to true, elements whose wrapped element matches are returned as well.
     * @return The first matching row or null if no such row exists.
     */
    public PropertyRow findRowOfClass(Class<? extends Bean> clazz, PropertyRow ancestor, boolean wrappedOnly) {
        // A null class matches nothing.
        if (clazz == null) {
            return null;
        }
        // Scans the model's full row list in order and returns the first match. With an ancestor,
        // rows outside it are skipped, and the ancestor itself is included.
        for (PropertyRow node : (List<PropertyRow>) (List) getTableModel().getRows(true)) {
            if (ancestor != null && !isWithin(ancestor, node)) {
                continue;
            }
            BeanConfig element = node.getProperty();
            String className = clazz.getName();
            if (element.getBeanClassName().equals(className)) {
                return node;
            }
            if (wrappedOnly) {
                if (element instanceof LinkConfig && ((LinkConfig) element).getTarget().getBeanClassName().equals(className)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * True when ancestor is row itself or is reached while climbing its parents down to level 0.
     */
    private boolean isWithin(PropertyRow ancestor, ExpandableRow row) {
        while (row.getLevel() > 0 && row != ancestor) {
            row = (ExpandableRow) row.getParent();
        }
        return row == ancestor;
    }

    public PropertyRow findRowById(String id) {
        return ScreenTreeBuilder.findNodeById(id, getTableModel());
    }

    /**
     * Matches by identity rather than by ID, unlike findRowFor.
     */
    public ExpandableRow findRowOf(BeanConfig element) {
        List<PropertyRow> rows = (List<PropertyRow>) (List) getTableModel().getRows(true);
        for (PropertyRow node : rows) {
            if (node.getProperty() == element) {
                return node;
            }
        }
        return null;
    }

    /**
     * Pushes clazz for as long as the runnable runs and pops it even when an exception is thrown,
     * so isCreating sees every class under creation. Nested calls simply stack.
     */
    public void runWithBean(Runnable runnable, Class<? extends Bean> clazz) {
        classStack.add(clazz);
        try {
            runnable.run();
        } finally {
            classStack.pop();
        }
    }

    /**
     * Same as runWithBean, for a Callable; any exception it throws is rethrown wrapped in a
     * RuntimeException.
     */
    public <V> V callWithBean(Callable<V> callable, Class<? extends Bean> clazz) {
        classStack.add(clazz);
        try {
            return callable.call();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            classStack.pop();
        }
    }

    /**
     * True while clazz is on the stack filled by runWithBean or callWithBean, including nested
     * calls.
     */
    public boolean isCreating(Class<? extends Bean> clazz) {
        return classStack.contains(clazz);
    }

    /**
     * The selector counts as locked while the transfer handler reports importing.
     */
    public boolean isLocked() {
        return actionSet.isImporting();
    }

    /**
     * Stores the choice, lets the subclass resize its icons, then recomputes the row height, whose
     * minimum getMinimumRowHeight derives from this setting.
     */
    private void setIconSize(boolean large) {
        getIconSettings().setLargeIcons(large);
        applyIconSize(large);
        updateRowHeight();
    }

    /**
     * Changes the elements first, then lets the base class update its own state.
     */
    @Override
    public void enableSelection(boolean enable) {
        changeEnabled(getSelectedIndices(), enable);
        super.enableSelection(enable);
    }

    /**
     * Walks the rows from last to first. Rows whose isDisabled is true are skipped, rows being
     * disabled are collapsed, and elements without a descriptor are left unchanged. Afterwards
     * pending edits are committed and the owner's editor is refreshed from the selection.
     */
    @Override
    public void changeEnabled(int[] rows, boolean enable) {
        for (int i = rows.length - 1; i >= 0; i--) {
            int leadSelectionIndex = rows[i];
            PropertyRow row = (PropertyRow) getRowAt(leadSelectionIndex);
            if (!row.isDisabled()) {
                if (!enable) {
                    getTable().expandRow(leadSelectionIndex, false);
                }
                BeanConfig element = row.getProperty();
                if (element.getDescriptor() != null) {
                    element.setEnabled(enable);
                    getTableModel().fireTableRowsUpdated(leadSelectionIndex, leadSelectionIndex);
                }
            }
        }
        commitCurrentEdits();
        owner.showSingleSelection();
        updateSelectionState();
    }

    /**
     * Wraps the Group that the subclass makes for the first selected row's type and userObject in
     * a group element, then groups the selection into it. Does nothing without a selection.
     */
    public void addElementFor(Object userObject) {
        if (getSelectedIndices().length < 1) {
            return;
        }
        Group group = createGroup(getFirstSelectedType(), userObject);
        ActionItem element = createGroupElement(group);
        groupSelected(element);
    }

    /**
     * Moves the selected rows into a new group row placed where the first selected row sat in its
     * parent. A null group element throws IllegalArgumentException.
     */
    public void groupSelected(ActionItem userObject) {
        if (userObject == null) {
            throw new IllegalArgumentException();
        }
        int[] selectedIndices = getSelectedIndices();
        int numSelections = selectedIndices.length;
        ColumnTableModel treeModel = getTableModel();
        PropertyRow groupNode = new PropertyRow(userObject);
        int index = selectedIndices[0];
        Row firstNode = getTable().getRowAt(index);
        ExpandableRow parentNode = (ExpandableRow) firstNode.getParent();
        int childIndex = parentNode.getChildIndex(firstNode);
        List<PropertyRow> selectedNodes = new ArrayList<>();
        // Rows are taken from last to first, so removing one does not shift the table indices
        // still to be visited. Each is inserted at child 0 of the group, which restores their
        // order; example: selected rows a, b, c become the group's children a, b, c. Read-only
        // rows stay where they are.
        for (int i = numSelections - 1; i >= 0; i--) {
            int selectedIndex = selectedIndices[i];
            PropertyRow node = (PropertyRow) getRowAt(selectedIndex);
            if (node.isReadOnly()) {
                continue;
            }
            selectedNodes.add(node);
            commitCurrentEdits();
            getTable().clearSelection();
            treeModel.removeRow(node);
            groupNode.addChild(0, node);
        }
        // The deletion event spans the first to the last selected index. The group row is then
        // inserted and selected, and an ActionGroupChange listing the moved rows is added for
        // undo.
        int end = selectedIndices[numSelections - 1];
        treeModel.fireTableRowsDeleted(index, end);
        treeModel.addRow(parentNode, childIndex, groupNode);
        treeModel.fireTableRowsInserted(childIndex, childIndex);
        setSelectedElement(groupNode);
        getUndoHandler().getUndoManager().addEdit(new ActionGroupChange(selectedNodes, groupNode, this, getViewActivator(), getCreatedGroupText(selectedNodes), getUndoHandler()));
        modified();
        updateSelectionState();
        checkEnabledStatus();
    }

    /**
     * Default group element: a GroupConfig of the owner's project wrapping the given group.
     */
    protected ActionItem createGroupElement(Group group) {
        return new GroupConfig(getEditorContext().getFrame().getProject2(), group);
    }

    /**
     * Works only when exactly one row, expected to be a group, is selected. The group row is
     * removed and its children are inserted at its former child index from last to first, which
     * keeps their order; example: children x, y, z end up as x, y, z at that spot. Each child is
     * then passed to selectRow, only the first with scrolling, and an ActionUngroupChange is
     * recorded.
     */
    public void ungroup() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length != 1) {
            return;
        }
        int index = selectedIndices[0];
        Row node = getTable().getRowAt(index);
        ExpandableRow parentNode = (ExpandableRow) node.getParent();
        int childIndex = parentNode.getChildIndex(node);
        PropertyRow selectedRow = (PropertyRow) getRowAt(index);
        BeanConfig userObject = selectedRow.getProperty();
        assert (userObject instanceof ActionItem);
        ColumnTableModel treeModel = getTableModel();
        treeModel.removeRow(selectedRow);
        for (int i = selectedRow.getChildrenCount() - 1; i >= 0; i--) {
            treeModel.addRow(parentNode, childIndex, (Row) selectedRow.getChildAt(i));
        }
        treeModel.fireTableRowsInserted(childIndex, childIndex + selectedRow.getChildrenCount() - 1);
        boolean first = true;
        List<PropertyRow> childNodes = TreeRows.getChildNodes(selectedRow);
        for (PropertyRow newSelection : childNodes) {
            selectRow(newSelection, first);
            first = false;
        }
        getUndoHandler().getUndoManager().addEdit(new ActionUngroupChange(childNodes, selectedRow, this, getViewActivator(), getDissolvedGroupText(childNodes), getUndoHandler()));
        modified();
    }

    /**
     * Commits pending edits, then sets the comment flag on the rows that lack one and repaints
     * them. Only those changed rows go into the RowInsertChange undo entry, and the current editor
     * refreshes its comments.
     */
    public void addComments(List<PropertyRow> rows) {
        commitCurrentEdits();
        List<PropertyRow> changed = new ArrayList<>();
        for (PropertyRow row : rows) {
            BeanConfig element = row.getProperty();
            if (!element.isCommentSet()) {
                changed.add(row);
                element.setCommentSet(true);
                int rowIndex = getRowIndex(row);
                getTableModel().fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
        owner.showSingleSelection();
        updateSelectionState();
        BeanPanel currentEditor = owner.getCurrentEditor();
        if (currentEditor != null) {
            currentEditor.refreshComments(true);
        }
        getUndoHandler().getUndoManager().addEdit(new RowInsertChange(changed, this, getViewActivator(), getAddedCommentsText(changed), getUndoHandler()));
        modified();
        checkEnabledStatus();
    }

    /**
     * The owner's window acts as the undo handler for every change recorded here.
     */
    private UndoConfigHandler getUndoHandler() {
        return owner.getWindow();
    }

    /**
     * Commits the editor's pending input and stores it into the bean before the tree changes.
     */
    private void commitCurrentEdits() {
        BeanPanel currentEditor = owner.getCurrentEditor();
        if (currentEditor != null) {
            currentEditor.commitEdits();
            currentEditor.storeCurrentBean();
        }
    }

    /** The selected rows. */
    @SuppressWarnings("unchecked")
    protected List<PropertyRow> getSelectedRows() {
        return (List<PropertyRow>) getSelectedElements();
    }

    public void addCommentsToSelection() {
        List<PropertyRow> rows = getSelectedElements();
        addComments(rows);
    }

    /**
     * Asks for confirmation and returns on a No answer.
     */
    public void removeCommentsFromSelection() {
        Answer answer = Dialogs.showEnumDialog(this, "Confirm delete", "Really delete the selected comments?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE);
        if (answer == Answer.NO) {
            return;
        }
        List<PropertyRow> rows = getSelectedElements();
        removeComments(rows);
    }

    /**
     * Mirror of addComments: clears the flag on commented rows only and records those rows in a
     * RowDeleteChange.
     */
    public void removeComments(List<PropertyRow> rows) {
        commitCurrentEdits();
        List<PropertyRow> changed = new ArrayList<>();
        for (PropertyRow row : rows) {
            BeanConfig element = row.getProperty();
            if (element.isCommentSet()) {
                changed.add(row);
                element.setCommentSet(false);
                int rowIndex = getRowIndex(row);
                getTableModel().fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
        owner.showSingleSelection();
        updateSelectionState();
        getUndoHandler().getUndoManager().addEdit(new RowDeleteChange(changed, this, getViewActivator(), getAddedCommentsText(changed), getUndoHandler()));
        modified();
        checkEnabledStatus();
    }

    public void selectNextComment() {
        selectComment(SearchableTreeTable.Direction.NEXT);
    }

    public void selectPreviousComment() {
        selectComment(SearchableTreeTable.Direction.PREVIOUS);
    }

    /**
     * Finds the next or previous row with a comment. If there is none, an info dialog is shown and
     * the selection stays. Otherwise the row is selected and the editor refreshes its comments.
     */
    private void selectComment(SearchableTreeTable.Direction direction) {
        PropertyRow row = RowNavigator.findMatchingRow(this, direction, COMMENT_FILTER);
        if (row == null) {
            Dialogs.showInfoDialog(this, "No comments found.", null, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        setSelectedElement(row);
        BeanPanel currentEditor = owner.getCurrentEditor();
        if (currentEditor != null) {
            currentEditor.refreshComments(false);
        }
    }

    /**
     * Updates the table UI, then removes each renderer component from whatever parent it has.
     */
    public void removeRowComponents() {
        getTable().updateUI();
        // detach the row components from their parent components
        List<QuickSearchRenderer> rows = getRenderers();
        for (QuickSearchRenderer row : rows) {
            Container parent = ((Component) row).getParent();
            if (parent != null) {
                parent.remove((Component) row);
            }
        }
    }

    /**
     * Puts the bean descriptor's display name in quotes, a space and the config descriptor's
     * string form on the system clipboard. Example: a display name Foo gives "Foo" followed by the
     * descriptor text. Nothing happens without a selection.
     */
    public void copySelectedToClipboard() {
        PropertyRow selectedRow = (PropertyRow) getSelectedElement();
        if (selectedRow == null) {
            return;
        }
        BeanConfig element = selectedRow.getProperty();
        StringBuilder content = new StringBuilder();
        content.append("\"");
        content.append(element.getBeanInfo().getBeanDescriptor().getDisplayName());
        content.append("\" ");
        content.append(element.getDescriptor());
        StringSelection contents = new StringSelection(content.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
    }

    /**
     * For a bean that is a FormPanelContainer, while the current editor hosts form components, the
     * double click applies the form components and is consumed. Every other case goes to the base
     * class.
     */
    @Override
    public boolean doubleClicked(int clickedIndex, int clickedColumn) {
        PropertyRow clickedRow = (PropertyRow) getRowAt(clickedIndex);
        if (clickedRow != null && (clickedRow.getProperty().getOrInstantiateBean() instanceof FormPanelContainer)) {
            BeanPanel editor = getEditorContext().getCurrentEditor();
            if (editor instanceof FormComponentHost) {
                ((FormComponentHost) editor).getFormComponentPanel().applyFormComponents(null);
                return true;
            }
        }
        return super.doubleClicked(clickedIndex, clickedColumn);
    }

    /**
     * Whether any group around the first selected row, the row itself included, is a loop.
     */
    public boolean isInLoopGroup() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices.length == 0) {
            return false;
        }
        return isLoopAncestor((PropertyRow) getRowAt(selectedIndices[0]));
    }

    /**
     * Finds the nearest group row and checks whether its bean is a looping ControlFlowGroup;
     * otherwise it repeats from that group's parent until no group is found.
     */
    private boolean isLoopAncestor(PropertyRow row) {
        ExpandableRow ancestor = findMatchingAncestor(row, null);
        if (ancestor instanceof PropertyRow) {
            PropertyRow rowAtLevel = (PropertyRow) ancestor;
            Bean bean = rowAtLevel.getProperty().getOrInstantiateBean();
            if (bean instanceof ControlFlowGroup && ((ControlFlowGroup) bean).isLoop()) {
                return true;
            } else {
                Expandable parent = rowAtLevel.getParent();
                if (parent instanceof PropertyRow) {
                    return isLoopAncestor((PropertyRow) parent);
                }
            }
        }
        return false;
    }

    public FormComponentAccess getViewType() {
        return FormComponentAccess.SCREEN;
    }

    /**
     * Undo steps recorded here activate this view through a provider built from the owner and the
     * main frame.
     */
    @Override
    public ActivatorProvider activatorProvider() {
       return ViewItemAction.providerForViewSelectorItem(owner, getMainFrame());
    }
    
    protected ViewItemAction getViewActivator() {
        return activatorProvider().createViewActivator();
    }

    @Nls
    @NotNull
    public String getAddedText(PropertyRow node) {
        return "Added " + node.getProperty().getLabel();
    }

    /**
     * Undo labels for the base class's remove, move, enable and disable operations all come from
     * buildUndoText.
     */
    @Override
    public @Nls @NotNull String getUndoRemovedText(int index, List items) {
        return buildUndoText("Removed", items);
    }

    @Override
    public @Nls @NotNull String getUndoMovedUpText(int index, List items) {
        return buildUndoText("Moved up", items);
    }

    @Override
    public @Nls @NotNull String getUndoMovedDownText(int index, List items) {
        return buildUndoText("Moved down", items);
    }

    @Nls
    @NotNull
    public String getEditedText(PropertyRow node) {
        return "Edited " + node.getProperty().getLabel();
    }

    private String getRenamedText(PropertyRow node) {
        return "Renamed " + node.getProperty().getLabel();
    }

    private String getAddedCommentsText(List<PropertyRow> rows) {
        return buildUndoText("Added comments to", rows);
    }

    @Override
    public @NotNull String getUndoEnabledText(int index, List items) {
        return buildUndoText("Enabled", items);
    }

    @Override
    public @NotNull String getUndoDisabledText(int index, List items) {
        return buildUndoText("Disabled", items);
    }

    private String getCreatedGroupText(List<PropertyRow> nodes) {
        return buildUndoText("Created group from", nodes);
    }

    private String getDissolvedGroupText(List<PropertyRow> nodes) {
        return buildUndoText("Dissolved group of", nodes);
    }

    public String getPastedText(List<PropertyRow> elements) {
        return buildUndoText("Pasted", elements);
    }

    /**
     * One row gives the prefix and that row's label. Several rows give the prefix, the count and
     * the distinct plural type names joined with "and"; example: three rows of two types give
     * "Removed 3 " followed by both names. An empty list gives the prefix and 0.
     */
    @NotNull
    private String buildUndoText(String prefix, List<PropertyRow> elements) {
        int size = elements.size();
        if (size == 1) {
            return prefix + " " + elements.getFirst().getProperty().getLabel();
        } else {
            return prefix + " " + size + " " + HtmlFormatter.join(elements.stream().map((PropertyRow node) -> node.getProperty().getConfigType().getName(true)).distinct().collect(Collectors.toList()), HtmlFormatter.Conjunction.AND);
        }
    }

    /**
     * Selection by row goes through selectRow, so it is suppressed during an import as well.
     */
    @Override
    public void setSelectedElement(EnumColumnRow row, boolean selectAdded) {
        selectRow((PropertyRow) row, selectAdded);
    }

    @Override
    public @Nls @NotNull String getUndoEditedText(Object userObject) {
        return getEditedText((PropertyRow) userObject);
    }

    @Override
    public @Nls @NotNull String getUndoAddedText(Object child) {
        return getAddedText((PropertyRow) child);
    }
}
