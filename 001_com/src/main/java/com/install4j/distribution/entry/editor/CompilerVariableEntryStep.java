/*
 * A wizard step that edits a compiler-variable file entry: which compiler variable to read and
 * which path separator splits its value. The VariableEditorPanel created in createComponents holds
 * the state. onRefresh copies the edited entry into it, saveData writes the panel back, and
 * createContentPanel places it under a hint. createComponents must therefore have run before any
 * of those.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.HintComponent;
import com.melmedor.ui.variables.editor.VariableEditorPanel;
import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CompilerVariableEntryStep extends FileEntryHandler {

    private static final String CLASS_NAME = CompilerVariableEntryStep.class.getName();

    private VariableEditorPanel variableChooser;

    public CompilerVariableEntryStep(FilesPanel editor) {
        super(editor, CLASS_NAME);
        initialize();
    }

    @Override
    public String getTypeName() {
        return "Compiler variable";
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The cast requires the editor's current entry to be a CompilerVariableEntry or null; any
        // other entry type throws ClassCastException.
        final CompilerVariableEntry entry = (CompilerVariableEntry) getEditor().getEntry();

        if (entry == null) {
            variableChooser.reset();
        } else {
            variableChooser.setVariableName(entry.getVariableName(false));
            variableChooser.setPathSeparator(entry.getPathSeparator(false));
        }
    }

    @Override
    public void saveData() {
        super.saveData();
        // Unlike onRefresh, there is no null check here, so an entry must be present when saving.
        final CompilerVariableEntry entry = (CompilerVariableEntry) getEditor().getEntry();
        entry.setVariableName(variableChooser.getVariableName());
        entry.setPathSeparator(variableChooser.getPathSeparator());
    }

    /**
     * @return The title of this step.
     */
    @Override
    protected String getTitle() {
        return "Specify the compiler variable that should be read";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // The validation callback forwards each field and value to requireText, tagged with this
        // class's name.
        variableChooser = new VariableEditorPanel(this, (field, value) -> requireText(CLASS_NAME, field, value));
    }

    /**
     * @return The content component of this step.
     */
    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", ""));

        panel.add(new HintComponent("The compiler variable must exist at compile-time and contain a list of JAR files, separated with the specified separator.<br/><br/>For missing files, a warning will be printed during the build<br/>"), "growx");
        panel.add(variableChooser, "newline para, growx");

        return panel;
    }
}
