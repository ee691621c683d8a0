/*
 * Holds what a button form component runs, either a script or an action list, together with the
 * type that selects between them. It creates the button from its resolved text.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beans.ActionList;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.runtime.beans.ConfigurableActionType;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A button that runs a script or an action list.
 */
public class ActionComponent extends LeadingLabelComponent {
    private ActionList actionList;
    private ScriptProperty actionScript;
    private String buttonText = "";
    /**
     * Defaults to SCRIPT.
     */
    private ConfigurableActionType configurableActionType = ConfigurableActionType.SCRIPT;

    public String getButtonText() {
        // Variables are replaced on each call; the stored text stays raw.
        return replaceVariables(buttonText);
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public ConfigurableActionType getConfigurableActionType() {
        return configurableActionType;
    }

    public void setConfigurableActionType(ConfigurableActionType configurableActionType) {
        this.configurableActionType = configurableActionType;
    }

    @Override
    public boolean isFillCenterHorizontal() {
        // Always false for this component, whatever the base class returns.
        return false;
    }

    @Override
    public JComponent createCenterComponent() {
        // Each call creates a new button from the text as resolved at that moment.
        return new JButton(getButtonText());
    }

    public ActionList getActionList() {
        return actionList;
    }

    public void setActionList(ActionList actionList) {
        this.actionList = actionList;
    }

    public ScriptProperty getActionScript() {
        return actionScript;
    }

    public void setActionScript(ScriptProperty actionScript) {
        this.actionScript = actionScript;
    }
}
