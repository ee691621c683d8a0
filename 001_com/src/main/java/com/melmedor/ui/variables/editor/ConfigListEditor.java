/*
 * List selector whose add and edit actions go through one cached EntryTypeDialog. doAdd shows the
 * dialog for a new config, converts it with toElement, appends it and selects it. doEdit loads the
 * selected config into the dialog, which edits that object in place, and reacts only when its name
 * has changed.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.gui.selector2.ListSelector;
import com.melmedor.config.RootedConfig;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public abstract class ConfigListEditor<E extends RootedConfig> extends ListSelector<E> {
    private EntryTypeDialog editorDialog;

    protected ConfigListEditor(Component owner) {
        super(owner);
    }

    protected abstract EntryTypeDialog createDialog();

    /**
     * The cached dialog is disposed and rebuilt when its parent window differs from this list's
     * current window ancestor.
     */
    protected EntryTypeDialog getDialog() {
        Window windowAncestor = SwingUtilities.getWindowAncestor(this);
        if (editorDialog != null && editorDialog.getParentWindow() != windowAncestor) {
            editorDialog.dispose();
            editorDialog = null;
        }
        if (editorDialog == null) {
            editorDialog = createDialog();
        }
        return editorDialog;
    }

    @Override
    public void doAdd() {
        RootedConfig config = getDialog().showDialog();
        // A null result means the dialog was cancelled; canAdd lets subclasses refuse a config.
        if (config != null && canAdd(config)) {
            addConfig(config);
            selectLast();
            modified();
        }
    }

    protected void addConfig(@NotNull RootedConfig config) {
        addElement(toElement(config));
    }

    protected abstract E toElement(RootedConfig config);

    protected boolean canAdd(RootedConfig config) {
        return true;
    }

    @Override
    protected boolean isEditSupported() {
        return true;
    }

    @Override
    protected void doEdit() {
        RootedConfig oldConfig = (RootedConfig) getSingleSelectedElement();
        if (oldConfig == null) return;

        // The name is captured first because loadConfig writes the edits straight into the same
        // object.
        String oldName = oldConfig.getName();

        getDialog().loadConfig(oldConfig);
        if (!oldName.equals(oldConfig.getName())) {
            onElementRenamed((E) oldConfig, oldName);
            modified();
            repaint();
        }
    }

    protected void onElementRenamed(@NotNull E newConfig, @NotNull String oldName) {
    }
}
