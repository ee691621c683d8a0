/*
 * Coupled components customizer for check box form components; its name fills the wording of the
 * panel texts built in CoupledComponentsCustomizer.
 */
package com.install4j.runtime.beans.customizers.coupledcomponents;

import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.runtime.beans.formcomponents.CheckboxComponent;

public class CheckboxCustomizer extends CoupledComponentsCustomizer<CheckboxComponent> {

    public CheckboxCustomizer(ElementEditorPanel beansView) {
        super(beansView);
    }

    protected String getFormComponentName() {
        return "check box";
    }
}
