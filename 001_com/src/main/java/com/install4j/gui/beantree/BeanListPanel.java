/*
 * Lists beans and groups in a tree table and offers actions to add a bean or group, set the
 * default bean, and remove rows with undo. It reaches the owning AbstractBeanTablePanel through
 * createIconSizeMenu, which casts the editor context, and gets from it the bean class, mode,
 * project and undo window. The subclass stores the default bean's id through getSelectedBeanId and
 * setDefaultBeanId. The renderer draws that bean highlighted, removal is refused while it is
 * selected, and each change of it is recorded as an undo edit. The renderer and action fields stay
 * null until setupControls and setupActions have run.
 */
package com.install4j.gui.beantree;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.DialogOption;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.melmedor.undo.UndoConfigHandler;
import com.install4j.Dialogs;
import com.install4j.api.beans.Bean;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.GroupConfig;
import com.install4j.dialog.DecoratedTextField;
import com.install4j.ui.config.actions.ResetAction;
import com.install4j.ui.config.actions.SetAsDefaultAction;
import com.install4j.ui.config.undo.ItemsUndoEdit;
import com.install4j.ui.config.undo.RenameUndoEdit;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.ElementTransferHandler;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;
import com.install4j.beans.chooser.BeanTreeDialog;
import com.jidesoft.grid.ExpandableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

public abstract class BeanListPanel<T extends BeanConfig> extends BeanTreeTableSelector {
    /**
     * Component names given to the add-bean and add-group popup items.
     */
    public static final String BEAN_MENU_ITEM_NAME = "addBeanMenuItem";
    public static final String GROUP_MENU_ITEM_NAME = "addGroupMenuItem";
    private HighlightingLabelRenderer beanRenderer;
    private DefaultLabelRenderer groupRenderer;
    /**
     * A fixed-size list built in setupControls, with the bean renderer first.
     */
    private List<QuickSearchRenderer> renderers;

    /**
     * Built in setupActions; addBeanAction is also bound as an accelerator, added to the popup
     * menu, and enabled only when isRemoveEnabled holds.
     */
    private SetAsDefaultAction addBeanAction;
    private ResetAction addGroupAction;

    public BeanListPanel(AbstractBeanTablePanel<T> view) {
        super(view);
        initSelector();
    }

    @NotNull
    protected abstract HighlightingLabelRenderer buildMoveMessage(boolean largeIcon);

    @NotNull
    protected abstract String getBeanTypeName();

    @NotNull
    protected abstract String getAddBeanLabel();

    @Override
    @NotNull
    protected abstract String getAddActionName();

    @NotNull
    protected abstract T createBean();

    @NotNull
    protected abstract String getSelectedBeanId();

    protected abstract void setDefaultBeanId(String id);

    protected abstract T findBeanById(String recoveryBeanId);

    @NotNull
    protected abstract String getRemoveTitle();

    @NotNull
    protected abstract String getRemoveMessage();

    protected abstract void removeBean();

    public abstract void applyBeans(List<BeanConfig> beans, String defaultId);

    @NotNull
    protected abstract String getUndoName();

    @NotNull
    protected abstract String getAddBeanActionName();

    @NotNull
    protected abstract String getBeanTypeNameForRemove();

    @Override
    protected void applyIconSize(boolean large) {
        // Both renderers are updated so that bean and group rows keep the same icon size.
        beanRenderer.applyIconSize(large);
        groupRenderer.applyIconSize(large);
    }

    @Override
    protected ElementTransferHandler createActionSet() {
        return new BeanListTransferHandler(this);
    }

    @Override
    public BeanMode getActionPhase(ExpandableRow row) {
        return BeanMode.ANY;
    }

    @Override
    public QuickSearchRenderer findRow(Object object) {
        // The bean class is checked before ActionItem; null or any other type throws with "null"
        // or the class name.
        if (createIconSizeMenu().getBeanClass().isInstance(object)) {
            return beanRenderer;
        } else if (object instanceof ActionItem) {
            return groupRenderer;
        }
        throw new IllegalArgumentException(object == null ? "null" : object.getClass().getName());
    }

    @Override
    public List<QuickSearchRenderer> getRenderers() {
        return renderers;
    }

