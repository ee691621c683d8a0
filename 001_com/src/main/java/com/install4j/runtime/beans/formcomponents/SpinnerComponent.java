/*
 * Builds an integer JSpinner for the center of a form row that steps by one between the minimum
 * and maximum and does not fill the row horizontally. It also holds a variable name and a
 * value-changed script, which this class only stores.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.beans.ScriptProperty;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner whose value is saved to a variable.
 */
public class SpinnerComponent extends LeadingLabelComponent {
    private ScriptProperty valueChangedScript;
    private String variableName = "";
    private int initialValue;
    private int minimum;
    /**
     * Defaults to 100, so with the other defaults the range runs from 0 to 100.
     */
    private int maximum = 100;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    @Override
    public boolean isFillCenterHorizontal() {
        return false;
    }

    @Override
    public JComponent createCenterComponent() {
        // Clamps the initial value into the range. With minimum 0, maximum 100 and initial 150,
        // the spinner starts at 100. With minimum 10, maximum 5 and initial 7, min gives 5 and
        // then max gives 10, so the minimum wins.
        int value = Math.max(minimum, Math.min(maximum, initialValue));
        // Raising the maximum to at least the minimum keeps min <= value <= max, which
        // SpinnerNumberModel requires; otherwise it throws IllegalArgumentException.
        return new JSpinner(new SpinnerNumberModel(value, minimum, Math.max(minimum, maximum), 1));
    }

    public ScriptProperty getValueChangedScript() {
        return valueChangedScript;
    }

    public void setValueChangedScript(ScriptProperty valueChangedScript) {
        this.valueChangedScript = valueChangedScript;
    }
}
