/*
 * Settings page for update identity: the project's application ID, and whether installers are
 * regular ones or add-ons to another application. setupScroll creates the widgets,
 * registerCallbacks chains their enabled states and wires the buttons, and applyStyle builds two
 * group panels. onEnabledChanged binds the ID to ProjectSettings and binds the installer type and
 * add-on ID to InstallerGuiConfig. allBindingsValid adds one rule, that an add-on installer needs
 * a target application ID, which the chooser can fill by loading another project file.
 */
package com.install4j.ui.config.panels;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ChooserButtonFactory;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.ContextHelpUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.settings.general.DirectorySettings;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.UndoableTextField;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.GlobalSettings;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.InstallerType;
import com.install4j.config.ProjectSettings;
import com.install4j.runtime.filechooser.FileChooser;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectFileFilter;
import com.install4j.concepts.AutoInitPage;
import com.install4j.concepts.InstallerStep;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class UpdateOptionsPanel extends AutoInitPage {

  public static final String TITLE = "Update Options";
  public static final String LOCALIZED_TITLE = InstallerStep.localize("Update Options");

  private static final String CONCEPT_KEY = "install4j.installers.updates";

  public static final String EDIT_ID_CHECKBOX = "editIdCheckbox";
  public static final String ID_TEXT_FIELD = "idTextField";
  public static final String ADD_ON_APP_ID_FIELD = "addOnAppIdTextField";

  private UndoableTextField idTextField;
  /**
   * Only controls whether idTextField can be edited; it is not bound to any config value.
   */
  private JCheckBox editIdCheckbox;
  private JButton regenerateIdButton;

  private UndoableTextField addOnAppIdField;

  private JButton chooseProjectButton;

  private UndoableEnumRadioGroup<InstallerType> installerTypeSelector;


  public UpdateOptionsPanel(MainFrame mainFrame, boolean lateInit) {
    super(mainFrame, lateInit);
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public String getDescription() {
    return "In this step, you can choose how the generated installers should perform during an update. Different installer types allow you to handle different update scenarios.";
  }

  @Override
  protected void onEnabledChanged(boolean enabled) {
    super.onEnabledChanged(enabled);
    ProjectSettings config = getConfig();

    // The application ID lives on ProjectSettings, while the installer type and add-on ID below
    // live on InstallerGuiConfig.
    idTextField.bind(config::getApplicationId, config::setApplicationId);

    InstallerGuiConfig updateConfig = getInstallerConfig().getInstallerGuiConfig();
    installerTypeSelector.bind(updateConfig::getInstallerType, updateConfig::setInstallerType);
    addOnAppIdField.bind(updateConfig::getAddOnAppId, updateConfig::setAddOnAppId);
  }

  @Override
  public boolean allBindingsValid() {
    InstallerGuiConfig updateConfig = getInstallerConfig().getInstallerGuiConfig();
    if (updateConfig.getInstallerType() == InstallerType.ADD_ON) {
      // Trimmed first, so an ID of only spaces counts as missing. Regular installers skip this
      // check.
      String addOnAppId = updateConfig.getAddOnAppId(false).trim();
      if (addOnAppId.isEmpty()) {
        lateInit();
        showError("Please choose a target application ID for the add-on installer.", addOnAppIdField);
        return false;
      }
    }

    return super.allBindingsValid();
  }

  @Override
  public String getConceptId() {
    return CONCEPT_KEY;
  }

  @Override
  protected boolean isScrollable() {
    return false;
  }

  @Override
  protected void setupScroll() {
    super.setupScroll();
    MainFrame mainFrame = getFrame();

    idTextField = new UndoableTextField(this, mainFrame);
    idTextField.setColumns(20);
    idTextField.setName(ID_TEXT_FIELD);

    editIdCheckbox = new JCheckBox("Manually edit ID");
    editIdCheckbox.setName(EDIT_ID_CHECKBOX);

    regenerateIdButton = new JButton("Regenerate ID");

    addOnAppIdField = new UndoableTextField(this, mainFrame);
    addOnAppIdField.setName(ADD_ON_APP_ID_FIELD);
    addOnAppIdField.setColumns(20);

    chooseProjectButton = ChooserButtonFactory.create();

    // Holds one entry per InstallerType constant; createInstallerTypePanel places the REGULAR and
    // ADD_ON buttons.
    installerTypeSelector = new UndoableEnumRadioGroup<>(InstallerType.values(), this, mainFrame);
  }

  @Override
  protected void registerCallbacks() {
    super.registerCallbacks();

    // Enabled states are chained: the add-on ID field follows the ADD_ON radio button, and the
    // chooser button follows that field, so choosing REGULAR disables both.
    ComponentUtils.bindEnabled(addOnAppIdField, installerTypeSelector.getButton(InstallerType.ADD_ON));

    ComponentUtils.bindEnabled(chooseProjectButton, addOnAppIdField);

    // The ID field is editable only while "Manually edit ID" is checked, and checking it also
    // moves focus into the field.
    ComponentUtils.bindEnabled(idTextField, editIdCheckbox);
    editIdCheckbox.addActionListener(e -> {
      if (editIdCheckbox.isSelected()) {
        idTextField.requestFocus();
      }
    });

    regenerateIdButton.addActionListener(e -> regenerateApplicationId());

    chooseProjectButton.addActionListener(e -> chooseBaseProject());
  }

  @Override
  protected void applyStyle() {
    super.applyStyle();
    setupLayout();

    add(createApplicationIdPanel());
    add(createInstallerTypePanel());
  }

  private JPanel createApplicationIdPanel() {
    JPanel applicationIdPanel = createGroupPanel("Application ID");
    applicationIdPanel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));
    // The explanation spans both columns. The next row holds the label and the field, with the
    // regenerate button split into the same cell. The checkbox skips the label column so it sits
    // under the field.
    applicationIdPanel.add(new MultiLineLabel("The application ID is used to recognize a previous installation of the same project. You can change the application ID to create a new identity for this project."), "growx, spanx, wrap unrel");
    applicationIdPanel.add(new JLabel(UndoSupport.subjectLabel("Application ID", idTextField)), "newline para");
    applicationIdPanel.add(createVariableButton(idTextField), "split");
    applicationIdPanel.add(regenerateIdButton, "wrap");
    applicationIdPanel.add(editIdCheckbox, "skip");

    return applicationIdPanel;
  }

  private JPanel createInstallerTypePanel() {
    JPanel installerTypePanel = createGroupPanel("Installer Type");
    installerTypePanel.setLayout(new MigLayout("insets 0, wrap", "[]"));

    installerTypeSelector.addButton(installerTypePanel, InstallerType.REGULAR);
    installerTypeSelector.addButton(installerTypePanel, InstallerType.ADD_ON, "newline unrel");
    // Indented by the radio-button indent so the label lines up under the ADD_ON option's text.
    installerTypePanel.add(new JLabel("For application with ID: "), "split, gapleft " + ButtonSizes.RADIO_BUTTON_INDENT);
    UndoSupport.setSubject("Add-on application ID", addOnAppIdField);
    installerTypePanel.add(createVariableButton(addOnAppIdField), "gapright 0");
    ContextHelpUtils.addWithHelp(chooseProjectButton, installerTypePanel, "Use the chooser button to select the install4j project file of the base installer. The application ID of the base installer will then be extracted.");


    return installerTypePanel;
  }

  /**
   * Only a yes answer replaces the ID with a newly generated one. The text is set silently, and
   * the frame is then marked modified explicitly.
   */
  private void regenerateApplicationId() {
    Answer answer = Dialogs.showEnumDialog(getFrame(), "Regenerate application ID", "If you change your project ID, generated installers won't be able\nto perform updates of earlier installations of this project.\n\nOnly regenerate the application ID if you start a different project,\nor if you want to prohibit updates to older installations.\n\nDo you really want to regenerate the application ID now?", Answer.NO, Answer.YES, JOptionPane.QUESTION_MESSAGE);
    if (answer.isYes()) {
      idTextField.setTextSilently(getInstallerConfig().getApplicationSettings().generateId());
      getFrame().setModified(true);
    }
  }

  private void chooseBaseProject() {
    DirectorySettings editorSettings = GlobalSettings.getInstance().getDirectorySettings();
    // The chooser opens in the globally remembered last directory.
    File file = new File(editorSettings.getLastDirectory());

    FileChooser fileChooser = FileChooser.create().parent(getFrame());
    fileChooser.currentDirectory(file);
    fileChooser.addFileFilter(new ProjectFileFilter());
    fileChooser.title("Search base install4j project file");
    if (fileChooser.select()) {
      file = fileChooser.getSelectedFile();
      // The last directory is stored as soon as a file is picked, even if reading that project
      // then fails.
      editorSettings.setLastDirectory(file.getParent());

      try {
        // Loads the chosen project only to read its application ID. An empty ID brings up a
        // warning, and a non-empty ID is put into the add-on field silently. Any exception while
        // loading shows an error dialog instead of propagating.
        String extractedId = Install4JApplication.getInstance().loadProject(file.getPath()).getApplicationSettings().getApplicationId(false);
        if (extractedId.isEmpty()) {
          Dialogs.showInfoDialog(getFrame(), "No application ID found", "The project file '" + file.getPath() + "' has no application ID yet.\nPlease open and save it first.", JOptionPane.WARNING_MESSAGE);
        } else {
          addOnAppIdField.setTextSilently(extractedId);
        }
      } catch (Exception e) {
        Dialogs.showInfoDialog(getFrame(), "Error reading project file", "Could not read project file '" + file.getPath() + "'", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
}
