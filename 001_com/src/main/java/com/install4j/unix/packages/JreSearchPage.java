/*
 * Wizard page with one checkbox that makes Unix media require a 64-bit JRE. loadSettings and
 * saveSettings move the flag between the checkbox and the installer config viewed as a
 * Require64BitVmHolder. writeSummary reports it as a single HTML row. The battered constructor
 * argument is kept as launchersOnly and changes only the description text.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.HintComponent;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.platform.Require64BitVmHolder;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class JreSearchPage extends MediaFileEditor {
    public static final String TITLE = "JRE Search Options";
    public static final String REQUIRE_64BIT_NAME = "require64Bit";
    private static final String CLASS_NAME = JreSearchPage.class.getName();
    private JCheckBox require64BitCheckBox;
    private boolean launchersOnly;

    public JreSearchPage(MediaFileWizard wizard, boolean battered) {
        super(wizard, CLASS_NAME);
        // Set before initPage so the value is in place when the page is built.
        this.launchersOnly = battered;
        this.initPage();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        Require64BitVmHolder settings = this.getSettings();
        this.require64BitCheckBox.setSelected(settings.isRequire64BitVm());
    }

    @Override
    public void saveSettings() {
        Require64BitVmHolder settings = this.getSettings();
        // Only the 64-bit flag is written; the base saveSettings is not invoked here.
        settings.setRequire64BitVm(this.require64BitCheckBox.isSelected());
    }

    private Require64BitVmHolder getSettings() {
        // The config must implement Require64BitVmHolder or ClassCastException is thrown;
        // writeSummary casts its argument the same way.
        return (Require64BitVmHolder)this.getMediaFileModel().getInstallerConfig();
    }

    @Override
    public String getDisplayName() {
        return "JRE Search Options";
    }

    @Override
    protected String getDescription() {
        // With launchersOnly true the text reads "...for launchers"; with false it adds " and
        // installer".
        return "Configure JRE search options for launchers" + (this.launchersOnly ? "" : " and installer");
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        this.require64BitCheckBox = new JCheckBox("Require a 64-bit JRE");
        this.require64BitCheckBox.setName("require64Bit");
    }

    @Override
    protected JPanel createContentPanel() {
        // A single growing column: the hint spans the width with a paragraph gap, and the checkbox
        // sits below it.
        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        contentPanel.add((new HintComponent("Unix media files do not have an inherent bitness and will work with both 32-bit and 64-bit JREs. If your application requires a 64-bit JRE, you can enable this restriction here.")).getComponent(), "growx, wrap para");
        contentPanel.add(this.require64BitCheckBox);
        return contentPanel;
    }

    @Override
    public void writeSummary(PrintWriter out, MediaInstallerConfig mediaInstallerFile) {
        // The table always has exactly one row, the flag rendered as an HTML checkbox.
        String[][] values = new String[][]{{"Require a 64-bit JRE", HtmlReport.checkBoxHtml(((Require64BitVmHolder) mediaInstallerFile).isRequire64BitVm())}};
        HtmlReport.writeTable(out, values);
    }
}