    @Override
    protected void setupActions() {
        super.setupActions();

        addBeanAction = new SetAsDefaultAction(this, getAddBeanActionName());
        addGroupAction = new ResetAction(this, getAddBeanLabel(), getBeanTypeName());
    }

    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();
        addAccelerator(addBeanAction);
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The renderers take their icon size from the current icon settings.
        boolean large = getIconSettings().isLargeIcons();
        beanRenderer = buildMoveMessage(large);
        groupRenderer = new DefaultLabelRenderer(large);
        renderers = Arrays.asList(beanRenderer, groupRenderer);
    }

    @Override
    protected void buildToolbar(ToolBarBuilder tbb) {
        super.buildToolbar(tbb);
        // Both buttons use the same priority, five below PRIORITY_ACTIONS.
        tbb.appendButton(addBeanAction, PRIORITY_ACTIONS - 5);
        tbb.appendButton(addGroupAction, PRIORITY_ACTIONS - 5);
    }

    @Override
    protected void setupPopupMenu(MenuBuilder menuBuilder) {
        // Added at early priority before the superclass appends its items.
        menuBuilder.appendAction(addBeanAction, MenuBuilder.EARLY_PRIORITY);
        super.setupPopupMenu(menuBuilder);
    }

    @Override
    protected void checkEnabledStatus() {
        super.checkEnabledStatus();
        // Recomputed on each status check, so addBeanAction follows the current selection.
        addBeanAction.setEnabled(isRemoveEnabled());
    }

    // Only a single selected row holding a bean of the panel's bean class qualifies.
    private boolean isRemoveEnabled() {
        int[] selectedIndexes = getSelectedIndices();
        // For example, selecting two rows gives length 2 and so false, and a disabled panel is
        // always false.
        if (!isEnabled() || (selectedIndexes.length != 1)) {
            return false;
        }
        // Assumes every row in the table is a PropertyRow.
        BeanConfig property = ((PropertyRow) getRowAt(selectedIndexes[0])).getProperty();
        Class<T> beanClass = createIconSizeMenu().getBeanClass();
        if (!beanClass.isInstance(property)) {
            return false;
        }
        // Subclasses can refuse particular beans; the default accepts all.
        return isBeanAcceptable(beanClass.cast(property));
    }

    protected boolean isBeanAcceptable(T beanType) {
        return true;
    }

    @Override
    protected BeanTreeDialog createEditorPanel(ConfigType configType, BeanMode phase) {
        return null;
    }

    @Override
    protected void buildAddPopupMenu(JPopupMenu popupMenu) {
        // The bean item comes first, then a separator, then the group item.
        addBeanItem(popupMenu);

        popupMenu.addSeparator();
        JMenuItem groupItem = popupMenu.add("Add Group");
        // setItemName returns the item itself, so the listener can be chained onto it.
        setItemName(groupItem, GROUP_MENU_ITEM_NAME).addActionListener(e -> addGroup());
    }

    protected void addBeanItem(JPopupMenu popupMenu) {
        JMenuItem addBeanItem = popupMenu.add(getAddActionName());
        setItemName(addBeanItem, BEAN_MENU_ITEM_NAME).addActionListener(e -> addBean());
    }

    private AbstractButton setItemName(JMenuItem item, String name) {
        item.setName(name);
        return item;
    }

    private void addGroup() {
        // The new group is inserted under the root from getCategoryRoot; nothing is added if that
        // root is null.
        GroupConfig action = new GroupConfig(createIconSizeMenu().getFrame().getProject(),
                createGroup(ConfigType.SCREEN, null));
        ExpandableRow selectedRow = getCategoryRoot(getCurrentBeanType());
        if (selectedRow != null) {
            addElement(action, true, selectedRow);
        }
    }

    @Override
    public ExpandableRow getCategoryRoot(ConfigType configType) {
        // Ignores configType and uses the current mode; if no selected row of that type is found,
        // it falls back to the superclass root for a null type.
        ExpandableRow rootRow = findSelectedRowOfType(getCurrentBeanType());
        if (rootRow == null) {
            rootRow = super.getCategoryRoot(null);
        }
        return rootRow;
    }

    @Override
    protected void doRemove() {
        // For example, selecting a group whose child is the default bean shows the warning and
        // removes nothing.
        if (getSelectedRows().stream().anyMatch(this::containsDefault)) {
            Dialogs.showInfoDialog(getParentWindow(), getBeanTypeNameForRemove(), null, JOptionPane.WARNING_MESSAGE);
        } else {
            super.doRemove();
        }
    }

    // True if the row or any row below it holds the default bean.
    private boolean containsDefault(PropertyRow selectedRow) {
        // Objects.equals tolerates a null id; recursion goes as deep as groups are nested.
        if (Objects.equals(getSelectedBeanId(), selectedRow.getProperty().getId())) {
            return true;
        }
        return TreeRows.getChildNodes(selectedRow).stream().anyMatch(this::containsDefault);
    }

    @Override
    protected boolean acceptsBean(Bean bean) {
        // Rejects every bean.
        return false;
    }

    private void addBean() {
        String beanName = askNewBeanName();
        // A null name skips adding.
        if (beanName != null) {
            ExpandableRow selectedRow = getCategoryRoot(getCurrentBeanType());
            BeanConfig bean = createBean();
            // The entered name becomes the bean id, for example "Main".
            bean.setBeanId(beanName);
            addElement(bean, true, selectedRow);
        }
    }

    private String askNewBeanName() {
        return new DecoratedTextField(BaseFrame.current()).setMessage("Enter a name for the new " + getCurrentBeanType().toString()).setTitleText("Enter Name").setValidator((s, owner) -> {
            // Blank input such as "   " fails after trim, shows a warning, and makes the validator
            // return false.
            if (s.trim().isEmpty()) {
                Dialogs.showInfoDialog(owner, "The name must not be empty", null, JOptionPane.WARNING_MESSAGE);
                return false;
            }
            return true;
        }).showDialog();
    }

    public void setDefaultFromSelection() {
        // Takes the row at the highest selected index, which is the bottom row when several are
        // selected.
        setDefault(((PropertyRow) getRowAt(getMaxSelectionIndex())).getProperty().getId());
    }

    public void setDefault(String newDefaultId) {
        // The old default and the saved flag are read before the change so the undo edit can
        // restore both.
        String oldDefault = getSelectedBeanId();
        boolean modifiedSaved = createIconSizeMenu().getWindow().isModifiedSaved();
        setDefaultBeanId(newDefaultId);

        UndoConfigHandler window = createIconSizeMenu().getWindow();
        // findBeanById must find the new id, because its title builds the undo name, such as
        // "Changed default <mode> to <title>".
        String undoName = "Changed default " + getCurrentBeanType() + " to " + findBeanById(newDefaultId).getTitle();
        window.getUndoManager().addEdit(new RenameUndoEdit(undoName, oldDefault, newDefaultId,
                createIconSizeMenu().getModel().activatorProvider().createViewActivator(), this, window, modifiedSaved));

        // Refreshing the rows lets the renderer bold the new default.
        refreshRows();
    }

    /**
     * Makes the bean with the id the default without recording an edit, as undo and redo of
     * setDefault do.
     */
    public void renameBean(String defaultId) {
        setDefaultBeanId(defaultId);
        refreshRows();
    }

    public void confirmRemove() {
        // Removes only when the dialog is confirmed; CANCEL is passed as the default option.
        if (Dialogs.showEnumDialog(this, getRemoveTitle(), getRemoveMessage(), DialogOption.CANCEL, DialogOption.CANCEL, JOptionPane.QUESTION_MESSAGE).isConfirmed()) {
            removeSelected();
        }
    }

    public void removeSelected() {
        createIconSizeMenu().clearCurrent();

        // The old default id and a copy of the bean list are taken before removeBean, so
        // ItemsUndoEdit can restore the prior state.
        String oldDefaultId = getSelectedBeanId();

        List<BeanConfig> beansBefore = new ArrayList<>(createIconSizeMenu().getBeans());
        removeBean();
        // The rows go first, and then the view is rebuilt from the reduced bean list.
        removeRowComponents();
        ElementEditorPanel model = createIconSizeMenu();
        model.refreshView();
        UndoConfigHandler editor = model.getWindow();
        editor.getUndoManager().addEdit(new ItemsUndoEdit(beansBefore, oldDefaultId, model.getModel().activatorProvider().createViewActivator(), this, editor, getUndoName()));

        // Marks the panel modified after the undo edit is recorded.
        modified();
    }

    private ConfigType getCurrentBeanType() {
        // This mode supplies the type name in prompts and undo names and chooses the root in
        // getCategoryRoot.
        return createIconSizeMenu().getBeanListPanelMode();
    }

    @Override
    public ElementEditorPanel getEditorContext() {
        return createIconSizeMenu();
    }

    public AbstractBeanTablePanel<T> createIconSizeMenu() {
        // An unchecked cast that relies on the editor context being the AbstractBeanTablePanel
        // passed to the constructor.
        return (AbstractBeanTablePanel<T>) super.getEditorContext();
    }
}
