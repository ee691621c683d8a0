/*
 * Installation options page for directory entries that adds an overridable Unix directory mode
 * below the inherited options. It joins each step of InstallOptionsPage: an extra check box and
 * mode editor are created, listened to, laid out through addExtraComponents, enabled by
 * updateEnabledStates, and loaded, saved and validated next to the file mode.
 */
package com.install4j.distribution.entry.editor;

import com.install4j.config.files.DirEntry;
import com.install4j.dialog.DefaultAccessRights;
import com.install4j.dialog.UnixModeEditor;
import com.install4j.designer.tree.FilesPanel;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class UnixDirectoryModePage extends InstallOptionsPage {
    private JCheckBox unixDirectoryBox;
    private UnixModeEditor directoryModeChooser;

    public UnixDirectoryModePage(FilesPanel filesPanel) {
        // No initPage call here, because the superclass constructor already makes it.
        super(filesPanel, pageName);
    }

    private static final String pageName = UnixDirectoryModePage.class.getName();

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == unixDirectoryBox) {
            updateEnabledStates();
        } else
            super.actionPerformed(e);
    }

    @Override
    public void onRefresh() {
        DirEntry entry = (DirEntry)getEditor().getEntry();
        // With no entry the method returns before super.onRefresh, so the inherited controls are
        // not refreshed either.
        if (entry == null)
            return;

        unixDirectoryBox.setSelected(entry.isOverrideDirMode());
        directoryModeChooser.setText(entry.getDirMode());
        // super runs last because its updateEnabledStates call, overridden below, reads the
        // directory check box that was just loaded.
        super.onRefresh();
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        DirEntry entry = (DirEntry)getEditor().getEntry();
        entry.setOverrideDirMode(unixDirectoryBox.isSelected());
        entry.setDirMode(directoryModeChooser.getText());
    }

    @Override
    public boolean validatePage() {
        // The directory mode is checked first; && short-circuits, so the file mode is only checked
        // once the directory mode passes.
        return validateFileMode(directoryModeChooser) && super.validatePage();
    }

    @Override
    protected void updateEnabledStates() {
        super.updateEnabledStates();

        // Same rule as the inherited controls: the directory mode editor is enabled only while its
        // box is ticked.
        directoryModeChooser.setEnabled(unixDirectoryBox.isSelected());
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        unixDirectoryBox = new JCheckBox("Unix directory mode:");
        directoryModeChooser = new UnixModeEditor(DefaultAccessRights.DIRECTORY);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        unixDirectoryBox.addActionListener(this);
    }

    @Override
    protected void addExtraComponents(JPanel panel) {
        panel.add(unixDirectoryBox, "newline");
        panel.add(directoryModeChooser);
    }

    @Override
    protected String getModeLabel() {
        // Labels the inherited mode row as the file mode, to tell it apart from the directory mode
        // row added here.
        return "Unix file mode:";
    }
}
