/*
 * Value section of the editor for one installer variable. A combo box picks the kind of value (a
 * ValueState), and a panel below hosts the ValueEditor that kind calls for. reset syncs the combo
 * with the variable and rebuilds the editor, and save lets the editor write its value back.
 * Switching the kind replaces the value with the new kind's default, asking for confirmation first
 * when a non-empty value would be lost.
 */
package com.install4j.gui.response;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonType;
import com.welneria.internal.gui.MigPanel;
import com.welneria.internal.gui.OptionComboBox;
import com.install4j.Dialogs;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.variables.ValueState;
import com.install4j.variables.editor.FlagValueEditor;
import com.install4j.variable.editor.ValueEditor;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class VariableValuePanel extends FlagValueEditor<InstallerVariable, InstallerVariablesPane> {
    /**
     * Component name given to the value type combo box so it can be looked up by name.
     */
    public static final String VALUE_TYPE_DROP_DOWN = "valueTypeDropDown";

    private JPanel valueEditorPanel;

    /**
     * Built only by rebuildValueEditor, so reset or a type change must have run before save.
     */
    private ValueEditor valueEditor;

    /**
     * True while the combo is set from code, so the action listener ignores that change.
     */
    private boolean updating;

    private OptionComboBox<ValueState> valueTypeCombo;

    public VariableValuePanel(ResponseFileEditor context) {
        super(context);
    }

    @Override
    protected String getDisplayName() {
        return "Installer variables are replaced at run-time.";
    }

     @Override
     protected String getExtraHelp() {
         return "Installer variables do not have to be pre-defined, but come into existence whenever an installer variable is assigned at runtime.";
     }

    @Override
    protected String getLayoutPrefix() {
        return "[][align base]";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        
        valueTypeCombo = new OptionComboBox<>(ValueState.values());
        valueTypeCombo.setName(VALUE_TYPE_DROP_DOWN);
        valueEditorPanel = new MigPanel(new MigLayout("insets 0", "[grow, fill]", "[grow, fill]"));
    }

    @Override
    protected void addListeners() {
       super.addListeners();
        valueTypeCombo.getComboBox().addActionListener(e-> {
            final InstallerVariable inVar = getVariable();
            // Acts only on user changes to a different kind; reselecting the current kind does
            // nothing.
            if (!updating && valueTypeCombo.getSelectedValue() != inVar.getValueState()) {
                // Closes the popup before the confirmation dialog may open.
                valueTypeCombo.getComboBox().hidePopup();

                // An empty value is switched without asking. A declined confirmation puts the
                // combo back to the variable's current kind.
                if (!inVar.getValue().isEmpty() && !Dialogs.showEnumDialog(this, "Confirm reset", "The current variable value will be lost. Continue?", ButtonType.CONTINUE, ButtonType.CANCEL, JOptionPane.QUESTION_MESSAGE).isConfirmed()) {
                    syncValueTypeDropDown();
                } else {
                    inVar.setValueState(valueTypeCombo.getSelectedValue());
                    // The old value is replaced by the default of the new kind. Then the editor is
                    // rebuilt for that kind and the change is reported.
                    inVar.setValue(valueTypeCombo.getSelectedValue().getDefaultValue());
                    rebuildValueEditor();
                    modified();
                }
            }
        });
    }

    @Override
    protected void addControls() {
        JLabel valueLabel = new JLabel("Value type:");
        add(valueLabel);
        JLabel secondLabel = new JLabel("Variable value:");
        // Gives the label the width that the text Variable value: needs.
        valueLabel.setPreferredSize(secondLabel.getPreferredSize());
        BorderUtils.styleLabel(valueLabel);
        add(valueTypeCombo, "growx");
        add(valueEditorPanel, "spanx, growx");
    }

    @Override
    public void save() {
        super.save();
        valueEditor.saveValue(getVariable());
    }

    @Override
    public void reset() {
        super.reset();
        syncValueTypeDropDown();
        rebuildValueEditor();
    }

    private void rebuildValueEditor() {
        final InstallerVariable inVar = getVariable();
        // Drops the previous editor before adding the one for the variable's current kind and
        // loading its value into it.
        valueEditorPanel.removeAll();
        valueEditor = ValueEditor.create(inVar.getValueState(), getProject(), this);
        valueEditorPanel.add(valueEditor);
        BorderUtils.styleComponent(valueEditor);
        valueEditor.loadValue(inVar);
        // The panel's content changed, so its layout is recomputed.
        invalidate();
        validate();
        revalidate();
    }

    private void syncValueTypeDropDown() {
        updating = true;
        valueTypeCombo.setSelectedValue(getVariable().getValueState());
        updating = false;
    }

    @NotNull
    @Override
    protected String getCheckBoxText() {
        return "Sensitive information, do not write to the log file";
    }
}
