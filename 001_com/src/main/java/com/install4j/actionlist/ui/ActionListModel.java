/*
 * Tree-table editor behind the dialog's action list. It holds the top-level actions as
 * BeanConfigs, whose groups carry their own children, turns them into rows for display and turns
 * edited rows back into configs. It also keeps a dirty flag that its owner reads. Context names,
 * script parameters, the selected group and the selected elements all come from the owning
 * ActionListDialog. Every element is edited on one lazily built ActionListFilter card, and the
 * table is an ActionListTable.
 */
package com.install4j.actionlist.ui;

import com.welneria.internal.gui.lazy.LazyHolder;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.ui.MainFrame;
import com.install4j.propertyeditor.ActionListContext;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.FlaggedBaseBean;
import com.install4j.beans.propertypanel.GroupStyleOptions;
import com.install4j.beans.propertypanel.GroupStyleOptionsBase;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;
import com.install4j.editor.application.ScreenTreeBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionListModel extends FlaggedBaseBean {
    private List<BeanConfig> actions;
    /**
     * Set by modified() and cleared only by clearModified().
     */
    private boolean dirty;
    private ActionListDialog owner;
    private LazyHolder<ActionListFilter> editorRef;

    public ActionListModel(MainFrame frame, ActionListDialog owner) {
        // Set before the page is built: built with a frame, it loads its rows at once.
        actions = new ArrayList<>();
        super(frame);
        this.owner = owner;
    }

    public ActionListContext getEditorContext() {
        return owner.getEditorContext();
    }

    @Override
    public String getConceptId() {
        return "install4j.beans.screensAndActions";
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void addToView() {
    }

    @Override
    protected BeanTreeTableSelector createModel() {
        return new ActionListTable(this);
    }

    @Override
    protected String getPanelTitle() {
        return "Please select an action";
    }

    protected boolean allowsEditing() {
        return false;
    }

    @Override
    public String getSelectedId() {
        BeanScreenConfig beanScreenConfig = owner.getSelectedGroup();
        if (beanScreenConfig != null) {
            return beanScreenConfig.getId();
        }
        return null;
    }

    @Override
    public boolean allBindingsValid() {
        // Validates the actions first; a failure short-circuits, and the base bindings are not
        // checked.
        return validateAll(actions) && super.allBindingsValid();
    }

    @Override
    public List<PropertyRow> getRows() {
        List<PropertyRow> rows = new ArrayList<>();
        for (BeanConfig action : actions) {
            // Each top-level action becomes a row with a null parent.
            rows.add(ScreenTreeBuilder.attachNode(null, action));
        }
        return rows;
    }

    @Override
    public void applyRows(List<PropertyRow> rows) {
        // Replaces the held list with a new one rather than changing the old list in place.
        actions = toActions(rows);
    }

    /**
     * Recurses through groups: the child rows of an ActionItem row are converted and set as that
     * item's configs before the item is added, and any other config type throws. Example: rows [A,
     * G{B, C}] give [A, G], with G holding [B, C].
     */
    private List<BeanConfig> toActions(List<PropertyRow> rows) {
        List<BeanConfig> result = new ArrayList<>();
        for (PropertyRow row : rows) {
            BeanConfig config = row.getProperty();
            if (config instanceof ActionConfig) {
                result.add(config);
            } else if (config instanceof ActionItem) {
                ((ActionItem)config).setBeanConfigs(toActions(TreeRows.getChildNodes(row)));
                result.add(config);
            } else {
                throw new IllegalStateException(config.toString());
            }
        }
        return result;
    }

    @Override
    protected BeanPanel createEditor(BeanConfig element) {
        // Returns the same card for every element; the element argument is not used.
        return getCardManager().getCard(editorRef);
    }

    public GroupStyleOptions getActionTableModel() {
        return (GroupStyleOptions) super.getGroupEditor();
    }

    @Override
    protected void createCards() {
        super.createCards();
        // editorRef stays null until this method runs, and createEditor depends on it.
        editorRef = getCardManager().addCard(() -> new ActionListFilter(ActionListModel.this));
    }

    @Override
    public List<BeanConfig> getSelectedElements() {
        return owner.getTarget().getSelectedElements();
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Groups are always shown expanded after a refresh.
        getModel().getTable().expandAll();
    }

    @Override
    public void modified() {
        dirty = true;
    }

    public void clearModified() {
        dirty = false;
    }

    public boolean isModified() {
        return dirty;
    }

    public void setActionList(List<BeanConfig> actions) {
        this.actions = actions;
        // A null list also empties the table and removes its row components.
        if (actions == null) {
            BeanTreeTableSelector treeTableSelector = getModel();
            treeTableSelector.setElements(Collections.emptyList());
            treeTableSelector.removeRowComponents();
        }
    }

    @Override
    protected List<String> getContextNames() {
        return getEditorContext().getNames();
    }

    @Override
    public List<ScriptParameter> getScriptParameters() {
        return getEditorContext().getParameters();
    }

    @Override
    protected void onEnabledChanged(boolean b) {
    }

    @Override
    public GroupStyleOptionsBase getGroupEditor() {
        return getActionTableModel();
    }
}
