/*
 * Tree node for one form component in the coupled components selection tree; its text and id come
 * from the model's form environment, so the id matched during undo and stored on save is that
 * environment's id for the component.
 */
package com.install4j.runtime.beans.customizers.coupledcomponents;

import com.install4j.api.formcomponents.FormComponent;
import com.install4j.formcomponents.FormComponentItem;

import javax.swing.Icon;

public class CoupledComponentSelectionNode extends AbstractCoupledComponentsSelectionNode {
    private final FormComponent formComponent;

    public CoupledComponentSelectionNode(CoupledComponentsSelectionModel model, FormComponent formComponent, boolean selected) {
        super(model, selected);
        this.formComponent = formComponent;
    }

    public FormComponent getFormComponent() {
        return formComponent;
    }

    public Icon getLeafIcon() {
        return FormComponentItem.ICON.small();
    }

    protected String getNodeText() {
        return getModel().getFormEnvironment().getDesignTimeName(formComponent);
    }

    public String getId() {
        return getModel().getFormEnvironment().getId(formComponent);
    }

    protected String getUndoText() {
        // Evaluated after the toggle, so a node that was just selected yields the "Selected" text.
        return isSelected() ? "Selected coupled component" : "Deselected coupled component";
    }
}
