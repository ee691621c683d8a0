/*
 * Text field decoration for value editors: getSupportedVariableTypes reports only the COMPILER
 * scope, and the editor hint explains how line breaks can get into a value.
 */
package com.install4j.variable.editor;

import com.install4j.config.variables.VariableScope;
import com.install4j.dialog.EditableTextField;
import com.install4j.dialog.FrameProvider;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.swing.JTextField;

public class CompilerOnlyValueField extends EditableTextField {
    /**
     * One set is shared by all instances, and it is wrapped as unmodifiable so no caller can
     * change it through the returned reference.
     */
    private static final Set<VariableScope> SUPPORTED_VARIABLE_TYPES = Collections.unmodifiableSet(EnumSet.of(VariableScope.COMPILER));

    public CompilerOnlyValueField(JTextField editorComponent, FrameProvider frameProvider) {
        super(editorComponent, frameProvider);
    }

    @Override
    public Set<VariableScope> getSupportedVariableTypes() {
        return SUPPORTED_VARIABLE_TYPES;
    }

    @Override
    protected String getEditorHint() {
        return "Installer variable values can only contain line breaks by using ${compiler:sys.newLine} or by including the contents of files.";
    }
}
