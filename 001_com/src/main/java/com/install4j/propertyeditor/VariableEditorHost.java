package com.install4j.propertyeditor;

import com.install4j.config.variables.VariableScope;
import com.install4j.dialog.FrameProvider;
import com.install4j.ui.MainFrame;

import java.util.EnumSet;
import java.util.Set;

/**
 * Something that opens text editors with variable support: it names the main frame and the
 * kinds of variables the editor's variable menu offers.
 */
public interface VariableEditorHost extends FrameProvider {

    @Override
    MainFrame getFrame();

    default Set<VariableScope> getSupportedVariableTypes() {
        return EnumSet.allOf(VariableScope.class);
    }

    default boolean isInsertFilePathAction() {
        return false;
    }

    default boolean isInsertDirectoryPathAction() {
        return false;
    }
}
