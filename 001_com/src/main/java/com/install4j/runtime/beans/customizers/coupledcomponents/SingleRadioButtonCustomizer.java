/*
 * Coupled components customizer for single radio buttons that keeps out of the coupling list the
 * edited button itself and any other single radio button sharing its variable name.
 */
package com.install4j.runtime.beans.customizers.coupledcomponents;

import com.install4j.api.formcomponents.FormComponent;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.runtime.beans.formcomponents.SingleRadiobuttonComponent;

public class SingleRadioButtonCustomizer extends CoupledComponentsCustomizer<SingleRadiobuttonComponent> {

    public SingleRadioButtonCustomizer(ElementEditorPanel beansView) {
        super(beansView);
    }

    protected String getFormComponentName() {
        return "radio button";
    }

    public boolean isComponentExcluded(FormComponent c) {
        // equals is called on the candidate's variable name, so that name must not be null for the
        // check to complete.
        return super.isComponentExcluded(c) || (c instanceof SingleRadiobuttonComponent
                && ((SingleRadiobuttonComponent) c).getVariableName().equals(getFormComponent().getVariableName()));
    }
}
