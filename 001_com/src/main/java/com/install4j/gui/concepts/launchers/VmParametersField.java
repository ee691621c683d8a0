/*
 * Text field for VM parameters whose editor offers variables from four scopes only: compiler,
 * installer runtime, launcher runtime and runtime environment. The editor also shows a hint that
 * the parameters form one line and that quoting must be added explicitly.
 */
package com.install4j.gui.concepts.launchers;

import com.install4j.config.variables.VariableScope;
import com.install4j.dialog.EditableTextField;
import com.install4j.dialog.FrameProvider;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JTextField;

public class VmParametersField extends EditableTextField {

    /**
     * The set is wrapped as unmodifiable, so callers of getSupportedVariableTypes cannot change
     * this shared instance.
     */
    private static final Set<VariableScope> SUPPORTED_VARIABLE_TYPES = Collections.unmodifiableSet(EnumSet.of(VariableScope.COMPILER, VariableScope.INSTALLER_RUNTIME, VariableScope.LAUNCHER_RUNTIME, VariableScope.RUNTIME_ENVIRONMENT));

    public VmParametersField(JTextField editField, FrameProvider parentDialog) {
        super(editField, parentDialog);
    }

    @Override
    public Set<VariableScope> getSupportedVariableTypes() {
        return SUPPORTED_VARIABLE_TYPES;
    }

    @Override
    protected String getEditorHint() {
        return "VM parameters are specified in a single line, not one VM parameter per line.\n" +
                "The text area breaks the line on word boundaries.\n\n" +
                "Quoting of single parameters must be added explicitly where required.";
    }
}
