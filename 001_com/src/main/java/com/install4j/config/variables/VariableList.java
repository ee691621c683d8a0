package com.install4j.config.variables;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.SummaryWriter;
import com.install4j.runtime.installer.MediaPlatformType;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.welneria.internal.util.XmlProperties;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The project's compiler variables.
 */
public class VariableList extends ConfigBase implements SummaryWriter {
    public VariableList(TransformableConfig parent) {
        super(parent);
    }

    @Override
    public RootedConfig createConfig() {
        return new CompilerVariable(getRoot());
    }

    /**
     * A list of the same variables that is independent of this one.
     */
    public VariableList snapshot() {
        VariableList copy = new VariableList(getRoot());
        copy.getConfigs().addAll(getConfigs());
        return copy;
    }

    @Override
    public void writeSummary(PrintWriter stream, MainFrame mainFrame) {
        // Each variable is rendered as key/value lines. The fallback text is shown when there are
        // no items.
        HtmlReport.writeKeyValues(stream, items(), "no variables defined", set -> {
            List<String> keyValues = new ArrayList<>();
            keyValues.add("Separators: " + set.getSeparatorConversion());
            // One line per platform, in enum declaration order.
            for (MediaPlatformType type : MediaPlatformType.values()) {
                keyValues.add(type + ": " + set.convertValue(set instanceof CompilerVariable ? ((CompilerVariable) set).getValueForPlatform(type) : set.getValue(), type));
            }
            if (set.isHidden())
                keyValues.add("Do not write to the config file");
            return keyValues;
        });
    }

    /**
     * A null platform returns the variables themselves. Otherwise each variable is given with its
     * value converted for that platform, one entry per variable in the same order.
     */
    public List<? extends Variable> getVariablesFor(@Nullable MediaPlatformType platformType) {
        if (platformType == null)
            return items();
        List<Variable> variables = new ArrayList<>();
        for (Variable set: items()) {
            CompilerVariable entry = new CompilerVariable(getRoot());
            entry.setName(set.getName());
            entry.setValue(set.convertValue(set instanceof CompilerVariable ? ((CompilerVariable) set).getValueForPlatform(platformType) : set.getValue(), platformType));
            variables.add(entry);
        }
        return variables;
    }

    /**
     * Gives the compiler variable with this name the value, adding the variable when there is
     * none.
     */
    public void setVariable(String name, String value) {
        Variable variable = findVariable(name);
        if (variable == null) {
            variable = (Variable) createConfig();
            variable.setName(name);
            getConfigs().add(variable);
        }
        variable.setValue(value);
    }

    public List<CompilerVariable> getItems() {
        List<CompilerVariable> variables = new ArrayList<>();
        for (RootedConfig config : getConfigs()) {
            if (config instanceof CompilerVariable) {
                variables.add((CompilerVariable) config);
            }
        }
        return variables;
    }

    private List<Variable> items() {
        List<Variable> variables = new ArrayList<>();
        for (RootedConfig config : getConfigs()) {
            if (config instanceof Variable) {
                variables.add((Variable) config);
            }
        }
        return variables;
    }

    @Override
    public XmlProperties copy() {
        return snapshot();
    }
}
