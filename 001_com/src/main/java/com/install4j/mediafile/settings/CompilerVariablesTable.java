/*
 * Table of compiler variable overrides for the media file being edited in the wizard, with one
 * editable row per project compiler variable. Each row reads its starting value from the media
 * file's VariableOverrides and writes changes back to it, and the table itself is every row's
 * modification listener.
 */
package com.install4j.mediafile.settings;

import com.melmedor.ui.variables.VariableButtonFactory;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.installer.VariableOverrides;
import com.install4j.dialog.OverrideResetEditor;
import com.install4j.ui.MainFrame;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.stream.Collectors;

public class CompilerVariablesTable extends OverrideResetEditor<VariableEntry> {

    /**
     * The wizard gives access both to the project, through its owner frame, and to the media file
     * whose overrides are edited.
     */
    private MediaFileWizard frame;

    public CompilerVariablesTable(MediaFileWizard frame, VariableButtonFactory variableButtonFactory, ModificationListener modificationListener) {
        super(frame.getContentComponent(), variableButtonFactory, modificationListener);
        this.frame = frame;
        initSelector();
    }

    protected String getNameColumnName() {
        return "Variable name";
    }

    protected String getValueColumnName() {
        return "Variable value";
    }

    @Override
    public void hasOverriddenRows() {
        // Rebuilds the element list from the project's compiler variables in their stored order;
        // when no variables are defined, the table ends up empty.
        setElements(frame.getOwner().getFrame().getProject2().getApplicationSettings().getCompilerVariables().getItems().stream().map(this::createRow).collect(Collectors.toList()));
    }

    protected MainFrame getProject() {
        return frame.getOwner().getFrame();
    }

    private VariableEntry createRow(CompilerVariable item) {
        // Every row shares the same VariableOverrides instance, so an override set in one row is
        // stored alongside the others.
        return new VariableEntry(item, frame, lookupValue(item.getName()), getVariableSettings(), this);
    }

    private String lookupValue(String name) {
        // The lookup goes by variable name, so an override stays attached to a variable only while
        // the name still matches.
        return getVariableSettings().getOverride(name);
    }

    private VariableOverrides getVariableSettings() {
        return frame.getMediaFile().getVariableOverrides();
    }

}
