/*
 * Holds a check box's text, variable name, initial state and coupled component ids, and creates a
 * JCheckBox from the resolved text and the initial state. The coupling list and the inverse flag
 * implement CoupledComponentsHolder.
 */
package com.install4j.runtime.beans.formcomponents;

import com.install4j.api.formcomponents.AbstractFormComponent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A JCheckBox whose selection state is saved to a variable and enables or disables the coupled
 * components.
 */
public class CheckboxComponent extends AbstractFormComponent implements CoupledComponentsHolder {
    private String checkboxText = "";
    private String variableName = "";
    private boolean initiallySelected;
    /**
     * Empty, not null, by default; ids are kept in the order they were set.
     */
    private List<String> coupledComponentIds = new ArrayList<>();
    private boolean inverseCoupling;

    public String getCheckboxText() {
        return replaceVariables(checkboxText);
    }

    public void setCheckboxText(String checkboxText) {
        this.checkboxText = checkboxText;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public boolean isInitiallySelected() {
        return initiallySelected;
    }

    public void setInitiallySelected(boolean initiallySelected) {
        this.initiallySelected = initiallySelected;
    }

    @Override
    public List<String> getCoupledComponentIds() {
        // The live list is returned, so changes made by the caller alter this component.
        return coupledComponentIds;
    }

    @Override
    public void setCoupledComponentIds(List<String> coupledComponentIds) {
        // Keeps the caller's list object rather than a copy.
        this.coupledComponentIds = coupledComponentIds;
    }

    @Override
    public boolean isInverseCoupling() {
        return inverseCoupling;
    }

    @Override
    public void setInverseCoupling(boolean inverseCoupling) {
        this.inverseCoupling = inverseCoupling;
    }

    @Override
    public JComponent createCenterComponent() {
        // The initial state is used as is; only the text goes through variable replacement.
        return new JCheckBox(getCheckboxText(), initiallySelected);
    }
}
