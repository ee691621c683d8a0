/*
 * Table listing every media file of the project with its override of the selected compiler
 * variable. hasOverriddenRows rebuilds all rows from the tab's current variable and the project's
 * media sets. The TableChangeRecorder created here records cell edits and takes its listeners from
 * the owning MediaOverridesPanel.
 */
package com.install4j.compilervariables.ui;

import com.melmedor.undo.TableChangeRecorder;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.OverrideResetEditor;

import java.util.stream.Collectors;

public class MediaOverrideTable extends OverrideResetEditor<MediaOverrideRow> {
    private CompilerVariablesTabs parentTab;
    private MainFrame frame;
    private TableChangeRecorder<MediaOverrideRow> cellEditor;

    public MediaOverrideTable(CompilerVariablesTabs parentTab, MainFrame frame, MediaOverridesPanel panel) {
        super(parentTab, frame, parentTab.getHandler().getChangeListener());
        this.parentTab = parentTab;
        this.frame = frame;
        // The panel's createListener serves as the recorder's listener factory; each
        // MediaOverrideRow reaches the recorder through getEditors.
        this.cellEditor = new TableChangeRecorder<>(this, frame, panel::createListener);
        initSelector();
    }

    public TableChangeRecorder<MediaOverrideRow> getEditors() {
        return cellEditor;
    }

    @Override
    public void hasOverriddenRows() {
        // Replaces all rows: one per media set item, each bound to the tab's current variable;
        // with no media files the table is empty.
        CompilerVariable config = parentTab.getConfig();
        // one row per media file of the project
        setElements(frame.getProjectConfig().getMediaSetsConfig().getItems().stream().map(mediaInstallerConfig -> new MediaOverrideRow(mediaInstallerConfig, config, this)).collect(Collectors.toList()));
    }

    @Override
    protected MainFrame getProject() {
        return frame;
    }

    @Override
    protected String getNameColumnName() {
        return "Media file";
    }

    @Override
    protected String getValueColumnName() {
        return "Variable value";
    }
}
