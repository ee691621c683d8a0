/*
 * Tree node for one environment variable in CompilerVariableTree, with the runtime environment
 * icon and a fixed label explaining that the value is replaced at compile time.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.annotations.Localizable;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.editor.variables.VariableNode;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class EnvironmentVariableNode extends VariableNode {
    public EnvironmentVariableNode(ValueContext o) {
        super(o);
    }

    @Override
    public String toString() {
        // display the name without its "env." prefix
        return super.toString().substring("env.".length());
    }

    @Override
    public Icon getIcon() {
        return VariableScope.RUNTIME_ENVIRONMENT.getIcon();
    }

    @Override
    public @NotNull @Localizable String getLabel() {
        return "The environment variable value will be replaced at compile time and not at runtime.";
    }
}
