/*
 * Adds RPM-specific operating system and architecture fields below the shared package options,
 * both required. Loading, saving and summary rows call the superclass first, while validation
 * checks the two fields before the superclass.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.installer.PackageArchiveFile;
import com.install4j.config.installer.RpmArchiveFile;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;

public class RpmPackageOptionsPanel extends PackageOptionsPanel {

    private UndoableTextField osField;
    private UndoableTextField archField;

    public RpmPackageOptionsPanel(MediaFileWizard wizard) {
        super(wizard);
    }

    @Override
    @Nls
    protected String getTitle() {
        return "RPM Package Options";
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        RpmArchiveFile options = getOptions();
        osField.setText(options.getOs(false));
        archField.setText(options.getArch(false));
    }

    /**
     * The operating system and architecture are saved as typed, without trimming.
     */
    @Override
    public void saveSettings() {
        super.saveSettings();
        RpmArchiveFile options = getOptions();
        options.setOs(osField.getText());
        options.setArch(archField.getText());
    }

    private RpmArchiveFile getOptions() {
        return (RpmArchiveFile)getContext().getConfig();
    }

    /**
     * The && chain stops at the first failure, checking the operating system, then the
     * architecture, then the superclass, and reports a field error on the page keyed by
     * optionsKey.
     */
    @Override
    public boolean validateSettings() {
        return checkNotEmpty(optionsKey, osField, "Please enter the operating system")
                && checkNotEmpty(optionsKey, archField, "Please enter the architecture")
                && super.validateSettings();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        osField = new UndoableTextField(15);
        archField = new UndoableTextField(15);
    }

    /**
     * "newline unrel" starts the RPM fields on a new row with an unrelated gap, after the shared
     * dependency rows. The compact fields keep their 15-column width instead of growing.
     */
    @Override
    protected void addDependencyOptions(JPanel panel) {
        super.addDependencyOptions(panel);
        panel.add(new JLabel("Operating system:"), "newline unrel");
        ComponentUtils.addCompactFieldWithHelp(createComponent(osField), panel, "By default, the operating system of the RPM is set to \"linux\", here you can change it to something else.");
        panel.add(new JLabel("Architecture:"));
        ComponentUtils.addCompactFieldWithHelp(createComponent(archField), panel, "By default, the architecture is set to \"i386\", here you can change it to something else.");
    }

    @Override
    protected void addSummaryRows(List<String[]> rows, PackageArchiveFile options) {
        super.addSummaryRows(rows, options);
        RpmArchiveFile rpmopts = (RpmArchiveFile)options;
        rows.add(new String[]{"Operating system", StringEscaper.escape(rpmopts.getOs(false))});
        rows.add(new String[]{"Architecture", StringEscaper.escape(rpmopts.getArch(false))});
    }
}
