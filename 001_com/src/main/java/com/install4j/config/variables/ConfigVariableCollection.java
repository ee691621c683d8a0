/*
 * Manages the project's PlatformVariable list: it creates new variables bound to the collection's
 * context, prints them as an HTML list, and gives per-platform views of them.
 */
package com.install4j.config.variables;

import com.melmedor.config.ConfigContext;
import com.melmedor.config.ConfigObject;
import com.install4j.config.ProjectContainer;
import com.install4j.report.HtmlUtil;
import com.install4j.ui.MainFrame;
import com.install4j.runtime.installer.MediaPlatformType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ConfigVariableCollection extends VariableCollection<PlatformVariable> implements ProjectContainer {
    public ConfigVariableCollection(ConfigContext parentNode) {
        super(parentNode);
    }

    public PlatformVariable createVariable() {
        return new PlatformVariable(getContext());
    }

    @Override
    public void printVariables(PrintWriter out, MainFrame frame) {
        // Each variable's rows are its separator mode, its resolved value for each media platform
        // it supports, and a note when it is hidden.
        HtmlUtil.printItems(out, getItems(), "no variables defined", variable -> {
            List<String> details = new ArrayList<>();
            details.add("Separators: " + variable.getSeparatorConversion());
            for (MediaPlatformType mediaPlatformType : MediaPlatformType.values()) {
                if (variable.isSupportedBy(mediaPlatformType)) {
                    details.add(mediaPlatformType + ": " + variable.resolveValue(mediaPlatformType));
                }
            }
            if (variable.isHidden()) {
                details.add("Do not write to the config file");
            }
            return details;
        });
    }

    /**
     * With a null platform the stored variables are returned directly; otherwise each is replaced
     * by its forPlatform view in a new list, in the same order.
     */
    public List<? extends Variable> getVariablesForPlatform(@Nullable MediaPlatformType mediaPlatformType) {
        if (mediaPlatformType == null) return getItems();
        
        List<Variable> list = new ArrayList<>();
        for (PlatformVariable variable : getItems()) {
            list.add(variable.forPlatform(mediaPlatformType));
        }
        return list;
    }

    @Override
    public ConfigObject toVariableNode() {
        return createVariable();
    }
}
