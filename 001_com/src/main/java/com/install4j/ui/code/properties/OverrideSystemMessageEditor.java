/*
 * Extends the variable editing actions of a PropertiesCodeEditor with one action that overrides a
 * system message, and adds it to both the toolbar and the edit menu. The static block registers a
 * factory with InputHandler under the key "Override System Message". That factory takes the
 * editor's actions object, casts it to this class and returns its override action, so each editor
 * uses its own action instance.
 */
package com.install4j.ui.code.properties;

import com.welneria.codeeditor.editor.BaseEditorActions;
import com.welneria.codeeditor.editor.actions.EditorActionFactory;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.code.properties.actions.OverrideSystemMessageAction;
import com.install4j.editor.variable.VariableEditorDelegate;
import com.install4j.editor.variables.VariableDialogFactory;
import com.jidesoft.editor.action.InputHandler;

import java.util.Set;

import javax.swing.Action;

public final class OverrideSystemMessageEditor extends VariableEditorDelegate {
    private OverrideSystemMessageAction overrideAction;

    static {
        // Runs once when the class is loaded, and the key matches
        // OverrideSystemMessageAction.getActionKey.
        registerOverrideAction("Override System Message", OverrideSystemMessageEditor::getOverrideAction);
    }

    private static void registerOverrideAction(String key, BaseEditorActions.ActionSupplier<OverrideSystemMessageEditor> action) {
        InputHandler.addAction(key, new EditorActionFactory<PropertiesCodeEditor>(PropertiesCodeEditor.class) {
            @Override
            protected Action createAction(PropertiesCodeEditor editor) {
                // The cast works only because PropertiesCodeEditor.createActions returns an
                // OverrideSystemMessageEditor.
                return action.supply((OverrideSystemMessageEditor) editor.getActions());
            }
        });
    }

    public OverrideSystemMessageEditor(PropertiesCodeEditor editor, VariableDialogFactory context, Set<VariableScope> variables) {
        super(editor, context, variables);
        // One instance per editor is shared by the toolbar, the edit menu and the key binding.
        overrideAction = new OverrideSystemMessageAction(editor);
    }

    public OverrideSystemMessageAction getOverrideAction() {
        return overrideAction;
    }

    @Override
    public void addToolbarItems(MenuBuilder menu) {
        super.addToolbarItems(menu);
        menu.appendAction(overrideAction, MenuBuilder.MIDDLE_PRIORITY);
    }

    @Override
    public void addEditMenuItems(MenuBuilder menu) {
        super.addEditMenuItems(menu);
        menu.appendAction(overrideAction, MenuBuilder.MIDDLE_PRIORITY);
    }
}
