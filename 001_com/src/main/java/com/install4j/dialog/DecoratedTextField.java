/*
 * An input dialog whose text field can be wrapped in a component made by a variable button
 * factory. setDecorator returns the dialog so calls can be chained.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.InputDialog;
import com.melmedor.ui.variables.VariableButtonFactory;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class DecoratedTextField extends InputDialog<DecoratedTextField> {
    private VariableButtonFactory decorator;

    public DecoratedTextField(Window parent) {
        super(parent);
    }

    public DecoratedTextField setDecorator(VariableButtonFactory decorator) {
        this.decorator = decorator;
        return this;
    }

    @Override
    protected JComponent wrapInputField(JTextField variableInputField) {
        // With no decorator set, the plain field is used as it is.
        if (decorator != null) return decorator.createVariableButton(variableInputField);
        return variableInputField;
    }
}
