/*
 * Default value editor: a single-line text field plus a separator conversion combo box, both
 * loaded from and saved to an InstallerVariable. The field is decorated with a
 * CompilerOnlyValueField and, when hasSeparators allows, wrapped with the project's variable
 * button. Subclasses narrow the accepted input by overriding isValidValue, which both the focus
 * verifier and getValue consult.
 */
package com.install4j.variable.editor;

import com.welneria.internal.gui.ComponentDecorator;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.OptionComboBox;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.variables.SeparatorConversion;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.ModificationTracker;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TextValueEditor extends ValueEditor {
    public static final String VALUE_FIELD_NAME = "valueTextField";

    private JTextField textField;
    private OptionComboBox<SeparatorConversion> separatorCombo;

    public TextValueEditor(MainFrame project, ModificationListener listener) {
        super(project, listener);
    }

    @Override
    public void loadValue(InstallerVariable variable) {
        super.loadValue(variable);
        separatorCombo.setValue(variable.getSeparatorConversion());
    }

    @Override
    public void saveValue(InstallerVariable variable) {
        super.saveValue(variable);
        // The separator conversion is saved even when getValue returned null and the base class
        // kept the old value.
        variable.setSeparatorConversion(separatorCombo.getValue());
    }

    @Override
    protected void setValueText(String text) {
        textField.setText(text);
    }

    public String getValue() {
        String text = textField.getText();
        // Invalid text yields null, which makes saveValue keep the variable's previous value.
        if (isValidValue(text)) {
            return text;
        }
        return null;
    }
    @Override
    protected JComponent createEditorComponent() {
        // Called from layoutComponents, after initComponents has created textField.
        return ComponentDecorator.decorate(getEditorComponent(), new CompilerOnlyValueField(textField, this::getProject));
    }

    private JComponent getEditorComponent() {
        if (hasSeparators()) {
            return getProject().createVariableButton(textField);
        } else {
            return textField;
        }
    }

    /**
     * Decides only whether getEditorComponent wraps the field with the project's variable button;
     * layoutComponents adds the separator row either way.
     */
    protected boolean hasSeparators() {
        return true;
    }

    @Override
    protected boolean isComponentGrowing() {
        return true;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        textField = new UndoableTextField();
        textField.setName(VALUE_FIELD_NAME);
        textField.addKeyListener(new ModificationTracker(getProject(), this) {
            @Override
            public String getOriginalText() {
                // The tracker's original text is the value last loaded by loadValue, not the text
                // currently in the field.
                return getCurrentValue();
            }
        });

        textField.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                String text = textField.getText();
                if (!isValidValue(text)) {
                    showInvalidValueMessage();
                    return false;
                }
                return true;
            }
        });
        separatorCombo = new OptionComboBox<SeparatorConversion>(SeparatorConversion.values());
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        add(new JLabel("Separators:"), "newline");
        ComponentUtils.bindSeparators(separatorCombo, this, SeparatorConversion.DEFAULT);
    }

    /**
     * Hook for subclasses; this base version accepts every string, including an empty one.
     */
    protected boolean isValidValue(String text) {
        return true;
    }

}
