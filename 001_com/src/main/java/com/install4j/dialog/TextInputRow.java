/*
 * A text field with a button beside it that fills in a computed default, packed in one panel. The
 * getter and setter given to the constructor are only stored, and take effect once bindValues
 * binds them to the field. validate reports a blank field through the listener while the panel is
 * visible and enabled.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.ChooserUtils;
import com.welneria.internal.gui.view.View2;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.ValueGetter;
import com.melmedor.undo.ValueSetter;
import com.install4j.ui.MainFrame;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TextInputRow {
    private final JPanel panel;
    private UndoableTextField valueField;
    private JButton button;
    private MainFrame owner;

    private ValueGetter<String> valueGetter;
    private ValueSetter<String> valueSetter;

    public TextInputRow(MainFrame owner, View2 viewComponent, @Nullable String groupName, String setupName, @NotNull ValueGetter<String> valueGetter, @NotNull ValueSetter<String> valueSetter) {
        this.owner = owner;
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;

        button = ChooserUtils.createButton();
        button.addActionListener(e -> applyDefault());
        valueField = new UndoableTextField(viewComponent, owner);
        valueField.setName(setupName);
        if (groupName != null) {
            UndoSupport.setSubject(groupName, valueField);
        }

        // The panel holds the field as decorated by the owner frame, together with the default
        // button.
        panel = ChooserUtils.createPanel(owner.decorate(valueField), button);

    }

    protected MainFrame getOwner() {
        return owner;
    }

    @Nullable
    protected abstract String computeDefault();

    @NotNull
    protected abstract String getLabel();

    public JPanel getPanel() {
        return panel;
    }

    public UndoableTextField getField() {
        return valueField;
    }

    public void bindValues() {
        valueField.bind(valueGetter, valueSetter);
    }

    public void setPanelVisible(boolean visible) {
        panel.setVisible(visible);
    }

    public boolean validate(ValidationErrorListener errorListener) {
        // Hidden or disabled rows always pass. isBlank treats text of only spaces as empty, so "
        // " fails.
        if (panel.isVisible() && panel.isEnabled() && valueField.getText().isBlank()) {
            errorListener.validationError(getLabel(), valueField);
            return false;
        }
        return true;
    }

    private void applyDefault() {
        String defaultValue = computeDefault();
        // A null default leaves the field as it is.
        if (defaultValue != null) {
            valueField.setTextSilently(defaultValue);
        }
    }
}
