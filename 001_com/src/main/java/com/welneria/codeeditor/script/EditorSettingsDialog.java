/*
 * Lets the user edit a script editor's EditorSettings: tab size, completion options, formatter
 * profile, format-on-brace and problem level. Controls are created in setupControls and laid out
 * in createCenterPanel. They are refilled from the editor's current settings every time the dialog
 * is shown, which discards edits from an earlier cancelled session. doOk first validates the
 * profile path, then writes every control back to the settings.
 */
package com.welneria.codeeditor.script;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.actions.EditorSettings;
import com.welneria.codeeditor.actions.ProblemsLevel;
import com.welneria.codeeditor.javadoc.AbstractJdkPanel;
import com.welneria.internal.AppServices;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.FileChooserUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.ModificationListener;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Java-specific settings dialog extending {@link BaseDialog2} that configures:
 * <ul>
 *   <li>Editor settings (tab size)</li>
 *   <li>Code completion settings (auto-import, stubs, suggestions, popup height)</li>
 *   <li>Display of code problems ({@link ProblemsLevel})</li>
 *   <li>Formatting settings (Eclipse profile path, format on brace close)</li>
 * </ul>
 */
public class EditorSettingsDialog<C extends EditableSetting>
    extends BaseDialog2
{

    private static final int FRAME_WIDTH = 600;

    private static final String[] ECLIPSE_XML_EXTENSIONS = { ".xml" };
    /**
     * Static, so it is shared by every dialog in the JVM. It starts null and is set to the parent
     * folder of each chosen file, so the next browse opens there.
     */
    private static File lastProfileFileDir;

    private AbstractScriptEditor<?, C> editor;
    /**
     * Optional; doOk checks it for null before notifying it.
     */
    private ModificationListener listener;
    private String helpId;

    /**
     * Supplied by the editor. It gets apply() each time the dialog is shown and save() on OK.
     */
    private AbstractJdkPanel formatSettingsPanel;
    private JSpinner tabSizeSpinner;
    private JCheckBox autoImportCheck;
    private JCheckBox insertStubsCheck;
    private JCheckBox suggestCheck;
    private JSpinner popupHeightSpinner;
    private JCheckBox eclipseProfileCheck;
    private JTextField profilePathField;
    private JButton browseButton;
    private JCheckBox formatBlockCheck;
    private EnumRadioButtonGroup<ProblemsLevel> problemsModel;

    public EditorSettingsDialog(Window parent, AbstractScriptEditor<?, C> editor, ModificationListener listener, String helpId)
    {
        super(parent);
        initialize(editor, listener, helpId);
    }

    private void initialize(AbstractScriptEditor<?, C> editor, ModificationListener listener, String helpId)
    {
        // The fields are assigned before initDialog, so hooks it may reach, such as setupControls,
        // which reads editor, find them set.
        this.editor = editor;
        this.listener = listener;
        this.helpId = helpId;
        initDialog();
    }

    @Override
    protected String getHelpId()
    {
        return helpId;
    }

    @Override
    protected String getTitleText()
    {
        return EditorMessages.getString("java.editor.settings.title");
    }

    @Override
    protected void setupControls()
    {
        super.setupControls();
        // Tab size ranges 0 to 16 in steps of 1. The initial 0 here is replaced by the editor's
        // value in setVisible.
        tabSizeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 16, 1));
        autoImportCheck = new JCheckBox(EditorMessages.getString("auto.import.classes.checkbox"));
        insertStubsCheck = new JCheckBox(EditorMessages.getString("insert.stubs.checkbox"));
        suggestCheck = new JCheckBox(EditorMessages.getString("suggest.as.you.type.checkbox"));
        // Popup height ranges 0 to 99; the text field is set to two columns so the largest value
        // fits.
        popupHeightSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        ((JSpinner.DefaultEditor) popupHeightSpinner.getEditor()).getTextField().setColumns(2);
        eclipseProfileCheck = new JCheckBox(EditorMessages.getString("use.eclipse.profile.label"));
        profilePathField = new UndoableTextField();
        browseButton = FileChooserUtils.createBrowseButton();
        formatBlockCheck = new JCheckBox(EditorMessages.getString("format.block.on.closing.brace.checkbox"));
        formatSettingsPanel = editor.createJdkPanel(this);
        problemsModel = new EnumRadioButtonGroup<>(ProblemsLevel.values());
    }

    @Override
    protected void setupEventHandlers()
    {
        super.setupEventHandlers();
        browseButton.addActionListener((evt) -> {
            File f = FileChooserUtils.chooseFile(this, lastProfileFileDir,
                    EditorMessages.getString("choose.eclipse.profile.file.title"),
                    ECLIPSE_XML_EXTENSIONS, EditorMessages.getString("xml.files.label"));
            // A null result leaves both the path field and the remembered folder unchanged.
            if (f != null) {
                lastProfileFileDir = f.getParentFile();
                profilePathField.setText(f.getPath());
            }
        });
    }

    @Override
    protected JComponent createCenterPanel()
    {
        // Uses one growing, filling column; each "wrap" puts the next section on its own row.
        JPanel rootPanel = new JPanel(new MigLayout("insets 0", "[grow, fill]"));
        rootPanel.add(createEditorPanel(), "wrap");
        rootPanel.add(createCompletionPanel(), "wrap");
        rootPanel.add(createFormattingPanel(), "wrap");
        rootPanel.add(ComponentUtils.createLabeledGroup(EditorMessages.getString("display.code.problems.title"),
                problemsModel), "wrap");
        rootPanel.add(formatSettingsPanel, "wrap");
        return rootPanel;
    }

    private JPanel createEditorPanel()
    {
        JPanel panel = new JPanel(new MigLayout("wrap, insets 0", "[][grow]"));
        panel.add(new JLabel(EditorMessages.getString("tab.size.label")));
        panel.add(tabSizeSpinner);
        BorderUtils.applyTitledBorder(panel, EditorMessages.getString("editor.settings.title"));
        return panel;
    }

    private JPanel createCompletionPanel()
    {
        // The "para" gap separates the three checkbox rows from the popup-height row. "spanx"
        // stretches each checkbox over both columns, and "split" puts the spinner and the entries
        // label in one cell.
        JPanel panel = new JPanel(new MigLayout("wrap, insets 0", "[][]", "[][][]para[]"));
        panel.add(autoImportCheck, "spanx");
        panel.add(insertStubsCheck, "spanx");
        panel.add(suggestCheck, "spanx");
        panel.add(new JLabel(EditorMessages.getString("popup.height.label")));
        panel.add(popupHeightSpinner, "split");
        panel.add(new JLabel(EditorMessages.getString("entries.label")), "wrap");
        BorderUtils.applyTitledBorder(panel, EditorMessages.getString("code.completion.settings.title"));
        return panel;
    }

    private JPanel createFormattingPanel()
    {
        JPanel panel = new JPanel(new MigLayout("wrap, insets 0", "[grow]"));
        // The second argument to getString is the HTML help text shown beside the profile
        // checkbox.
        ComponentUtils.addInfoText(eclipseProfileCheck, panel, EditorMessages.getString("eclipse.profile.info",
                "Reformatting is done according to the Eclipse default Java formatting style.\n"
                + "<p>\n"
                + "If you would like to use custom formatting settings, you can <b>export a single Eclipse profile</b>\n"
                + "and specify the file below. Eclipse XML profile files are supported by Eclipse, IntelliJ IDEA\n"
                + "and the RedHat Java plugin of VS Code.\n"
                + "</p>\n"
                + "<ul>\n"
                + "<li>\n"
                + "    In the Eclipse IDE under \"Preferences->Java Code Style Formatter\", edit the profile and\n"
                + "    click on \"Export\" next to the profile name.\n"
                + "</li>\n"
                + "<li>\n"
                + "    In the IntelliJ IDEA settings under \"Editor->Code Style\", open the action menu next to the\n"
                + "    scheme and choose \"Export->Export Eclipse XML File\".\n"
                + "</li>\n"
                + "<li>\n"
                + "    In VS Code, if you use the RedHat Java plugin, the Eclipse XML file is the way formatting\n"
                + "    settings are configured, and you can use the same one as specified in the plugin settings.\n"
                + "</li>\n"
                + "</ul>\n"
                + "<p>\n"
                + "Note that if the file contains multiple profiles, the first one will be used.\n"
                + "</p>\n"
        ));
        // The path field and browse button are grouped under the profile checkbox and indented by
        // ButtonSizes.GAP.
        panel.add(BorderUtils.wrapWithCheckBox(FileChooserUtils.createPathRow(profilePathField, browseButton), eclipseProfileCheck),
                "growx, gapleft " + ButtonSizes.GAP);
        panel.add(formatBlockCheck);
        BorderUtils.applyTitledBorder(panel, EditorMessages.getString("formatting.settings.title"));
        return panel;
    }

    @Override
    protected int getFrameWidth()
    {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight()
    {
        return -1;
    }

    /** {@inheritDoc} */
    @Override
    public void setVisible(boolean visible)
    {
        // Values are loaded only when the dialog is shown; hiding it leaves the controls as they
        // are.
        if (visible)
        {
            // The JDK panel's apply runs before the other controls are loaded from the settings.
            formatSettingsPanel.apply();
            EditorSettings codeSettings = editor.getEditorSettings();
            // The tab size is read from the editor itself, while doOk writes it to the
            // EditorSettings object.
            tabSizeSpinner.setValue(editor.getTabSize());
            autoImportCheck.setSelected(codeSettings.isAutoImport());
            insertStubsCheck.setSelected(codeSettings.isInsertStubs());
            suggestCheck.setSelected(codeSettings.isSuggestAsYouType());
            popupHeightSpinner.setValue(codeSettings.getPopupHeight());
            eclipseProfileCheck.setSelected(codeSettings.isUseEclipseProfile());
            formatBlockCheck.setSelected(codeSettings.isFormatOnClosingBrace());
            profilePathField.setText(codeSettings.getEclipseProfilePath());
            problemsModel.setSelectedValue(codeSettings.getProblemsLevel());
        }
        super.setVisible(visible);
    }

    @Override
    protected void doOk()
    {
        // A blank or whitespace-only path with the profile enabled stops the OK action before
        // anything is saved. The dialog stays open with focus on the path field.
        if (eclipseProfileCheck.isSelected() && profilePathField.getText().isBlank()) {
            profilePathField.requestFocus();
            AppServices.getInstance().showMessage(this, EditorMessages.getString("profile.empty.alert"), null, 2);
            return;
        }

        // The listener is notified only when the JDK panel's save returns true. The fields below
        // are written either way.
        if (formatSettingsPanel.save() && listener != null) {
            listener.modified();
        }
        EditorSettings codeSettings = editor.getEditorSettings();
        // The cast expects an Integer, which matches the int-based SpinnerNumberModel built in
        // setupControls.
        codeSettings.setTabSize(((Integer)BorderUtils.getSpinnerValue(tabSizeSpinner)).intValue());
        codeSettings.setAutoImport(autoImportCheck.isSelected());
        codeSettings.setInsertStubs(insertStubsCheck.isSelected());
        codeSettings.setSuggestAsYouType(suggestCheck.isSelected());
        codeSettings.setPopupHeight(((Integer)BorderUtils.getSpinnerValue(popupHeightSpinner)).intValue());
        codeSettings.setUseEclipseProfile(eclipseProfileCheck.isSelected());
        codeSettings.setEclipseProfilePath(profilePathField.getText());
        codeSettings.setFormatOnClosingBrace(formatBlockCheck.isSelected());
        codeSettings.setProblemsLevel(problemsModel.getSelectedValue());
        // Called only after every setter, so it sees the new values, including the profile path.
        editor.getEditorSettings().initFiles();
        // Reached only when validation passed and all settings have been written.
        super.doOk();
    }
}
