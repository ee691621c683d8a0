/*
 * Editor action that asks for a value of one variable scope and inserts it as text.
 * actionPerformed calls resolveVariableValue, which subclasses override to pick a value another
 * way, then formats the result through the editor, which must implement VariableValueFormatter. A
 * null result inserts nothing.
 */
package com.install4j.editor.variable.action;

import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.codeeditor.actions2.EditorAction;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.VariableDialogFactory;
import com.install4j.editor.variable.VariableValueFormatter;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class VariableAction extends EditorAction<EditorComponent> {
    private VariableScope variable;
    private VariableDialogFactory config;

    public VariableAction(EditorComponent editor, VariableScope variable, VariableDialogFactory config) {
        // The public form takes its icon and component name from the scope itself.
        this(editor, variable, config, variable.getIcon(), variable.name());
    }

    protected VariableAction(EditorComponent editor, VariableScope variable, VariableDialogFactory config, Icon icon, String variableName) {
        super(editor);
        this.variable = variable;
        this.config = config;
        this.putValue(Action.SMALL_ICON, icon);
        this.putValue("componentName", variableName);
        // init() runs only after variable is set, because getActionKey reads it; shouldInit
        // returns false alongside this explicit call.
        init();
    }

    @Override
    protected boolean shouldInit() {
        return false;
    }

    public VariableScope getVariable() {
        return variable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ValueContext value = resolveVariableValue();
        if (value != null) {
            insertText(((VariableValueFormatter) getEditor()).formatValue(variable, value));
        }
    }

    protected ValueContext resolveVariableValue() {
        // The value dialog is parented to the window that contains the editor, which is null when
        // the editor is in no window.
        Window parentWindow = (Window) SwingUtilities.getAncestorOfClass(Window.class, (Component) getEditor());
        return config.createDialog(parentWindow, variable).selectValue(false);
    }

    public MainFrame getBaseConfig() {
        return config.getMainFrame();
    }

    @NotNull
    @Nls
    @Override
    protected String getActionKey() {
        return variable.getDisplayName();
    }
}
