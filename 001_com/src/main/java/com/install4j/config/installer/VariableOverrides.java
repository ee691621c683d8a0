/*
 * Keeps the compiler variables whose values a media file overrides, as CompilerVariable entries in
 * the base class's config list looked up by name. setOverride adds, updates or removes an entry
 * and fires a property change named after the variable, and createConfig makes any entry the base
 * class creates a CompilerVariable as well.
 */
package com.install4j.config.installer;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.SummaryWriter;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.variables.ConfigBase;
import com.install4j.config.variables.Variable;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;

import java.io.PrintWriter;
import java.util.List;

public class VariableOverrides extends ConfigBase implements SummaryWriter {

    public VariableOverrides(TransformableConfig project) {
        super(project);
    }

    public CompilerVariable createOverrides() {
        return new CompilerVariable(getProject());
    }

    public String getOverride(String name) {
        Variable variable = findVariable(name);
        return variable == null ? null : variable.getValue();
    }

    public void setOverride(String name, String value) {
        // A null value removes the entry, or does nothing when none exists. For example,
        // setOverride("x", "1") with no entry adds one and fires (x, null, "1"); a second call
        // with "2" fires (x, "1", "2"); then setOverride("x", null) removes it and fires (x, "2",
        // null). Here the event follows the change.
        Variable variable = findVariable(name);
        if (value == null) {
            if (variable != null) {
                getConfigs().remove(variable);
                firePropertyChange(name, variable.getValue(), null);
            }
        } else if (variable == null) {
            CompilerVariable override = createOverrides();
            override.setName(name);
            override.setValue(value);
            getConfigs().add(override);
            firePropertyChange(name, null, value);
        } else {
            String oldValue = variable.getValue();
            variable.setValue(value);
            firePropertyChange(name, oldValue, value);
        }
    }

    @Override
    public void writeSummary(PrintWriter writer, MainFrame mainFrame) {
        // The config list is cast through List<?> so the report can treat its entries as Variable
        // key-value pairs.
        HtmlReport.writeKeyValues(writer, (List<Variable>) (List<?>) getConfigs(), "no variables overridden");
    }

    @Override
    public RootedConfig createConfig() {
        return createOverrides();
    }
}
