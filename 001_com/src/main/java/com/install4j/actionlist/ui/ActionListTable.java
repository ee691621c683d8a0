/*
 * Table panel of the action-list dialog, limited to actions and action groups. It offers add,
 * add-group and search menu entries, takes its phase from the screens-and-actions module, and
 * limits addable action classes to the types of the dialog's ActionListContext. New actions are
 * created enabled and, when their bean descriptor carries an actionListInitializer, are
 * initialised with the context names. Transfers go through a ContinueOnErrorTable handler.
 */
package com.install4j.actionlist.ui;

import com.welneria.internal.util.ObjectCopier;
import com.melmedor.undo.ActivatorProvider;
import com.melmedor.undo.ViewItemAction;
import com.install4j.api.actions.Action;
import com.install4j.api.beaninfo.ActionListInitializer;
import com.install4j.api.beans.Bean;
import com.install4j.config.GlobalSettings;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.settings.IconSettings;
import com.install4j.actionbeans.ActionPrerequisiteChecker;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.ElementTransferHandler;
import com.install4j.beans.propertypanel.ExpandableRowHolder;
import com.install4j.editor.application.LinkActionsPanel;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.jidesoft.grid.ExpandableRow;

import javax.swing.JPopupMenu;

public class ActionListTable extends LinkActionsPanel {
    public ActionListTable(ActionListModel treeModel) {
        super(treeModel);
    }

    public ActionListModel getListModel() {
        // The constructor receives the model as the editor context, hence the cast.
        return (ActionListModel) super.getEditorContext();
    }

    @Override
    protected void buildAddPopupMenu(JPopupMenu popupMenu) {
        popupMenu.add(createAddMenuItem(ConfigType.ACTION));
        popupMenu.add(createAddActionGroupItem());
        popupMenu.add(createSearchMenuItem(ConfigType.ACTION));
    }

    @Override
    protected boolean isTypeSupported(ConfigType configType) {
        return switch (configType) {
            case ACTION, GROUP -> true;
            default -> false;
        };
    }

    @Override
    protected ExpandableRow getDefaultActionRow(boolean deleteOnly) {
        // Uses a row of type ACTION when one is found and the table root otherwise; deleteOnly is
        // ignored.
        ExpandableRow row = findRowOfType(ConfigType.ACTION);
        return row != null ? row : (ExpandableRow) getTableModel().getRoot();
    }

    @Override
    protected boolean canAddElement(BeanConfig element, ExpandableRow expandableRow) {
        return true;
    }

    /**
     * Every row reports the same phase, the one selected in the module.
     */
    @Override
    public BeanMode getActionPhase(ExpandableRow expandableRow) {
        return getDefaultPhase();
    }

    @Override
    protected BeanMode getDefaultPhase() {
        return getMainFrame().getModule(ScreensAndActionsStep.class).getSelectedPhase();
    }

    @Override
    protected ActionPrerequisiteChecker createPrerequisiteChecker() {
        return new ActionPrerequisiteChecker(this) {
            @Override
            protected boolean checkPrerequisites(ActionConfig actionNode, ExpandableRowHolder exRow) {
                // Prerequisite checks are skipped, so every action is accepted.
                return true;
            }

            @Override
            protected ActionConfig createActionNode(Bean action) {
                ActionConfig actionNode = super.createActionNode(action);
                actionNode.setEnabled(true);
                // The initializer is read from a bean descriptor attribute and, when present,
                // receives the new action and the context names.
                ActionListInitializer actionListInitializer = ObjectCopier.getDescriptorValue(actionNode.getBeanInfo().getBeanDescriptor(), "actionListInitializer", null, ActionListInitializer.class);
                if (actionListInitializer != null) {
                    actionListInitializer.initializeAction((Action) action, ActionListTable.this.getListModel().getEditorContext().getNames());
                }
                return actionNode;
            }

            @Override
            protected BeanConfig createConfig(Bean element) {
                // Every created config goes through createActionNode, so the enabling and
                // initializer steps apply to all of them.
                return createActionNode(element);
            }
        };
    }

    @Override
    protected IconSettings getIconSettings() {
        return GlobalSettings.getInstance().getActionList();
    }

    @Override
    protected boolean isReorderSupported() {
        return true;
    }

    @Override
    protected ElementTransferHandler createActionSet() {
        return new ContinueOnErrorTable(this);
    }

    @Override
    protected Class[] getSupportedClasses(ConfigType configType) {
        return switch (configType) {
            // Action classes come from the context's types; other config types keep the base set.
            case ACTION -> getListModel().getEditorContext().getTypes();
            default -> super.getSupportedClasses(configType);
        };
    }

    @Override
    public ActivatorProvider activatorProvider() {
        return ViewItemAction.noop();
    }

    @Override
    public ElementEditorPanel getEditorContext() {
        return getListModel();
    }
}
