/*
 * Entry panel for naming an environment variable: a labelled text field wrapped by the dialog's
 * variable button factory, with a multi-line description below. Subclasses supply config handling,
 * and validation only requires a non-blank name.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public abstract class EnvironmentVariableEntryPanel extends EntryPanel {
    public static final String TEXT_FIELD_NAME = "textField";

    private String description;
    private UndoableTextField textField;

    protected EnvironmentVariableEntryPanel(String description) {
        this.description = description;
    }

    protected UndoableTextField getTextField() {
        return textField;
    }

    @Override
    public void buildUi(@NotNull EntryTypeDialog editor) {
        textField = new UndoableTextField(20);
        textField.setName(TEXT_FIELD_NAME);
        BorderUtils.styleField(textField);

        // Two rows: the label and the growing field, then, after an unrelated gap, the description
        // spanning both columns in a growing row.
        setLayout(new MigLayout("insets 0, wrap", "[][grow]", "[]unrel[grow]"));
        add(new JLabel("Environment variable name:"));
        add(editor.getVariableSupport().createVariableButton(textField), "growx");
        add(new MultiLineLabel(description), "spanx, grow, w 100");
    }

    @Override
    public void clear() {
        textField.setText("");
    }

    @Override
    public boolean validateEntry() {
        // Blank or whitespace-only names are rejected with "Please enter an environment
        // variable.".
        return checkFieldNotEmpty(getTextField(), "an environment variable");
    }
}
