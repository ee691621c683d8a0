/*
 * Owns one VariableMenu and places it in menus and tool bars at middle or early priority, with a
 * spacer before each placement. Its static initializer registers action factories under names.
 * Given an editor, each factory reaches that editor's VariableMenu through VariableMenuHolder and
 * returns one of its actions, so every editor gets its own actions instead of sharing them.
 */
package com.install4j.editor.variable;

import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.codeeditor.editor.actions.EditorActionFactory;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.install4j.config.variables.VariableScope;
import com.install4j.editor.variables.VariableDialogFactory;
import com.install4j.editor.variable.action.VariableMenu;
import com.jidesoft.editor.action.InputHandler;

import java.util.Set;

import javax.swing.Action;

public class VariableMenuSupport {
    private VariableMenu variableMenu;

    public VariableMenuSupport(EditorComponent editor, VariableDialogFactory config, Set<VariableScope> supportedVariableTypes, boolean withFilePath, boolean withDirectoryPath, boolean withoutTextFile) {
        variableMenu = new VariableMenu(editor, config, supportedVariableTypes, withFilePath, withDirectoryPath, withoutTextFile);
    }

    public VariableMenu getVariableMenu() {
        return variableMenu;
    }

    /**
     * Each call builds a fresh JMenu from the same action objects, so a menu added here and one
     * added by addVariableButton stay in step.
     */
    public void addVariableMenu(MenuBuilder menuBuilder) {
        menuBuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendItem(variableMenu.createMenu(), MenuBuilder.MIDDLE_PRIORITY);
    }

    public void addVariableButton(MenuBuilder menuBuilder) {
        menuBuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
        menuBuilder.appendItem(variableMenu.createMenu(), MenuBuilder.MIDDLE_PRIORITY);
    }

    public void addVariableMenuItem(ToolBarBuilder builder) {
        builder.appendSpacer(ToolBarBuilder.EARLY_PRIORITY);
        // The VariableMenu itself becomes the toggle button's action, using the menu it set on
        // itself in its constructor.
        builder.appendToggleButton(variableMenu, ToolBarBuilder.EARLY_PRIORITY);
    }

    // Registers the insert actions by name so that the input handler can resolve them for any code editor
    static {
        // Each key equals the getActionKey of the matching action, for example a scope's display
        // name for VariableAction. A supplier returns null when the editor's menu lacks that
        // action, such as the file path action in an editor built without it.
        for (VariableScope type : VariableMenu.SUPPORTED_VARIABLE_TYPES) {
            registerAction(type.getDisplayName(), menu -> menu.getActionsByType().get(type));
        }
        registerAction("Insert Contents Of Text File", VariableMenu::getCompilerAction);
        registerAction("Insert File Path", VariableMenu::getFilePathAction);
        registerAction("Insert Directory Path", VariableMenu::getDirectoryPathAction);
        registerAction("Create I18N Key", VariableMenu::getI18nAction);
    }

    public static void registerAction(String key, BaseEditorActions.ActionSupplier<VariableMenu> actionSupplier) {
        InputHandler.addAction(key, new EditorActionFactory<AbstractCodeEditor>(AbstractCodeEditor.class) {
            @Override
            protected Action createAction(AbstractCodeEditor abstractCodeEditor) {
                // The editor's actions object must implement VariableMenuHolder, or this cast
                // throws ClassCastException.
                VariableMenu menu = ((VariableMenuHolder) abstractCodeEditor.getActions()).getMenuSupport().getVariableMenu();
                return actionSupplier.supply(menu);
            }
        });
    }
}
