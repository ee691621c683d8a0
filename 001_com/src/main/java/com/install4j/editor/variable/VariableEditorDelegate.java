/*
 * Supplies the code editor's actions and puts one variable insertion menu both in the edit menu
 * and on the toolbar, after the base items. A single VariableMenuSupport built in the constructor
 * backs both places, and getMenuSupport exposes it so that actions registered by name can reach
 * this editor's variable menu.
 */
package com.install4j.editor.variable;

import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.install4j.config.variables.VariableScope;
import com.install4j.editor.variables.VariableDialogFactory;

import java.util.Set;

public class VariableEditorDelegate extends BaseEditorActions implements VariableMenuHolder {
    private VariableMenuSupport menuSupport;

    public VariableEditorDelegate(AbstractCodeEditor abstractCodeEditor, VariableDialogFactory config, Set<VariableScope> supportedVariableTypes) {
        super(abstractCodeEditor);
        // The three false flags leave out the file and directory path actions but keep the
        // text-file action.
        menuSupport = new VariableMenuSupport(abstractCodeEditor, config, supportedVariableTypes, false, false, false);
    }

    @Override
    public VariableMenuSupport getMenuSupport() {
        return menuSupport;
    }

    @Override
    public void addEditMenuItems(MenuBuilder menuBuilder) {
        super.addEditMenuItems(menuBuilder);
        menuSupport.addVariableMenu(menuBuilder);
    }

    @Override
    public void addToolbarItems(MenuBuilder menuBuilder) {
        super.addToolbarItems(menuBuilder);
        menuSupport.addVariableButton(menuBuilder);
    }
}
