/*
 * Code editor pane whose variable actions insert text through formatValue. createActions returns a
 * VariableEditorDelegate built from this pane, the dialog factory and the allowed scopes, and
 * VariableAction casts its editor back to VariableValueFormatter to turn a chosen value into text.
 */
package com.install4j.editor.variable;

import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.editor.variables.VariableDialogFactory;
import com.install4j.propertyeditor.CodeEditorSupport;

import java.awt.Window;
import java.util.Set;

public class VariableEditorPane extends AbstractCodeEditor implements VariableValueFormatter {
    private VariableDialogFactory config;
    private Set<VariableScope> variables;
    private final boolean multiline;

    public VariableEditorPane(VariableDialogFactory config, Window dialog, String helpId, Set<VariableScope> variables, boolean multiline) {
        super(dialog, CodeEditorSupport.getInstance(), helpId);
        this.config = config;
        this.variables = variables;
        this.multiline = multiline;
        // The fields are assigned before initialize(), so createActions already sees them if it is
        // reached from there.
        initialize();
    }

    protected VariableEditorDelegate createDelegate() {
        return new VariableEditorDelegate(this, config, variables);
    }

    @Override
    public String formatValue(VariableScope type, ValueContext value) {
        // In multiline mode the bare name goes on its own line, so a value named x inserts "x\n";
        // otherwise the scope builds its own reference syntax.
        if (multiline) {
            return value.getName() + "\n";
        } else {
            return type.formatReference(value);
        }
    }

    @Override
    protected BaseEditorActions createActions() {
        return createDelegate();
    }
}
