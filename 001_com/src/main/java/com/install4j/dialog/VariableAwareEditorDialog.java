/*
 * A keyboard-driven code editor dialog whose editor panel adds variable insertion to the edit
 * menu, the editor toolbar and the dialog toolbar. The host passed in supplies the owner window,
 * the main frame, the allowed variable scopes and the flags for inserting file and directory
 * paths. The inner panel formats each inserted variable by asking its scope to format the
 * reference. The panel's actions object holds the VariableMenuSupport, which buildToolbar later
 * reaches through the editor.
 */
package com.install4j.dialog;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.codeeditor.editor.AbstractKeyboardDialog;
import com.welneria.codeeditor.editor.EditorActions;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.codeeditor.editor.EditorTextPanel;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.propertyeditor.AbstractPropertyEditDialog;
import com.install4j.propertyeditor.CodeEditorSupport;
import com.install4j.propertyeditor.VariableEditorHost;
import com.install4j.editor.variable.VariableMenuHolder;
import com.install4j.editor.variable.VariableMenuSupport;
import com.install4j.editor.variable.VariableValueFormatter;

import org.jetbrains.annotations.NotNull;

public class VariableAwareEditorDialog extends AbstractKeyboardDialog {
    private VariableEditorHost frameProvider;

    public VariableAwareEditorDialog(VariableEditorHost frameProvider, String helpId) {
        // The host is stored before initDialog, so an editor built from there can already read
        // frameProvider in ToolbarEditorBinding.
        super(AbstractPropertyEditDialog.getWindow(frameProvider), CodeEditorSupport.getInstance(), helpId);
        this.frameProvider = frameProvider;
        initDialog();
    }

    @Override
    protected EditorTextPanel createPanel() {
        // The panel takes the dialog's action provider as its config source.
        return new VariableEditorPanel(createActionProvider(), getHelpId());
    }

    @Override
    protected void buildToolbar(ToolBarBuilder toolBarBuilder) {
        // After the base items, the variable menu item is added; the casts on the next line hold
        // because createEditor returns a VariableEditorPanel whose actions are a
        // ToolbarEditorBinding.
        super.buildToolbar(toolBarBuilder);
        ((VariableMenuHolder) ((EditorTextPanel) getEditor()).getEditorActions()).getMenuSupport().addVariableMenuItem(toolBarBuilder);
    }

    @Override
    protected EditorComponent createEditor() {
        // The editor is the variable-aware panel itself, not a separate component.
        return createPanel();
    }

    private class VariableEditorPanel extends EditorTextPanel implements VariableValueFormatter {
        public VariableEditorPanel(ConfigSource configSource, String helpId) {
            super(configSource, helpId);
        }

        @Override
        public String formatValue(VariableScope scope, ValueContext context) {
            // The scope decides how a reference to the variable is written into the text.
            return scope.formatReference(context);
        }

        @Override
        @NotNull
        protected EditorActions createActions() {
            // The base panel uses this hook to get its actions; returning the binding adds the
            // variable menu and toolbar entries.
            return new ToolbarEditorBinding(this);
        }

         private class ToolbarEditorBinding extends EditorActions implements VariableMenuHolder {
            private VariableMenuSupport helper;

            public ToolbarEditorBinding(EditorComponent editor) {
                super(editor);
                // One helper is built for each actions object, from the host's frame, variable
                // scopes and path-insertion flags.
                helper = new VariableMenuSupport(editor, frameProvider.getFrame(), frameProvider.getSupportedVariableTypes(), frameProvider.isInsertFilePathAction(), frameProvider.isInsertDirectoryPathAction(), true);
            }

            @Override
            public VariableMenuSupport getMenuSupport() {
                return helper;
            }

            @Override
            public void addEditMenuItems(MenuBuilder menuBuilder) {
                // Variable entries are appended after the base edit items.
                super.addEditMenuItems(menuBuilder);
                helper.addVariableMenu(menuBuilder);
            }

            @Override
            public void addToolbarItems(MenuBuilder menuBuilder) {
                // The variable button is appended after the base toolbar items.
                super.addToolbarItems(menuBuilder);
                helper.addVariableButton(menuBuilder);
            }
        }

    }
}
