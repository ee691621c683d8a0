/*
 * Helper, not itself a Swing component, that owns the volume name text field and adds a labelled,
 * hinted row for it to a parent panel. The owner calls addVolumeNameRow once during layout, then
 * loadFromConfig and saveToConfig to move the name between the field and a MacosMediaCommon
 * config. validate rejects an empty field through the owning page's check. The static
 * addSummaryRow writes the escaped stored name.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.ui.mediafile.MediaFileEditor;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VolumeNamePanel {
    private UndoableTextField volumeNameField;

    public VolumeNamePanel() {
        volumeNameField = new UndoableTextField();
    }

    public void addVolumeNameRow(JPanel parent, String constraints, MediaFileEditor page) {
        // The label is tied to the field and placed with the caller's constraints, which decide
        // its indent.
        parent.add(BorderUtils.combine(new JLabel("Volume name:"), volumeNameField), constraints);
        // The field goes through the page's createComponent before being added in a growing row
        // with the hint.
        ComponentUtils.addHintedGrowRow(page.createComponent(volumeNameField), "growx", parent, "The volume name is shown in the side bar of the Finder, when the DMG is mounted."
                + "<p>Other Finder windows will show the volume name of the DMG in their side bars and a link to the mounted DMG will be shown on the desktop. This name should be shorter than the installer name, so by default it is set to the short name of the project.</p>");
    }

    public void loadFromConfig(MacosMediaCommon config) {
        volumeNameField.setText(config.getVolumeName(false));
    }

    public void saveToConfig(MacosMediaCommon config) {
        // Trimmed, so a name made only of spaces is stored as an empty string.
        config.setVolumeName(volumeNameField.getText().trim());
    }

    public boolean validate(MediaFileEditor page) {
        // Passes the owning page's name as the first argument, where DmgStylingPage passes its
        // page class name; a failed check returns false to the caller.
        if (!page.checkTextNotEmpty(page.getName(), volumeNameField, "Please enter the volume name")) {
            return false;
        }

        return true;
    }

    public static void addSummaryRow(MacosMediaCommon config, List<String[]> tableRows) {
        // The stored name is escaped because the summary table is HTML.
        tableRows.add(new String[] { "Volume name", StringEscaper.escape(config.getVolumeName(false)) });
    }

    /**
     * Exposed so ArchiveFormatPanel can tie the field to its DMG button.
     */
    public JTextField getVolumeNameField() {
        return volumeNameField;
    }
}
