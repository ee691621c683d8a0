/*
 * Adds Deb-specific settings to the shared package options page: bzip2 compression, a description,
 * a maintainer email and an optional architecture. The architecture field is enabled only while
 * its checkbox is ticked, and this panel listens to that checkbox itself. Loading, saving,
 * validation and summary rows each call the superclass first, except validation, which checks the
 * architecture before the superclass. All values are read from and written to the
 * DebianArchiveFile in the wizard context.
 */
package com.install4j.unix.packages;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.installer.DebianArchiveFile;
import com.install4j.config.installer.PackageArchiveFile;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nls;

public class DebPackageOptionsPanel extends PackageOptionsPanel {
    private JCheckBox bzip2Checkbox;
    private JTextField descriptionField;
    private JTextField maintainerField;

    private JCheckBox architectureCheckBox;
    private UndoableTextField architectureField;

    public DebPackageOptionsPanel(MediaFileWizard wizard) {
        super(wizard);
    }

    /**
     * This panel is the action listener for the architecture checkbox, which addListeners
     * registers. Events from any other source are passed to the superclass's handler.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == architectureCheckBox) {
            updateArchitectureState();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    @Nls
    protected String getTitle() {
        return "Deb Package Options";
    }

    /**
     * JCheckBox.setSelected does not fire an ActionEvent, so the field's enabled state is synced
     * by hand after the checkbox is loaded.
     */
    @Override
    public void loadSettings() {
        super.loadSettings();
        DebianArchiveFile options = getOptions();
        bzip2Checkbox.setSelected(options.isBzip());
        descriptionField.setText(options.getDescription(false));
        maintainerField.setText(options.getMaintainerEmail(false));
        architectureCheckBox.setSelected(options.isArchitectureSet());
        architectureField.setText(options.getArchitecture(false));
        updateArchitectureState();
    }

    /**
     * The architecture text is saved even when the checkbox is off, so it is kept for the next
     * time the box is ticked. Unlike the description and email, it is stored untrimmed.
     */
    @Override
    public void saveSettings() {
        super.saveSettings();
        DebianArchiveFile options = getOptions();
        options.setBzip(bzip2Checkbox.isSelected());
        options.setDescription(descriptionField.getText().trim());
        options.setMaintainerEmail(maintainerField.getText().trim());
        options.setArchitectureSet(architectureCheckBox.isSelected());
        options.setArchitecture(architectureField.getText());
    }

    private DebianArchiveFile getOptions() {
        return (DebianArchiveFile)getContext().getConfig();
    }

    /**
     * The architecture must be non-empty only when its checkbox is ticked. The error is reported
     * on the page keyed by optionsKey, and the superclass checks run only if this one passes.
     */
    @Override
    public boolean validateSettings() {
        if (architectureCheckBox.isSelected() && !checkNotEmpty(optionsKey, architectureField, "Please enter the architecture")) {
            return false;
        }
        return super.validateSettings();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        bzip2Checkbox = new JCheckBox("Use bzip2 compression method");
        descriptionField = new UndoableTextField();
        maintainerField = new UndoableTextField();
        architectureCheckBox = new JCheckBox("Set architecture: ");
        architectureField = new UndoableTextField(15);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        architectureCheckBox.addActionListener(this);
    }

    private void updateArchitectureState() {
        architectureField.setEnabled(architectureCheckBox.isSelected());
    }

    /**
     * The bzip2 checkbox goes on the row right after the shared overwrite option.
     */
    @Override
    protected void addOverwriteOption(JPanel optionsPanel) {
        super.addOverwriteOption(optionsPanel);
        ComponentUtils.addWithHelp(bzip2Checkbox, "spanx", optionsPanel, "bzip2 compression is much slower but more efficient than the standard gzip compression.");
    }

    /**
     * The shared dependency and replaced-package rows come first. "newline unrel" then starts the
     * Deb fields on a new row with an unrelated-gap spacing, and the architecture checkbox and its
     * field share one row.
     */
    @Override
    protected void addDependencyOptions(JPanel optionsPanel) {
        super.addDependencyOptions(optionsPanel);
        optionsPanel.add(new JLabel("Archive description:"), "newline unrel");
        ComponentUtils.addFieldWithHelp(createComponent(descriptionField), "growx", optionsPanel, "You can optionally enter a descriptive text that will be displayed by package managers.");
        optionsPanel.add(new JLabel("Maintainer email:"));
        ComponentUtils.addFieldWithHelp(createComponent(maintainerField), "growx", optionsPanel, "You can optionally enter an email address that will be displayed by package managers.");
        ComponentUtils.addPairWithHelp(architectureCheckBox, createComponent(architectureField), "", optionsPanel, "By default, the architecture of the target system is not restricted, here you can change it to a specific value like <tt>i386</tt>.");
    }

    /**
     * The superclass appends this text straight after its own dependencies help, with no
     * separator, so it starts with its own paragraph tag.
     */
    @Override
    @Localizable
    protected String getDependencyHelp() {
        return "<p>Write <b>recommended dependencies</b> with a <tt>*</tt> suffix like <tt>a*</tt> (this is weaker than a regular dependency without a suffix and can be disabled by the user) and <b>suggested dependencies</b> with a <tt>?</tt> suffix like <tt>a?</tt> (this is the weakest form of dependency that will just be displayed on demand).</p>" +
                "<p>If you deliver the .deb file as a download, the user will have to install it with</p>" +
                "<pre>sudo dpkg -i your_package.deb</pre>" +
                "<p>As a low-level Debian tool, <tt>dpkg</tt> by itself does not handle dependencies automatically. If dependencies are missing, <tt>dpkg</tt> will simply report a failure due to the missing dependencies. If you need to install dependencies from configured repositories with an external .deb file, the installation is a 2-step process:</p>" +
                "<pre>sudo dpkg -i your_package.deb\n" +
                "sudo apt-get install -f</pre>" +
                "<p>The second line installs the missing dependencies from the repositories.</p>";
    }

    /**
     * When no architecture is set, the summary shows the literal "all" in place of the stored
     * value.
     */
    @Override
    protected void addSummaryRows(List<String[]> rows, PackageArchiveFile options) {
        super.addSummaryRows(rows, options);
        DebianArchiveFile debopts = (DebianArchiveFile)options;
        rows.add(new String[]{"Use bzip2 compression method", HtmlReport.checkBoxHtml(debopts.isBzip())});
        rows.add(new String[]{"Archive description", StringEscaper.escape(debopts.getDescription(false))});
        rows.add(new String[]{"Maintainer email", StringEscaper.escape(debopts.getMaintainerEmail(false))});
        rows.add(new String[]{"Architecture", debopts.isArchitectureSet()?StringEscaper.escape(debopts.getArchitecture(false)):"all"});
    }
}
