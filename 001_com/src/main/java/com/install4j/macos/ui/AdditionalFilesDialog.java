/*
 * Entry type dialog for additional DMG files that offers the four DmgEntryType values in
 * declaration order, with a fixed help id, title and frame width. Before each showing it checks
 * the page's file list and hides the icon location type unless an extracted archive entry is
 * present.
 */
package com.install4j.macos.ui;

import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.install4j.config.entries.ExtractedArchiveEntry;
import com.install4j.launchd.AdditionalFilesPage;

import java.util.Arrays;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class AdditionalFilesDialog extends EntryTypeDialog {
    private static final int FRAME_WIDTH = -600;

    private static final String HELP_ID = "install4j.concepts.dmgStyling";

    /**
     * Holds the file list that setVisible checks; it is assigned before initialize() is called.
     */
    private final AdditionalFilesPage page;

    public AdditionalFilesDialog(AdditionalFilesPage characterEncodingPanel) {
        // The page supplies the dialog owner and its frame, and the same frame is passed for both
        // frame arguments.
        super(characterEncodingPanel.getDialogOwner(), characterEncodingPanel.getFrame(), characterEncodingPanel.getFrame());
        page = characterEncodingPanel;
        initialize();
    }

    @Override
    protected List<? extends EntryAction> getEntryTypes() {
        return Arrays.asList(DmgEntryType.values());
    }

    @Override
    protected String getHelpId() {
        return HELP_ID;
    }

    @Override
    protected String getTitleText() {
        return "Configure Additional Files in the DMG";
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            boolean hasArchiveEntries = page.getFileList().getElements().stream()
                    .anyMatch((entry) -> entry instanceof ExtractedArchiveEntry);

            JRadioButton iconEntryRadio = getTypeButton(DmgEntryType.ICON_LOCATION);
            // Icon location entries name items inside extracted archives, so that type is hidden
            // when the list has no ExtractedArchiveEntry. If the hidden type was selected, the selection
            // falls back to FILE.
            iconEntryRadio.setVisible(hasArchiveEntries);
            if (!hasArchiveEntries && iconEntryRadio.isSelected()) {
                getTypeButton(DmgEntryType.FILE).setSelected(true);
            }
        }

        // Called after the adjustments, so the dialog opens with them applied; setVisible(false)
        // skips the adjustments.
        super.setVisible(b);
    }
}
