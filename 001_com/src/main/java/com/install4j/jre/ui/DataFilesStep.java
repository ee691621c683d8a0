/*
 * Edits how installer data files are delivered, using a radio group over every DataFileType and a
 * download URL field. The field is enabled, and its URL validated, only while DOWNLOADABLE is
 * selected. Settings load from and save to MediaFileSettings. Both loading and radio-button events
 * call updateUrlFieldState, so the enabled state follows the selected type. The summary reports
 * only the data file type.
 */
package com.install4j.jre.ui;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.LabelUtil;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.installer.DataFileType;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class DataFilesStep extends MediaFileEditor {
    public static final String title = "Data files";
    /**
     * This name is assigned to the URL field in createComponents, so other code can find that
     * field by component name.
     */
    public static final String urlFieldName = "downloadUrlTextField";

    private final static String classKey = DataFilesStep.class.getName();

    private EnumRadioButtonGroup<DataFileType> dataTypeSelector;

    private JTextField downloadUrlField;

    public DataFilesStep(MediaFileWizard wizard) {
        super(wizard, classKey);
        initialize();
    }

    /**
     * Radio-button events only refresh whether the URL field is enabled; all other events go to
     * the parent.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (dataTypeSelector.isSource(source)) {
            updateUrlFieldState();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));

        panel.add(new HintComponent("The files in the distribution tree can be included into the installer, " +
                "placed externally into a directory next to the installer or be downloaded during the installation." +
                "<p>See the <a href=\"install4j.concepts.dataFiles\">help topic on data files</a> for more information.</p>").getComponent(), "growx, wrap para");

        panel.add(new JLabel("Files should be:"), "wrap para");
        dataTypeSelector.addTo(panel);

        JLabel label = new JLabel("HTTP download URL:");
        // The "split" constraint keeps the label and the field that follows it in one cell,
        // indented by indentGap under the radio buttons.
        panel.add(LabelUtil.attachLabel(label, downloadUrlField), "split, gapleft " + indentGap);

        ComponentUtils.addWithHelp(createComponent(downloadUrlField), "growx", panel, "Enter a URL that points to a directory where you " +
                "will host the generated data files.");

        return panel;
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected String getDescription() {
        return "Installer data files";
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        MediaFileSettings mediaFileSettings = (MediaFileSettings) getWizard().getMediaFile();
        dataTypeSelector.select(mediaFileSettings.getDataFileType());
        downloadUrlField.setText(mediaFileSettings.getDownloadURL(false));

        // This has to run after select so that the enabled state matches the type just loaded.
        updateUrlFieldState();
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        MediaFileSettings mediaFileSettings = (MediaFileSettings) getWizard().getMediaFile();
        mediaFileSettings.setDataFileType(dataTypeSelector.getSelected());
        // The URL is saved whatever the type, so a URL typed earlier is kept when the user
        // switches away from DOWNLOADABLE.
        mediaFileSettings.setDownloadURL(downloadUrlField.getText());
    }

    @Override
    public boolean validate() {
        return super.validate() && validateDownloadUrl();
    }

    // The URL is only required when the data files are downloaded
    private boolean validateDownloadUrl() {
        // Other types skip the URL check, so text in a disabled field never blocks validation.
        if (dataTypeSelector.isSelected(DataFileType.DOWNLOADABLE)) {
            return validateUrl(downloadUrlField);
        }
        return true;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        dataTypeSelector = new EnumRadioButtonGroup<>(DataFileType.values());
        // The field starts with a single space, which loadSettings replaces with the stored URL.
        downloadUrlField = new UndoableTextField(" ");
        downloadUrlField.setName(urlFieldName);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        dataTypeSelector.addActionListener(this);
    }

    private void updateUrlFieldState() {
        boolean downloadable = dataTypeSelector.isSelected(DataFileType.DOWNLOADABLE);
        downloadUrlField.setEnabled(downloadable);
    }

    @Override
    public void writeSummary(PrintWriter p, MediaInstallerConfig mediaInstallerConfig) {
        MediaFileSettings mediaFileSettings = (MediaFileSettings) mediaInstallerConfig;
        // Writes a table with one row; the download URL is not included.
        HtmlReport.writeTable(p, new String[][] {{"Data file type", mediaFileSettings.getDataFileType().toString()}});
    }
}
