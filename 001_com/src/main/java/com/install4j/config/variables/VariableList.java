package com.install4j.config.variables;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.SummaryWriter;
import com.install4j.runtime.installer.MediaPlatformType;
import com.install4j.ui.HtmlReport;
import com.install4j.config.variables.VariableSeparator;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The list of configured variable sets.
 */
public class VariableList extends ConfigBase implements SummaryWriter {
    public VariableList(TransformableConfig parent) {
        super(parent);
    }

    public VariableSet snapshot() {
        return new VariableSet(currentVariables());
    }

    @Override
    public void writeSummary(PrintWriter stream, VariableSeparator variableSeparator) {
        // Each set is rendered as key/value lines. The fallback text is shown when there are no
        // items.
        HtmlReport.writeKeyValues(stream, items(), "no variables defined", set -> {
            List<String> keyValues = new ArrayList<>();
            keyValues.add("Separators: " + set.getSeparator());
            // One line per platform the set is enabled for, in enum declaration order.
            for (MediaPlatformType type : MediaPlatformType.values()) {
                if (set.isEnabledFor(type))
                    keyValues.add(type + ": " + set.valueFor(type));
            }
            if (set.isWriteDisabled())
                keyValues.add("Do not write to the config file");
            return keyValues;
        });
    }

    /**
     * A null platform returns the sets themselves. Otherwise each set is resolved to its entry for
     * that platform, giving one entry per set in the same order.
     */
    public List<? extends VariableEntry> getVariablesFor(@Nullable MediaPlatformType platformType) {
        if (platformType == null)
            return items();
        List<VariableEntry> variables = new ArrayList<>();
        for (VariableSet set: items()) {
            VariableEntry entry = set.forPlatform(platformType);
            variables.add(entry);
        }
        return variables;
    }

    @Override
    protected RootedConfig copy() {
        return snapshot();
    }
}
