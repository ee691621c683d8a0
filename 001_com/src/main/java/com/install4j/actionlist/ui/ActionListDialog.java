/*
 * Modal editor for an ActionList property value. setValue looks up the list's id among the child
 * beans of the current editor bean, hands that container's actions to an ActionListModel and keeps
 * copies of them. doOk writes the edited actions and the break-on-error flag back, creating or
 * removing the container as needed, while doCancel puts the copies back. The model's dirty flag
 * decides whether the target is marked modified and whether cancelling asks for confirmation.
 * editorContext stays null until setProperty runs, and the model reads names and parameters
 * through it.
 */
package com.install4j.actionlist.ui;

import com.welneria.internal.gui.KeyMappings;
import com.melmedor.undo.UndoSupport;
import com.install4j.Dialogs;
import com.install4j.api.beans.ActionList;
import com.install4j.config.beans.ActionItemContainer;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.propertyeditor.AbstractPropertyEditDialog;
import com.install4j.propertyeditor.ActionListContext;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.gui.configtree.TreeItem;
import com.jidesoft.grid.Property;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ActionListDialog extends AbstractPropertyEditDialog {
    /**
     * Holds the action rows, the undo support and the dirty flag; it is created in setupControls
     * and is null before that.
     */
    private ActionListModel listEditor;
    /**
     * Container behind the edited ActionList; null when the value is null, when its id matches no
     * container, or until doOk adds one.
     */
    private ActionItemContainer selectedList;
    private BeanScreenConfig selectedGroup;
    private ActionListContext editorContext;
    /**
     * Copies of the container's actions taken in setValue and restored by doCancel; null when no
     * container was found.
     */
    private List<BeanConfig> originalActions;
    private JCheckBox breakOnErrorBox;

    public ActionListDialog(ElementEditorPanel editorPanel) {
        super(editorPanel.getOwnerWindow(), editorPanel);
    }

    public ActionListContext getEditorContext() {
        return editorContext;
    }

    @Override
    protected String getDialogKey() {
        return "actionList";
    }

    @Override
    protected String getTitleText() {
        return "Edit Actions";
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        // The model gets this dialog as owner and calls back into it for the editor context, the
        // selected group and the target.
        listEditor = new ActionListModel(getFrame(), this);
        breakOnErrorBox = new JCheckBox("Break if an error occurs");
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // Toggling the checkbox only flags the model dirty; the flag itself reaches the ActionList
        // in doOk.
        breakOnErrorBox.addActionListener(a -> {
            listEditor.modified();
        });
        listEditor.getUndoManager().bindDialog(this);
    }

    @Override
    protected JComponent createCenterPanel() {
        // There is one growing column: the label, the undo and redo buttons, the checkbox and the
        // KeyMappings component share the first row through split, and the list editor fills a new
        // row below them.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]"));
        panel.add(new JLabel("Actions:"), "gapleft 8, aligny bottom, split");
        UndoSupport undoManager = listEditor.getUndoManager();
        panel.add(undoManager.getUndoAction().createSplitButton(false), "gapleft push");
        panel.add(undoManager.getRedoAction().createSplitButton(false));
        panel.add(breakOnErrorBox);
        panel.add(new KeyMappings("If selected, the execution will be terminated when an action fails.<br/>" +
                "Otherwise, all actions will be executed, regardless of errors.<br/>" +
                "<br/>" +
                "Use action groups to change the configured behavior for a particular set of actions.", new JComponent[]{breakOnErrorBox}), "gapright 8");
        panel.add(listEditor, "newline 0, grow, push");
        return panel;
    }

    @Override
    protected int getFrameWidth() {
        return 1000;
    }

    @Override
    protected int getFrameHeight() {
        return 800;
    }

    public BeanScreenConfig getSelectedGroup() {
        return selectedGroup;
    }

    @Override
    public void setProperty(Property property) {
        super.setProperty(property);
        // The cast requires the property's editor context to be an ActionListContext, which the
        // model reads for names, parameters and types.
        editorContext = (ActionListContext) property.getEditorContext();
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);

        // The list stays empty when no container matches, so the model never receives null from
        // this method.
        List<BeanConfig> actions = new ArrayList<>();
        selectedList = null;
        originalActions = null;
        ActionList actionList = (ActionList) value;
        if (actionList != null) {
            selectedList = getTarget().getCurrentEditor().getBean().getChildBeans().findContainer(actionList.getId());
            if (selectedList != null) {
                // The model gets the container's own list, and its beans are the ones that are
                // edited, so copies are kept for cancelling.
                actions = selectedList.getBeanConfigs();
                originalActions = copyActions(actions);
            }
            breakOnErrorBox.setSelected(actionList.isBreakOnError());
        } else {
            // With no value, the checkbox shows the default reported by a fresh ActionList.
            breakOnErrorBox.setSelected(new ActionList().isBreakOnError());
        }
        listEditor.setActionList(actions);
        listEditor.refreshView();
        // Loading a value is not an edit, so the dirty flag is reset after the rows are set.
        listEditor.clearModified();

        // Kept for the model's getSelectedId, taken from the current selection of the
        // screens-and-actions module.
        selectedGroup = getFrame().getModule(ScreensAndActionsStep.class).getSelectedScreen();
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // Refreshes undo and redo enablement before the dialog appears.
            listEditor.getUndoManager().updateEnabled();
        }
        super.setVisible(b);
    }

    public void setActions(List<TreeItem> actions) {
        listEditor.getModel().accept(actions);
    }

    @Override
    protected void doOk() {
        // Commits pending edits into the rows before validation; an invalid binding returns early,
        // keeps the dialog open and writes nothing.
        listEditor.commitAndRefresh();
        if (!listEditor.allBindingsValid()) {
            return;
        }

        List<BeanConfig> actions = listEditor.getConfigs();
        // A non-empty result needs a container: if setValue found none, one is added and a new
        // ActionList carrying its id becomes the edited value.
        if (!actions.isEmpty()) {
            ActionList actionList = (ActionList) getEditedValue();
            if (selectedList == null) {
                selectedList = getTarget().getCurrentEditor().getBean().getChildBeans().addActionList();
                actionList = new ActionList();
                actionList.setId(selectedList.getId());
                super.setValue(actionList);
            }
            selectedList.setBeanConfigs(actions);
            actionList.setBreakOnError(breakOnErrorBox.isSelected());
        } else {
            // An empty result removes the container, if there is one, and sets the value to null,
            // so the break-on-error choice is not stored.
            if (selectedList != null) {
                getTarget().getCurrentEditor().getBean().getChildBeans().removeActionList(selectedList);
            }
            super.setValue((Object) null);
        }
        // Only real edits, checkbox toggles included, mark the target modified.
        if (listEditor.isModified()) {
            getTarget().modified();
        }
        super.doOk();
    }

    @Override
    protected void doCancel() {
        if (listEditor.isModified()) {
            // Declining the discard prompt leaves the dialog open with the edits in place.
            if (!Dialogs.confirmDiscard()) {
                return;
            }
        }
        // Puts the copies back into the container, undoing changes made to its beans during the
        // session.
        if (originalActions != null) {
            selectedList.setBeanConfigs(originalActions);
        }
        super.doCancel();
    }

    private List<BeanConfig> copyActions(List<BeanConfig> actions) {
        List<BeanConfig> result = new ArrayList<>();
        for (BeanConfig action : actions) {
            result.add(action.copy());
        }
        return result;
    }
}
