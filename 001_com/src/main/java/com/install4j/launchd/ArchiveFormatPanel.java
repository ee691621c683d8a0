/*
 * Titled panel that chooses between the DMG and TGZ archive types, with a volume name row placed
 * between the two buttons and tied to the DMG button. loadFromConfig and saveToConfig pass the
 * same config on to the inner VolumeNamePanel after handling the format. The static addSummaryRows
 * writes the format row followed by the volume name row. isInputValid checks the volume name only
 * while DMG is selected, so a TGZ archive passes with an empty name.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.entries.ArchiveType;
import com.install4j.config.installer.macos.MacOsArchive;
import com.install4j.ui.mediafile.MediaFileEditor;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ArchiveFormatPanel extends JPanel {
    private MediaFileEditor parentPage;
    private EnumRadioButtonGroup<ArchiveType> formatSelector;
    private VolumeNamePanel volumeNamePanel;

    public ArchiveFormatPanel(MediaFileEditor parentPage) {
        this.parentPage = parentPage;
        this.formatSelector = new EnumRadioButtonGroup<ArchiveType>(ArchiveType.values());
        this.volumeNamePanel = new VolumeNamePanel();

        BorderUtils.applyTitle(this, "Archive Format");
        // Two columns: the radio buttons span both, while the volume name row puts its label in
        // the first column and the field in the growing second one.
        setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        // Adding DMG, then the volume name row, then TGZ puts the name field directly under the
        // option it belongs to.
        formatSelector.addButton(this, ArchiveType.DMG, "spanx, growx");
        // The left gap indents the volume name row under the DMG button, and the parent page is
        // passed so it can wrap the field and add the hint.
        volumeNamePanel.addVolumeNameRow(this, "gapleft " + ButtonSizes.GAP, parentPage);
        // The volume name only applies to the DMG format
        BorderUtils.combine(volumeNamePanel.getVolumeNameField(),
                formatSelector.getButtonComponent(ArchiveType.DMG));
        formatSelector.addButton(this, ArchiveType.TGZ, "spanx, growx");
    }

    protected MediaFileEditor getParentPage() {
        return parentPage;
    }

    protected EnumRadioButtonGroup<ArchiveType> getFormatSelector() {
        return formatSelector;
    }

    /**
     * VolumeNamePanel takes a MacosMediaCommon, which both MacOsArchive and MacOsDmgFile implement.
     */
    public void loadFromConfig(MacOsArchive config) {
        formatSelector.select(config.getArchiveType());
        volumeNamePanel.loadFromConfig(config);
    }

    public void saveToConfig(MacOsArchive config) {
        config.setArchiveType(formatSelector.getSelected());
        volumeNamePanel.saveToConfig(config);
    }

    public static void addSummaryRows(List<String[]> tableRows, MacOsArchive config) {
        // The enum value is escaped because the summary is HTML, and the volume name row always
        // follows it, whatever the format.
        tableRows.add(new String[]{"Archive format", StringEscaper.escape(config.getArchiveType().toString())});
        VolumeNamePanel.addSummaryRow(config, tableRows);
    }

    public boolean validateVolumeName() {
        // Delegates to the inner panel with the owning page, whose name and empty-text check the
        // inner panel uses.
        return volumeNamePanel.validate(parentPage);
    }

    /** The volume name is checked while the DMG format is selected. */
    public boolean isInputValid() {
        // The || short-circuits, so with TGZ selected this is true at once, and validateVolumeName
        // runs only for DMG.
        return formatSelector.getSelected() != ArchiveType.DMG || validateVolumeName();
    }

}
