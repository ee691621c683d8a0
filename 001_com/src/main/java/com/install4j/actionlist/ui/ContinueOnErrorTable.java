/*
 * Transfer handler for ActionListTable whose modifier enables any ActionConfig it is given and
 * sets its failure strategy to CONTINUE, leaving other configs unchanged.
 */
package com.install4j.actionlist.ui;

import com.install4j.config.beans.ActionConfig;
import com.install4j.beans.propertypanel.PropertyModifier;
import com.install4j.editor.application.LinkTransferHandler;
import com.install4j.runtime.beans.actions.FailureStrategy;

import org.jetbrains.annotations.Nullable;

public class ContinueOnErrorTable extends LinkTransferHandler {
    public ContinueOnErrorTable(ActionListTable actionTable) {
        super(actionTable);
    }

    @Nullable
    @Override
    protected PropertyModifier createModifier() {
        return config -> {
            // The pattern match lets non-action configs, such as groups, pass through unchanged.
            if (config instanceof ActionConfig actionConfig) {
                actionConfig.setEnabled(true);
                actionConfig.setFailureStrategy(FailureStrategy.CONTINUE);
            }
        };
    }
}
