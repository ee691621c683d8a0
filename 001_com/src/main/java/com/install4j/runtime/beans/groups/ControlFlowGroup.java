/*
 * Holds the settings of a group of screens or actions: a condition expression, a loop flag, a loop
 * expression, and an integer loop index with its start, step and variable name. This class only
 * stores these values; the index variable name passes through replaceVariables when read.
 */
package com.install4j.runtime.beans.groups;

import com.install4j.api.beans.ScriptProperty;

/**
 * A group of screens or actions that can be run in a loop.
 */
public abstract class ControlFlowGroup extends Group {
    private ScriptProperty conditionExpression;
    private ScriptProperty loopExpression;
    /**
     * Start and step both default to zero when not set.
     */
    private int loopIndexStart;
    private int loopIndexStep;
    private String loopIndexVariableName = "";
    private boolean loop;

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public ScriptProperty getConditionExpression() {
        return conditionExpression;
    }

    public void setConditionExpression(ScriptProperty conditionExpression) {
        this.conditionExpression = conditionExpression;
    }

    public ScriptProperty getLoopExpression() {
        return loopExpression;
    }

    public void setLoopExpression(ScriptProperty loopExpression) {
        this.loopExpression = loopExpression;
    }

    public int getLoopIndexStart() {
        return loopIndexStart;
    }

    public void setLoopIndexStart(int loopIndexStart) {
        this.loopIndexStart = loopIndexStart;
    }

    public int getLoopIndexStep() {
        return loopIndexStep;
    }

    public void setLoopIndexStep(int loopIndexStep) {
        this.loopIndexStep = loopIndexStep;
    }

    public String getLoopIndexVariableName() {
        // Returns the name after variable replacement, so the stored name may itself refer to
        // other variables.
        return replaceVariables(loopIndexVariableName);
    }

    public void setLoopIndexVariableName(String loopIndexVariableName) {
        this.loopIndexVariableName = loopIndexVariableName;
    }
}
