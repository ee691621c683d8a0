/*
 * Undoable replacement of a component holder's whole list of form component configurations. Undo
 * installs the list from before the edit, redo the list from after it, and the panel is refreshed
 * each time so it shows the current list.
 */
package com.install4j.undo;

import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.formcomponents.FormComponentsPanel;

import java.util.List;

import javax.swing.JButton;

public class FormComponentsChange extends UndoableComponentEdit {
    private final ComponentHolder target;
    private final List<BeanConfig> oldConfigs;
    private final List<BeanConfig> newConfigs;
    private FormComponentsPanel panel;

    public FormComponentsChange(ComponentHolder target,
                                List<BeanConfig> oldConfigs,
                                List<BeanConfig> newConfigs,
                                FormComponentsPanel panel,
                                JButton undoButton,
                                ViewItemAction viewAction,
                                String name,
                                UndoConfigHandler undoConfig
    ) {
        super(name, viewAction, undoButton, undoConfig);
        this.target = target;
        this.oldConfigs = oldConfigs;
        this.newConfigs = newConfigs;
        this.panel = panel;
    }

    @Override
    protected void undoChange() {
        applyConfigs(oldConfigs);
    }

    @Override
    protected void redoChange() {
        applyConfigs(newConfigs);
    }

    /**
     * The parameter receives either the old or the new list, depending on the direction.
     */
    private void applyConfigs(List<BeanConfig> oldConfigs) {
        target.setFormComponentConfigs(oldConfigs);
        // The refresh comes after the configs are set, so the panel rebuilds from the list that
        // was just installed.
        panel.refresh();
    }
}
