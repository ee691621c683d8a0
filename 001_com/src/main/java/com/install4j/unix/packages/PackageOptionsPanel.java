/*
 * Shared options page for native packages. It has an overwrite-policy checkbox plus dependencies
 * and replaced-packages fields, with overridable hooks for extra rows, dependency help and summary
 * rows. The settings are read from and written to the PackageArchiveFile in the wizard context.
 * Subclasses extend each hook by calling super first, so the shared rows always come before the
 * package-specific ones.
 */
package com.install4j.unix.packages;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.installer.PackageArchiveFile;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public abstract class PackageOptionsPanel extends MediaFileEditor {

    public static final String title = "Package options";

    /**
     * Built from PackageOptionsPanel.class, not getClass(), so the Deb and RPM pages share one
     * key. Subclasses pass this key to checkNotEmpty to say which page an error belongs to.
     */
    protected static final String optionsKey = PackageOptionsPanel.class.getName();

    private JCheckBox overwriteCheckBox;
    private JTextField dependenciesField;
    private JTextField replacedField;

    /**
     * initUi runs inside this constructor, before any subclass constructor body or field
     * initializer.
     */
    protected PackageOptionsPanel(MediaFileWizard wizard) {
        super(wizard, optionsKey);
        initUi();
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        overwriteCheckBox = new JCheckBox("Register files with overwrite policy \"Never\" as config files");
        dependenciesField = new UndoableTextField();
        replacedField = new UndoableTextField();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        PackageArchiveFile options = getOptions();
        overwriteCheckBox.setSelected(options.isOverwriteNeverAsConfigFiles());
        dependenciesField.setText(options.getDependencies(false));
        replacedField.setText(options.getReplacedPackages(false));
    }

    /**
     * Dependencies and replaced packages are trimmed before they are stored.
     */
    @Override
    public void saveSettings() {
        super.saveSettings();
        PackageArchiveFile options = getOptions();
        options.setOverwriteNeverAsConfigFiles(overwriteCheckBox.isSelected());
        options.setDependencies(dependenciesField.getText().trim());
        options.setReplacedPackages(replacedField.getText().trim());
    }

    /**
     * An outer one-column panel holds an inner two-column label and field panel that grows
     * horizontally. The two hooks are called in a fixed order, so the overwrite row comes first
     * and the dependency rows follow.
     */
    @Override
    protected JPanel createContentPanel() {
        JPanel optionsPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
        panel.add(new MultiLineLabel("Several package-specific options can be configured for this media file."), "spanx, growx, wrap para");
        addOverwriteOption(panel);
        addDependencyOptions(panel);
        optionsPanel.add(panel, "growx");
        return optionsPanel;
    }

    protected void addOverwriteOption(JPanel panel) {
        ComponentUtils.addWithHelp(overwriteCheckBox, "spanx", panel, "If selected, all files that have an overwrite policy \"Never\" from their configuration in the <a href=\"install4j.concepts.files\">distribution tree</a> are marked as config files. When updating the package through the package manager, those files will not be changed and they are kept when the package is removed.");
    }

    /**
     * The help for the dependencies field is the fixed text with getDependencyHelp appended
     * directly, so a subclass can add format notes.
     */
    protected void addDependencyOptions(JPanel panel) {
        panel.add(new JLabel("Dependencies:"));
        ComponentUtils.addFieldWithHelp(createComponent(dependenciesField), "growx", panel, "You can optionally enter a comma-separated list of packages whose availability will have to be ensured by the package management at installation time." + getDependencyHelp());
        panel.add(new JLabel("Replaced packages:"));
        ComponentUtils.addFieldWithHelp(createComponent(replacedField), "growx", panel, "You can optionally enter a comma-separated list of packages that will be removed when this package is installed.<p>This is useful if you want to change your package name and avoid duplicate installations.</p>");
    }

    /**
     * Empty by default, so the dependencies help is only the base text unless a subclass overrides
     * this.
     */
    @Localizable
    protected String getDependencyHelp() {
        return "";
    }

    private PackageArchiveFile getOptions() {
        return (PackageArchiveFile)getContext().getConfig();
    }

    /**
     * The media config must be a PackageArchiveFile; any other type throws ClassCastException at
     * the cast. The rows come from the addSummaryRows hook and are written as one HTML table.
     */
    @Override
    public void writeSummary(PrintWriter pw, MediaInstallerConfig config) {
        List<String[]> rows = new ArrayList<>();
        addSummaryRows(rows, (PackageArchiveFile)config);
        HtmlReport.writeTable(pw, rows);
    }

    /**
     * Text values are HTML-escaped, and the overwrite flag is shown through checkBoxHtml.
     */
    protected void addSummaryRows(List<String[]> rows, PackageArchiveFile config) {
        rows.add(new String[]{"Register files with overwrite policy \"Never\" as config files", HtmlReport.checkBoxHtml(config.isOverwriteNeverAsConfigFiles())});
        rows.add(new String[]{"Dependencies", StringEscaper.escape(config.getDependencies(false))});
        rows.add(new String[]{"Replaced packages", StringEscaper.escape(config.getReplacedPackages(false))});
    }
}
