/*
 * Property panel used for each action inside the action-list dialog. It turns off the base class's
 * opaque, rollback-barrier and style properties and its editor hooks, and for each property
 * descriptor it decides whether that property is hidden, based on the names in the dialog's
 * ActionListContext, which it reaches through the ActionListModel it was built with.
 */
package com.install4j.actionlist.ui;

import com.welneria.internal.util.ObjectCopier;
import com.install4j.actionbeans.ActionExecutionProperties;
import com.install4j.propertyeditor.ActionListContext;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.jidesoft.grid.Property;

import java.beans.PropertyDescriptor;
import java.util.List;

public class ActionListFilter extends ActionExecutionProperties {
    public ActionListFilter(ActionListModel model) {
        super(model);
    }

    /**
     * The constructor receives the model as its context, so this cast holds for the instances that
     * ActionListModel.createCards builds.
     */
    public ActionListModel getListModel() {
        return (ActionListModel) super.getContext();
    }

    @Override
    protected boolean isOpaqueAllowed() {
        return false;
    }

    @Override
    protected void applyEditors(List<Property> properties) {

    }

    @Override
    protected Property addRollbackBarrierProperty(List<Property> properties) {
        return null;
    }

    @Override
    protected void configureEditors(Property showInUnattendedModeProperty) {

    }

    @Override
    protected Property addStyleProperties(List<Property> properties) {
        return null;
    }

    // Returns true if the property is to be hidden for the names of the current action list context
    @Override
    protected boolean hasActionListKeys(PropertyDescriptor descriptor) {
        // Shown keys take priority over hidden keys. When actionListShownKeys is set, the property
        // is hidden unless a context name matches one of the keys, and null names also hide it.
        // Example: shown keys {"a","b"} with names ["b"] return false; with names ["c"] they
        // return true.
        List<String> names = getActionListContext().getNames();
        String[] actionListShownKeys = ObjectCopier.getDescriptorValue(descriptor, "actionListShownKeys", null, String[].class);
        if (actionListShownKeys != null) {
            if (names != null) {
                for (String shownKey : actionListShownKeys) {
                    if (names.contains(shownKey)) {
                        return false;
                    }
                }
            }
            return true;
        }
        // Without shown keys, a null entry in actionListHiddenKeys hides the property in every
        // context; otherwise any listed name found in the context hides it. With neither attribute
        // present, the property stays visible.
        String[] actionListHiddenKeys = ObjectCopier.getDescriptorValue(descriptor, "actionListHiddenKeys", null, String[].class);
        if (actionListHiddenKeys != null) {
            for (String hiddenKey : actionListHiddenKeys) {
                if (hiddenKey == null) {
                    return true;
                }
                if (names.contains(hiddenKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean supportsElevation() {
        // Elevation is offered only when the base class allows it and the context reports
        // isMultiple.
        return super.supportsElevation() && getActionListContext().isMultiple();
    }

    private ActionListContext getActionListContext() {
        return getListModel().getEditorContext();
    }

    @Override
    public ElementEditorPanel getContext() {
        return getListModel();
    }
}
