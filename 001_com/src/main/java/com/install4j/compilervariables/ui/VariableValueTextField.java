/*
 * Editor companion for a compiler variable value field. It limits variable insertion to the
 * compiler scope, enables the insert file path and insert directory path actions, and shows a hint
 * about line breaks. PlatformOverridesPanel attaches one to the base value field and to each
 * platform value field.
 */
package com.install4j.compilervariables.ui;

import com.install4j.config.variables.VariableScope;
import com.install4j.dialog.EditableTextField;
import com.install4j.dialog.FrameProvider;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JTextField;

public class VariableValueTextField extends EditableTextField {
    /**
     * Created once and wrapped as unmodifiable, so every instance returns the same set and callers
     * cannot change it.
     */
    private static final Set<VariableScope> SUPPORTED_TYPES = Collections.unmodifiableSet(EnumSet.of(VariableScope.COMPILER));

    public VariableValueTextField(JTextField field, FrameProvider provider) {
        super(field, provider);
    }

    @Override
    public Set<VariableScope> getSupportedVariableTypes() {
        return SUPPORTED_TYPES;
    }

    @Override
    protected String getEditorHint() {
        return "Compiler variable values can only contain line breaks by using ${compiler:sys.newLine} or by including the contents of files.";
    }

    @Override
    public boolean isInsertFilePathAction() {
        return true;
    }

    @Override
    public boolean isInsertDirectoryPathAction() {
        return true;
    }
}
