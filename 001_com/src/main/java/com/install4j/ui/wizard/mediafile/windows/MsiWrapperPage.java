/*
 * Wizard page that decides whether a Windows installer gets an MSI wrapper, along with its
 * installation scope, its product ID source and a custom product ID field. loadSettings and
 * saveSettings move these values between the controls and the WindowsInstallerFile from the media
 * file model. The radio buttons are linked to the wrapper checkbox through BorderUtils.enableWith,
 * and the custom ID field is linked to the CUSTOM product ID option. writeSummary reports the same
 * settings as an HTML table and lists scope and ID only when the wrapper is on.
 */
package com.install4j.ui.wizard.mediafile.windows;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.platform.MsiProductIdType;
import com.install4j.config.installer.WindowsInstallerFile;
import com.install4j.runtime.installer.config.MsiScope;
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

public class MsiWrapperPage extends MediaFileEditor {
    public static final String TITLE = "MSI wrapper";
    /**
     * Names assigned to the checkbox and field in createComponents, public so other code can look
     * the components up by name.
     */
    public static final String CREATE_MSI_CHECKBOX_NAME = "createMsiWrapperCheckBox";
    public static final String PRODUCT_ID_FIELD_NAME = "customProductIdTextField";
    /**
     * Page id passed to the superclass and to validateNotEmpty.
     */
    private static final String CLASS_NAME = MsiWrapperPage.class.getName();
    private JCheckBox msiCheckBox;
    private EnumRadioButtonGroup<MsiScope> scopeSelector;
    private EnumRadioButtonGroup<MsiProductIdType> productIdSelector;
    private JTextField productIdField;

    public MsiWrapperPage(MediaFileWizard mediaFileWizard) {
        super(mediaFileWizard, CLASS_NAME);
        this.initPage();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        // getSettings casts the config to WindowsInstallerFile, so this page only works with
        // installer media.
        WindowsInstallerFile windowsInstallerFile = this.getSettings();
        this.msiCheckBox.setSelected(windowsInstallerFile.isMsi());
        this.scopeSelector.setSelectedValue(windowsInstallerFile.getMsiScope());
        this.productIdSelector.setSelectedValue(windowsInstallerFile.getMsiProductIdType());
        this.productIdField.setText(windowsInstallerFile.getMsiCustomProductId(false));
    }

    @Override
    public void saveSettings() {
        WindowsInstallerFile windowsInstallerFile = this.getSettings();
        windowsInstallerFile.setMsi(this.msiCheckBox.isSelected());
        windowsInstallerFile.setMsiScope(this.scopeSelector.getSelectedValue());
        windowsInstallerFile.setMsiProductIdType(this.productIdSelector.getSelectedValue());
        // The custom ID is trimmed before storing, so whitespace around it is dropped; a field
        // holding only spaces is stored as an empty string.
        windowsInstallerFile.setMsiCustomProductId(this.productIdField.getText().trim());
    }

    @Override
    public void updateVisibility() {
        super.updateVisibility();
        // The SELECTABLE scope button stays visible only while it is the selected value; for
        // example, a config loaded with another scope hides it, and hidemode 3 in the content
        // panel removes its space.
        this.scopeSelector.getButton(MsiScope.SELECTABLE).setVisible(this.scopeSelector.isSelected(MsiScope.SELECTABLE));
    }

    private WindowsInstallerFile getSettings() {
        return (WindowsInstallerFile)this.getMediaFileModel().getInstallerConfig();
    }

    @Override
    public boolean validatePage() {
        // Base validation runs first; the product ID check is reached only when it passes.
        if (!super.validatePage()) {
            return false;
        } else {
            // The page id and the field are passed along with the message, and the method's
            // boolean becomes the page result.
            return this.validateNotEmpty(CLASS_NAME, this.productIdField, "Please enter the custom product ID");
        }
    }

    @Override
    public String getDisplayName() {
        return "MSI wrapper";
    }

    @Override
    protected String getDescription() {
        return "Configure an MSI wrapper for the installer";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        this.msiCheckBox = new JCheckBox("Create an MSI wrapper");
        this.msiCheckBox.setName("createMsiWrapperCheckBox");
        this.scopeSelector = new EnumRadioButtonGroup<>(MsiScope.values());
        // Every scope button is linked to the wrapper checkbox through the decorator, which is
        // applied to each button the group creates.
        this.scopeSelector.setButtonDecorator((component) -> BorderUtils.enableWith(component, this.msiCheckBox));
        this.productIdSelector = new EnumRadioButtonGroup<>(MsiProductIdType.values());
        this.productIdSelector.setButtonDecorator((component) -> BorderUtils.enableWith(component, this.msiCheckBox));
        this.productIdField = new UndoableTextField();
        this.productIdField.setName("customProductIdTextField");
        // The custom ID field is linked to the CUSTOM radio button rather than directly to the
        // wrapper checkbox.
        BorderUtils.enableWith(this.productIdField, this.productIdSelector.getButton(MsiProductIdType.CUSTOM));
    }

    @Override
    protected JPanel createContentPanel() {
        // hidemode 3 makes invisible components take no cell space, which updateVisibility relies
        // on when it hides the SELECTABLE button.
        JPanel contentPanel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[][grow]"));
        contentPanel.add((new HintComponent("You can optionally generate an MSI wrapper instead of a regular executable. This should only be done if the MSI is strictly required, otherwise the executable is the better option. See the help on <a href=\"install4j.concepts.mediaFiles\">media files</a> for more information.")).getComponent(), "spanx, growx, wrap para");
        contentPanel.add(this.msiCheckBox, "spanx, wrap unrel");
        contentPanel.add(new JLabel("Installation scope:"), "gapleft " + ButtonSizes.LABEL_INDENT);
        this.scopeSelector.addToPanel(contentPanel, "", "skip|", "skip|");
        contentPanel.add(new JLabel("MSI product ID:"), "newline para, gapleft " + ButtonSizes.LABEL_INDENT);
        this.productIdSelector.addToPanel(contentPanel, "", "skip|", "skip|");
        // "skip" leaves the label column empty, so the field sits in the growing second column
        // below the product ID buttons, indented by FIELD_INDENT.
        contentPanel.add(this.decorateField(this.productIdField), "skip, growx, gapleft " + ButtonSizes.FIELD_INDENT);
        return contentPanel;
    }

    @Override
    public void writeSummary(PrintWriter out, MediaInstallerConfig mediaInstallerFile) {
        WindowsInstallerFile windowsInstallerFile = (WindowsInstallerFile)mediaInstallerFile;
        List<String[]> summaries = new ArrayList<>();
        boolean msi = windowsInstallerFile.isMsi();
        summaries.add(new String[]{"Create MSI wrapper", HtmlReport.checkBoxHtml(msi)});
        // Scope and product ID rows are added only when the wrapper is enabled; with it off the
        // table has a single row.
        if (msi) {
            summaries.add(new String[]{"MSI installation scope", windowsInstallerFile.getMsiScope().toString()});
            MsiProductIdType productId = windowsInstallerFile.getMsiProductIdType();
            // For CUSTOM the row shows the stored custom ID; for any other type it shows the
            // enum's toString.
            summaries.add(new String[]{"MSI product ID", productId == MsiProductIdType.CUSTOM ? windowsInstallerFile.getMsiCustomProductId(false) : productId.toString()});
        }

        HtmlReport.writeTable(out, summaries);
    }
}
