package com.install4j.editor.variables;

import com.welneria.internal.gui.registry.ValueNode;
import com.install4j.config.variables.ValueContext;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A selectable variable in a variable selector. The tree shows the variable name, the detail area
 * its description.
 */
public class VariableNode extends ValueNode<ValueContext> {
    private final ValueContext variable;

    public VariableNode(ValueContext variable) {
        this.variable = variable;
        setUserObject(variable.getName());
    }

    public ValueContext getVariable() {
        return variable;
    }

    @Override
    public ValueContext getPayload() {
        return variable;
    }

    /**
     * Null for the icon of the selector's variable scope.
     */
    public Icon getIcon() {
        return null;
    }

    @Override
    @NotNull
    public String getLabel() {
        if (variable instanceof ValueContext) {
            String description = variable.getDescription();
            return description == null ? "" : description;
        }
        return "";
    }
}
