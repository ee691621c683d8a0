/*
 * Wraps one variable config as a tree node, keeping the node's user object and the variable's name
 * in step, and hands the config to refreshes.
 */
package com.install4j.variables.editor;

import com.install4j.config.variables.Variable;
import com.install4j.definitiontree.NamedNode;
import com.install4j.definitiontree.RefreshableConfigNode;

/**
 * Tree node of one variable. Its label is the variable name; renaming the node renames the
 * variable.
 */
public class ConfigNode<T> extends RefreshableConfigNode implements NamedNode {
    private final T config;

    public ConfigNode(T config) {
        // The label is taken from the variable at construction, and the cast throws
        // ClassCastException if config is not a Variable.
        super(((Variable) config).getName());
        this.config = config;
    }

    public T getConfig() {
        return config;
    }

    public T getVariable() {
        return config;
    }

    @Override
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        // The final field is still null while the super constructor runs, so a call made from
        // there only sets the user object.
        if (config != null) {
            ((Variable) config).setName(userObject.toString());
        }
    }

    @Override
    public String getName() {
        // Reads the name from the variable, not from the node's user object.
        return ((Variable) config).getName();
    }

    @Override
    public void setName(String name) {
        // Goes through setUserObject, so the label and the variable are renamed together.
        setUserObject(name);
    }

    @Override
    protected Object getConfigForRefresh() {
        return config;
    }
}
