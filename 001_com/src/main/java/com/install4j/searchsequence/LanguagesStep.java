/*
 * A project settings page for the installer's languages: a principal language with its custom
 * localization file, a table of additional languages, and two checkboxes for the language
 * selection dialog. onEnabledChanged loads the page from the project's LanguageSettings. onRefresh
 * registers an undoable binding for the principal language combo and saves the table. When the
 * principal language changes, applyPrincipalLanguage swaps localization files between the
 * principal language and the table rows. updateCheckBoxes keeps the checkboxes' enabled state in
 * step with the table and the skip option.
 */
package com.install4j.searchsequence;

import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.KeyMappings;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.config.BundleCache;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.melmedor.undo.BooleanAccessor;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.ValueAccessor;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.dialog.EditorFactory;
import com.install4j.dialog.FileEditCellEditor;
import com.install4j.dialog.LanguageComboBox;
import com.install4j.searchsequence.language.AdditionalLanguagesEditor;
import com.install4j.searchsequence.language.ResourceBundleFileChooser;
import com.install4j.jre.ui.CustomizeDefaultsStep;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class LanguagesStep extends AutoInitPage {

    public static final String TITLE = "Languages";
    public static final String EDITOR_PANEL_NAME = "globalFileEditorPanel";
    public static final String CUSTOM_FILE_FIELD_NAME = "customLocalizationFile";

    private static final String HELP_TOPIC = "install4j.concepts.localization";

    private LanguageComboBox principalLanguageCombo;
    /**
     * True only while onEnabledChanged sets the combo itself, so that a programmatic selection is
     * not reported through modified.
     */
    private boolean suppressEvents = false;
    private FileEditCellEditor localizationEditor;
    private MultiLineLabel infoLabel;
    private AdditionalLanguagesEditor languageTable;
    private UndoableCheckBox skipDialogCheckBox;
    private UndoableCheckBox principalLanguageCheckBox;
    private UndoableTextField customFileField;

    public LanguagesStep(MainFrame frame, boolean enabled) {
        super(frame, enabled);
    }

    @Override
    public String getTitle() {
        return "Languages";
    }

    @Override
    public String getDescription() {
        return "In this step, you can specify the languages that the generated installers should support. Your installers can have a fixed language or they can be multi-language installers.";
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        LanguageSettings languageSettings = getFrame().getProject().getApplicationSettings().getLanguageSettings();
        Language principalLanguage = languageSettings.getPrincipalLanguage();
        suppressEvents = true;
        // The combo is filled while the flag is raised; the listener still stores the editor
        // memento but skips modified.
        principalLanguageCombo.setSelectedItem(principalLanguage.getLanguageInfo());
        suppressEvents = false;

        // The custom file field edits the principal language's localization file through its
        // getter and setter.
        customFileField.bind((ValueAccessor<String>) principalLanguage::getCustomLocalizationFile, principalLanguage::setCustomLocalizationFile);
        // The additional languages table is reloaded with the same enabled flag the page received.
        languageTable.loadLanguages(enabled);

        skipDialogCheckBox.bind((BooleanAccessor<Boolean>) languageSettings::isSkipLanguageSelection, languageSettings::setSkipLanguageSelection);
        principalLanguageCheckBox.bind((BooleanAccessor<Boolean>) languageSettings::isLanguageSelectionInPrincipalLanguage, languageSettings::setLanguageSelectionInPrincipalLanguage);

        // This runs after the table is loaded and the checkboxes are bound, so their enabled state
        // matches the loaded data.
        updateCheckBoxes();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        Language principalLanguage = getFrame().getProject().getApplicationSettings().getLanguageSettings().getPrincipalLanguage();
        // Makes changes of the principal language selection undoable
        getFrame().getUndoManager().bindForSelector(
                ValueAccessor.ofPrimitive(principalLanguage::getId),
                (id) -> {
                    // applyPrincipalLanguage runs before setId. It returns early when the
                    // principal language it reads already has the given id, so nothing is swapped
                    // on a no-op change.
                    applyPrincipalLanguage(id);
                    principalLanguage.setId(id);
                },
                () -> principalLanguageCombo.getSelectedLanguage().getId(),
                (localeId) -> principalLanguageCombo.setSelectedItem(BundleCache.getInstance().findLanguage(localeId)),
                this,
                principalLanguageCombo,
                UndoSupport.formatChangedMessage("Principal language")
        );

        // Refreshing also writes the additional languages table back through saveLanguages.
        languageTable.saveLanguages();

    }

    /**
     * Example: the principal language has file a.properties, and the new id matches a table row
     * with b.properties. The field and the principal file become b.properties, and that row is
     * removed. A row for the principal's language info is then added with a.properties. With no
     * matching row, the field and the file are cleared to empty. The previous file is read before
     * any change so it survives the swap.
     */
    private void applyPrincipalLanguage(String localeId) {
        Language principalLanguage = getInstallerConfig().getApplicationSettings().getLanguageSettings().getPrincipalLanguage();

        if (principalLanguage.getLanguageInfo().getId().equals(localeId)) {
            return;
        }

        String previousFile = principalLanguage.getCustomLocalizationFile(false);
        languageTable.getElements().stream()
                .filter(row -> row.getLanguage().getId().equals(localeId))
                .findFirst().ifPresentOrElse(existingRow -> {
            String file = existingRow.getLanguage().getCustomLocalizationFile(false);
            customFileField.setText(file);
            principalLanguage.setCustomLocalizationFile(file);
            languageTable.setSelectedElement(existingRow);
            // The matching row is removed by selecting it and then using the table's removal of
            // selected rows.
            languageTable.removeSelectedRows();
        }, () -> {
            customFileField.setText("");
            principalLanguage.setCustomLocalizationFile("");
        });

        // A previous principal language without a custom file is not added to the table.
        if (!previousFile.isEmpty()) {
            languageTable.addLanguage(principalLanguage.getLanguageInfo(), previousFile);
        }
    }

    public BundleCache.LanguageInfo getLanguageModel() {
        // Returns the combo's current selection, not the value stored in the project settings.
        return principalLanguageCombo.getSelectedLanguage();
    }

    @Override
    public String getConceptId() {
        return HELP_TOPIC;
    }

    @Override
    public void modified() {
        super.modified();
        // Every modification re-evaluates which checkboxes are enabled.
        updateCheckBoxes();
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        principalLanguageCombo = new LanguageComboBox();
        infoLabel = new MultiLineLabel();
        infoLabel.setText("If you define additional languages, the installer will ask the user to choose a language with the default selection set according to the system locale.");
        languageTable = new AdditionalLanguagesEditor(this);
        skipDialogCheckBox = new UndoableCheckBox("Skip language selection dialog if auto-detected locale matches a supported language", this, getFrame());
        principalLanguageCheckBox = new UndoableCheckBox("Language selection always in principal language", this, getFrame());

        MainFrame frame = getFrame();
        customFileField = new UndoableTextField(this, frame);
        customFileField.setName(CUSTOM_FILE_FIELD_NAME);
        // The file editor wraps customFileField, offers a resource bundle file chooser, and is
        // given the additional languages table.
        localizationEditor = new FileEditCellEditor(customFileField, languageTable, null, this, new ResourceBundleFileChooser(frame), frame, this, EditorFactory.EditorType.I18N);
        localizationEditor.getEditorPanel().setName(EDITOR_PANEL_NAME);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Two columns: labels and a growing column; most later rows span both via spanx.
        setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
        add(new JLabel("Principal language:"));
        ComponentUtils.addWithHelp(principalLanguageCombo, this,
                "The principal language is the language that your installer defaults to if no other supported languages match the locale at runtime.<p>You can override the principal language for each <a href=\"install4j.concepts.mediaFiles\">media file</a> in the \""
                + CustomizeDefaultsStep.breadcrumb("Principal language")
                + "\" step of the media wizard. Also, you can override the principal language from the command line with the <a href=\"install4j.cli.compiler\">sys.languageId variable</a>.");
        add(new JLabel(UndoSupport.subjectLabel("Custom localization file", customFileField)));

        ComponentUtils.addWithHelp(localizationEditor.getEditorPanel(), "growx", this,
                "With a custom localization, you can localize your own messages in actions and screens. Also, you can override the default messages in the <tt>$INSTALL4J_HOME/resource/messages</tt> directory.<p>"
                + KeyMappings.helpLink("localization", HELP_TOPIC));
        add(new JLabel("Choose additional languages for the installer:"), "newline para, spanx");
        // The table takes the remaining vertical space through pushy.
        add(languageTable, "spanx, grow, pushy");
        add(infoLabel, "newline para, spanx, growx");
        ComponentUtils.addWithHelp(skipDialogCheckBox, "newline unrel, spanx, gapleft " + ButtonSizes.CHECK_BOX_GAP, this,
                "By default, the language selection dialog is always displayed if you add at least one additional language. If you select this option, the language selection dialog is only displayed if the installer cannot find a match between a supported language (either principal or additional language) and the auto-detected locale at runtime.");
        ComponentUtils.addWithHelp(principalLanguageCheckBox, "spanx, gapleft " + ButtonSizes.CHECK_BOX_GAP, this,
                "By default, the language selection dialog is localized in the detected locale if possible. If you select this option, the language selection dialog is always localized in the principal language.");
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();

        principalLanguageCombo.addActionListener(e -> {
            // The memento is stored on every selection, before the suppressEvents check, so it
            // also follows selections made by onEnabledChanged.
            saveEditorMemento();
            if (!suppressEvents) {
                modified();
            }
        });
    }

    private void updateCheckBoxes() {
        // Example: an empty table disables both checkboxes. With rows and skip selected, only skip
        // is enabled. With rows and skip cleared, both are enabled.
        final boolean enabled = !languageTable.hasNoRows();
        skipDialogCheckBox.setEnabled(enabled);
        principalLanguageCheckBox.setEnabled(enabled && !skipDialogCheckBox.isSelected());
    }

    private void saveEditorMemento() {
        // The selected combo item is kept as the editor panel's editorMemento client property.
        localizationEditor.getEditorPanel().putClientProperty("editorMemento", principalLanguageCombo.getSelectedItem());
    }
}
