/*
 * Provides the action set for ScriptEditor, with variable insertion, component id insertion, code
 * gallery insertion and a rescan action. The static block registers three key bindings with
 * InputHandler. Each factory casts editor.getActions() to this class and returns one of its
 * actions, which works because ScriptEditor.createActions returns createCompletionHandler, whose
 * declared type is ScriptEditorActions. Each action is created once per editor in the constructor.
 * The same action objects are shared by the toolbar, the UI components and the edit menu.
 */
package com.install4j.ui.code.script;

import com.welneria.codeeditor.actions.KeymapManager;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.welneria.codeeditor.editor.actions.EditorActionFactory;
import com.welneria.codeeditor.script.EditorActions;
import com.welneria.codeeditor.editor.actions.RedoAction;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.install4j.b.d.e.h.c.gallery.InsertFromGalleryAction;
import com.install4j.b.d.e.h.c.gallery.InsertIdAction;
import com.install4j.editor.variable.VariableMenuHolder;
import com.install4j.editor.variable.VariableMenuSupport;
import com.install4j.editor.variable.action.VariableMenu;
import com.install4j.editor.variables.VariableDialogFactory;
import com.jidesoft.editor.action.InputHandler;

import javax.swing.Action;

public class ScriptEditorActions extends EditorActions implements VariableMenuHolder {
    private VariableMenuSupport componentInserter;
    private InsertIdAction idInserter;
    private InsertFromGalleryAction galleryInserter;
    private RedoAction rescanCustomCodeAction;

    static {
        // Runs once when the class loads, so the bindings exist before any editor looks up its
        // keys.
        registerScriptEditorAction("Insert ID Of Configuration Component", ScriptEditorActions::getIdInserter);
        registerScriptEditorAction("Insert From Code Gallery", ScriptEditorActions::getGalleryInserter);
        registerScriptEditorAction(KeymapManager.RESCAN_CUSTOM_CODE_ACTION, ScriptEditorActions::getRescanCustomCodeAction);
    }

    /**
     * Protected, so subclasses can register more bindings in the same way. The supplier receives
     * the editor's own actions object.
     */
    protected static void registerScriptEditorAction(String key, BaseEditorActions.ActionSupplier<ScriptEditorActions> action) {
        InputHandler.addAction(key, new EditorActionFactory<ScriptEditor>(ScriptEditor.class) {
            @Override
            protected Action createAction(ScriptEditor editor) {
                return action.supply((ScriptEditorActions) editor.getActions());
            }
        });
    }

    public ScriptEditorActions(ScriptEditor component, VariableDialogFactory context) {
        super(component);
        // Only the types in VariableMenu.SUPPORTED_VARIABLE_TYPES are offered. The same support
        // object supplies both the toolbar button and the edit menu entries.
        this.componentInserter = new VariableMenuSupport(component, context, VariableMenu.SUPPORTED_VARIABLE_TYPES, false, false, false);
        this.idInserter = new InsertIdAction(component);
        galleryInserter = new InsertFromGalleryAction(component);
        // A RedoAction instance serves as the action bound to
        // KeymapManager.RESCAN_CUSTOM_CODE_ACTION.
        rescanCustomCodeAction = new RedoAction(component);
    }

    @Override
    public VariableMenuSupport getMenuSupport() {
        return componentInserter;
    }

    public InsertIdAction getIdInserter() {
        return idInserter;
    }

    public InsertFromGalleryAction getGalleryInserter() {
        return galleryInserter;
    }

    public RedoAction getRescanCustomCodeAction() {
        return rescanCustomCodeAction;
    }

    @Override
    public void addToolbarItems(MenuBuilder menu) {
        // The toolbar gets the variable button and the id inserter, but not the gallery inserter or
        // the rescan action.
        super.addToolbarItems(menu);
        componentInserter.addVariableButton(menu);
        menu.appendAction(idInserter, MenuBuilder.MIDDLE_PRIORITY);
    }

    @Override
    public void addUiComponents(MenuBuilder menu) {
        super.addUiComponents(menu);
        menu.appendAction(galleryInserter, MenuBuilder.MIDDLE_PRIORITY);
        // The rescan action is added only here, not to the toolbar or the edit menu.
        menu.appendAction(rescanCustomCodeAction, MenuBuilder.MIDDLE_PRIORITY);
    }

    @Override
    public void addEditMenuItems(MenuBuilder menu) {
        super.addEditMenuItems(menu);
        // The edit menu repeats the variable, id and gallery entries, but not the rescan action.
        componentInserter.addVariableMenu(menu);
        menu.appendAction(idInserter, MenuBuilder.MIDDLE_PRIORITY);
        menu.appendAction(galleryInserter, MenuBuilder.MIDDLE_PRIORITY);
    }
}
