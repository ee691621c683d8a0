/*
 * Holds a list of configs from the base class and exposes the ones that are installer variables.
 * createConfig builds each new entry as an InstallerVariable on the set's root.
 */
package com.install4j.config;

import com.install4j.config.variables.ConfigBase;
import com.install4j.config.variables.InstallerVariable;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The predefined installer variables of an installer application.
 */
public class VariableSet extends ConfigBase {
    public VariableSet(TransformableConfig root) {
        super(root);
    }

    @Override
    public RootedConfig createConfig() {
        return new InstallerVariable(getRoot());
    }

    /**
     * The installer variables of the set, in order.
     */
    public List<InstallerVariable> getVariables() {
        // Each call returns a fresh list, so adding to or removing from it leaves the set
        // unchanged. Entries of other types are skipped, and the order of getConfigs is kept.
        List<InstallerVariable> variables = new ArrayList<>();
        for (RootedConfig config : getConfigs()) {
            if (config instanceof InstallerVariable) {
                variables.add((InstallerVariable) config);
            }
        }
        return variables;
    }
}
