/*
 * List editor for HostConfig elements that checks every element before the list is accepted.
 * validateElements first calls editSelectedChild, so the open ListItemEditor's onHide runs and
 * commits its edits. It then validates in list order and stops at the first invalid element: it
 * selects that row, focuses the table and shows the validation message.
 */
package com.welneria.internal.gui.p.editor;

import com.welneria.internal.gui.GuiUtil;
import com.welneria.internal.util.ValidationResult2;
import com.welneria.ssh.config.HostConfig;

import java.awt.Component;

/**
 * Subclass for list editors whose elements need validation
 * @param <E> element class
 */
public abstract class ValidatingListEditor<E extends HostConfig>
        extends ListEditor<E> {

    public ValidatingListEditor(Component owner) {
        super(owner);
    }

    /**
     * Validate elements
     * @return true if all elements are valid
     */
    public boolean validateElements() {
        editSelectedChild();
        for (E element : getElementsInternal()) {
            ValidationResult2 validation = element.validate();
            if (!validation.isValid()) {
                onValidationStart();
                getTreeTable().requestFocus();
                // Found again with indexOf, so among equal elements the first one's row is
                // selected.
                int index = getElementsInternal().indexOf(element);
                getTreeTable().getSelectionModel().setSelectionInterval(index, index);
                // The label from the result is passed to a new editor created for the failing
                // element.
                ListItemEditor<E> errorEditor = createChildEditor(element);
                errorEditor.setLabel(validation.getLabel());
                GuiUtil.showMessage(
                        this,
                        null,
                        validation.getMessage(),
                        2);
                return false;
            }
        }
        return true;
    }

    /**
     * Called when an element has failed validation
     */
    protected void onValidationStart() {}

    @Override
    protected abstract ListItemEditor<E> createChildEditor(E element);
}
