/*
 * Lets a media file override the project's principal language for installer messages by choosing a
 * language and an optional custom localization file. Two radio buttons switch between the project
 * default and the override, and the language combo and the file field are enabled only in override
 * mode. loadSettings copies the media file's override flag and overridden Language into the
 * controls, and saveSettings copies them back. The selected language is also kept in a client
 * property of the file field whenever it is loaded or changed. The report shows the overridden
 * language's name or an unticked box.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.gui.ValidatedEditor;
import com.welneria.internal.gui.ValidatingCellEditor;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.b.settings.Language;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.dialog.EditorFactory;
import com.install4j.dialog.FileChooserCellEditor;
import com.install4j.dialog.FileEditCellEditor;
import com.install4j.dialog.LanguageComboBox;
import com.install4j.propertyeditor.VariableEditorHost;
import com.install4j.searchsequence.language.ResourceBundleFileChooser;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class PrincipalLanguagePage extends BaseConfigStep implements ValidatingCellEditor.EditValidator, VariableEditorHost {

    public static final String TITLE = "Principal language";
    /**
     * Component names set on the radio buttons with setName.
     */
    public static final String DEFAULT_BUTTON_NAME = "defaultButton";
    public static final String OVERRIDE_BUTTON_NAME = "overrideButton";

    private static final String pageName = PrincipalLanguagePage.class.getName();

    private JRadioButton useDefaultButton;
    private JRadioButton overrideButton;
    private ButtonGroup buttonGroup;
    private JLabel principalLabel;
    private JLabel localizationLabel;
    private LanguageComboBox languageCombo;
    /**
     * File editor for the custom localization file; this page only reads, writes and enables its
     * text field.
     */
    private FileChooserCellEditor localizationEditor;

    public PrincipalLanguagePage(MediaFileWizard wizard) {
        super(wizard, pageName);
        init();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == useDefaultButton || source == overrideButton) {
            updateEnabledState();
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public void loadSettings() {
        super.loadSettings();

        MediaInstallerConfig mediaFile = getWizard().getMediaFile();

        // One radio button is selected according to the stored flag, and the ButtonGroup deselects
        // the other.
        buttonGroup.setSelected(mediaFile.isOverridePrincipalLanguage() ? overrideButton.getModel() : useDefaultButton.getModel(), true);

        Language overriddenLanguage = mediaFile.getOverriddenLanguage();
        // The combo is filled from the overridden language even in default mode, so the previous
        // override stays visible, though disabled.
        languageCombo.setSelectedItem(overriddenLanguage.getLanguageInfo());
        localizationEditor.getField().setText(overriddenLanguage.getCustomLocalizationFile(false));

        // Runs after the combo is set, so the field's client property matches the loaded language
        // whether or not the combo fired an action event.
        updateEditorMemento();

        updateEnabledState();
    }

    @Override
    public void saveSettings() {
        MediaInstallerConfig mediaFile = getWizard().getMediaFile();
        // The language and the file below are written in both modes, so the override values are
        // kept even while the project default is in use.
        mediaFile.setOverridePrincipalLanguage(overrideButton.isSelected());

        Language overriddenLanguage = mediaFile.getOverriddenLanguage();
        // The file path is trimmed, so a field holding only spaces stores an empty string.
        overriddenLanguage.setCustomLocalizationFile(localizationEditor.getField().getText().trim());
        // Only the id of the selected language is copied, into the Language object the media file
        // already holds.
        overriddenLanguage.setId(languageCombo.getSelectedLanguage().getId());
    }

    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Override
    protected String getDescription() {
        return "Override principal language for installer messages";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        useDefaultButton = new JRadioButton("Use project default");
        useDefaultButton.setName(DEFAULT_BUTTON_NAME);
        overrideButton = new JRadioButton("Override principal language settings");
        overrideButton.setName(OVERRIDE_BUTTON_NAME);
        buttonGroup = new ButtonGroup();
        buttonGroup.add(useDefaultButton);
        buttonGroup.add(overrideButton);

        localizationLabel = new JLabel("Custom localization file:");

        principalLabel = new JLabel("Principal language:");

        languageCombo = new LanguageComboBox();

        // The page is passed in twice, once for each editor interface it implements, together with
        // a resource bundle file chooser and the I18N editor type.
        localizationEditor = new FileEditCellEditor(new UndoableTextField(), this, null, getFrame(),
                new ResourceBundleFileChooser(getFrame()), getFrame(), this, EditorFactory.EditorType.I18N);
    }

    @Override
    public boolean validate(ValidatedEditor validator, String message, Object arg) {
        // Accepts every edit, so no typed value is rejected at this level.
        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        useDefaultButton.addActionListener(this);
        overrideButton.addActionListener(this);
        // Keeps the field's client property in step with every combo change, not only with
        // loading.
        languageCombo.addActionListener(e -> updateEditorMemento());
    }

    // passes the selected language on to the localization file editor
    private void updateEditorMemento() {
        localizationEditor.getField().putClientProperty("editorMemento", languageCombo.getSelectedItem());
    }

    @Override
    protected JPanel createPanel() {
        // Two columns: labels go in the first, and the combo and the file editor grow in the
        // second; spanning rows take both columns.
        String layout = "[][grow]";

        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", layout));
        panel.add(new HintComponent("In this step you can override the default <a href=\"install4j.concepts.localization\">principal language settings</a> for the project.").getComponent(), "spanx, growx, wrap para");

        panel.add(useDefaultButton, "spanx");
        panel.add(overrideButton, "spanx");

        panel.add(principalLabel, "gapleft " + GAP_SIZE);
        panel.add(languageCombo, "growx");

        panel.add(localizationLabel, "gapleft " + GAP_SIZE);
        panel.add(localizationEditor.getEditorPanel(), "growx");

        // The hint about external override starts a new row with paragraph spacing after the
        // editor rows.
        panel.add(new HintComponent("To override the language externally, you can define the variable <tt>sys.languageId</tt> with the desired two-letter ISO code."), "newline para, spanx, growx");
        return panel;
    }

    private void updateEnabledState() {
        // All four controls follow the Override button; in default mode they keep their values but
        // are disabled.
        boolean enabled = overrideButton.isSelected();
        languageCombo.setEnabled(enabled);
        localizationEditor.getField().setEnabled(enabled);
        principalLabel.setEnabled(enabled);
        localizationLabel.setEnabled(enabled);
    }

    @Override
    public void exportReport(PrintWriter report, MediaInstallerConfig mediaFile) {
        String overrideLang;
        if (mediaFile.isOverridePrincipalLanguage()) {
            // The name is escaped because it goes into an HTML table cell; in default mode the
            // override is shown as an unticked box.
            overrideLang = StringEscaper.escape(mediaFile.getOverriddenLanguage().getLanguageInfo().getName());
        } else {
            overrideLang = HtmlReport.checkBoxHtml(false);
        }
        HtmlReport.writeTable(report, new String[][] {
                {"Override principal language", overrideLang},
        });
    }
}
