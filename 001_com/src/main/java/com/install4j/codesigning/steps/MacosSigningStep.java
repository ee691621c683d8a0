/*
 * Provides the macOS code-signing page of the signing configuration. setupScroll creates the
 * controls, applyStyle lays them out in one panel, and onEnabledChanged binds each control to the
 * current CodeSigningConfig through undoable bindings. Pattern lists and excluded directories are
 * shown in read-only fields and are refreshed by hand after edits. allBindingsValid checks the
 * certificate source, and for notarization the three API fields, before deferring to the base
 * class.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.undo.Binding;
import com.melmedor.undo.Getter;
import com.melmedor.undo.Setter;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.UndoableTextField;
import com.install4j.config.settings.CodeSigningConfig;
import com.install4j.config.settings.KeySourceType;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.DirectoryChooser2;
import com.install4j.editor.files.MultipleFilesDialog;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MacosSigningStep extends CodeSigningStep {
  /**
   * The component names set with setName, so each control can be found by name.
   */
  public static final String MACOS_TITLE = "macOS Code Signing";
  public static final String SIGN_MACOS_FIELD_NAME = "signMacos";
  public static final String MACOS_PKCS12_FIELD_NAME = "macosPkcs12";
  public static final String MACOS_BINARIES_FIELD_NAME = "macosBinaries";
  public static final String MACOS_JARS_FIELD_NAME = "macosJars";
  public static final String MACOS_EXCLUDED_DIRS_FIELD_NAME = "macosExcludedDirs";
  public static final String MACOS_NOTARIZE_FIELD_NAME = "macosNotarize";
  public static final String MACOS_API_ISSUER_FIELD_NAME = "macosApiIssuer";
  public static final String MACOS_API_KEY_FIELD_NAME = "macosApiKey";
  public static final String MACOS_API_PRIVATE_KEY_FIELD_NAME = "macosApiPrivateKey";

  private UndoableCheckBox signMacosCheckBox;
  private UndoableEnumRadioGroup<KeySourceType> keyStoreTypeSelector;
  private UndoableTextField pkcs12Chooser;
  private Pkcs11Section keyStorePanel;
  private JTextField binariesField;
  private JTextField jarsField;
  private JTextField excludedDirsField;
  private UndoableCheckBox notarizeCheckBox;
  private UndoableTextField apiIssuerField;
  private UndoableTextField apiKeyField;
  private UndoableTextField apiPrivateKeyField;
  /**
   * Created on first use by the excluded-directories button and then reused for later edits.
   */
  private MultipleFilesDialog excludedDirsDialog;

  public MacosSigningStep(MainFrame frame, boolean enabled) {
    super(frame, enabled);
  }

  @Override
  public String getTitle() {
    return MACOS_TITLE;
  }

  @Override
  public String getDescription() {
    return "In this step, you can configure code signing for macOS. " +
        "These code signing options apply to all configured macOS media files.";
  }

  @Override
  protected void onEnabledChanged(boolean enabled) {
    // Runs after the base class has handled the change and rebinds every control to the config
    // from getSigningConfig, so the page always shows the current config.
    super.onEnabledChanged(enabled);

    CodeSigningConfig signingConfig = getSigningConfig();

    signMacosCheckBox.bind((Getter<Boolean>) signingConfig::isMacEnabled, signingConfig::setMacEnabled);
    keyStoreTypeSelector.bind((Getter<KeySourceType>) signingConfig::getMacKeySource, (Setter<KeySourceType>) signingConfig::setMacKeySource);
    pkcs12Chooser.bind((Binding<String>) signingConfig::getMacPkcs12File, signingConfig::setMacPkcs12File);
    keyStorePanel.bindTo(signingConfig.getMacSigner());
    // The read-only fields have no binding, so they are filled directly from the config here.
    updateBinariesField();
    updateJarsField();
    updateExcludedDirsField();
    notarizeCheckBox.bind((Getter<Boolean>) signingConfig::isMacNotarize, signingConfig::setMacNotarize);
    apiIssuerField.bind((Binding<String>) signingConfig::getMacApiIssuer, signingConfig::setMacApiIssuer);
    apiKeyField.bind((Binding<String>) signingConfig::getMacApiKey, signingConfig::setMacApiKey);
    apiPrivateKeyField.bind((Binding<String>) signingConfig::getMacApiPrivateKey, signingConfig::setMacApiPrivateKey);
  }

  @Override
  public boolean allBindingsValid() {
    CodeSigningConfig signingConfig = getSigningConfig();
    if (signingConfig.isMacEnabled()) {
      // Certificate input is checked only when macOS signing is on. The first failing check stops
      // validation.
      if (!validateCertificateInput(signingConfig.getMacKeySource(), signingConfig.getMacPkcs12File(false), pkcs12Chooser, signingConfig.getMacSigner(), keyStorePanel)) {
        return false;
      }
    }
    // Issuer, key ID and private key file are checked in that order, only when signing and
    // notarization are both on. An empty value calls lateInit before showError, which receives the
    // offending field.
    if (signingConfig.isMacEnabled() && signingConfig.isMacNotarize()) {
      if (signingConfig.getMacApiIssuer(false).isEmpty()) {
        lateInit();
        showError("Please enter the App Store Connect issuer ID.", apiIssuerField);
        return false;

      }
      if (signingConfig.getMacApiKey(false).isEmpty()) {
        lateInit();
        showError("Please enter the App Store Connect key ID.", apiKeyField);
        return false;

      }
      if (signingConfig.getMacApiPrivateKey(false).isEmpty()) {
        lateInit();
        showError("Please enter the App Store Connect private key file.", apiPrivateKeyField);
        return false;

      }
    }

    // Reached only when every macOS check passed. The base class has the final say.
    return super.allBindingsValid();
  }

  @Override
  protected void setupScroll() {
    super.setupScroll();

    // Every control is created here before applyStyle lays it out, because onEnabledChanged and
    // the layout code use these fields.
    signMacosCheckBox = new UndoableCheckBox("Sign macOS media files", this, getFrame());
    signMacosCheckBox.setName(SIGN_MACOS_FIELD_NAME);

    keyStoreTypeSelector = new UndoableEnumRadioGroup<>(KeySourceType.values(), this, getFrame()) {
      @Override
      protected String getNamePrefix() {
        // The "mac" prefix is returned from getNamePrefix, an override on the radio group.
        return "mac";
      }
    };
    // Ties the key source selector to the "Sign macOS media files" checkbox.
    keyStoreTypeSelector.bindTo(signMacosCheckBox);

    pkcs12Chooser = createFileChooser(MACOS_PKCS12_FIELD_NAME);

    keyStorePanel = new Pkcs11Section(false);
    keyStorePanel.initComponents();

    // Read-only fields display the pattern lists. Changes go through the editor buttons set up in
    // the layout.
    binariesField = createReadOnlyField(MACOS_BINARIES_FIELD_NAME);
    jarsField = createReadOnlyField(MACOS_JARS_FIELD_NAME);
    excludedDirsField = createReadOnlyField(MACOS_EXCLUDED_DIRS_FIELD_NAME);
    notarizeCheckBox = new UndoableCheckBox("Notarize with App Store Connect API", this, getFrame());
    notarizeCheckBox.setName(MACOS_NOTARIZE_FIELD_NAME);

    apiIssuerField = createNamedFileChooser(MACOS_API_ISSUER_FIELD_NAME, "ASC API Issuer");
    apiKeyField = createNamedFileChooser(MACOS_API_KEY_FIELD_NAME, "ASC API Key");
    apiPrivateKeyField = createNamedFileChooser(MACOS_API_PRIVATE_KEY_FIELD_NAME, "ASC API Private Key");
  }

  @Override
  protected void applyStyle() {
    super.applyStyle();
    // The layout is added only after the superclass styling has run.
    add(detectNativeLibraryExtensions());
  }

  private JPanel detectNativeLibraryExtensions() {
    // Builds the whole page as one MigLayout panel with a label column and a growing field column.
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));

    panel.add(new MultiLineLabel("In order to sign macOS application bundles, you need a \"Developer ID Application\" code signing certificate from Apple together with its private key."), "spanx, growx, wrap para");
    panel.add(signMacosCheckBox, "spanx, wrap unrel");
    // One height value is shared by the PKCS #12 option and the PKCS #11 section so their rows
    // line up.
    int configSpinnerHeight = getSlotSpinnerHeight();
    addPkcs12Option(panel, keyStoreTypeSelector, pkcs12Chooser, configSpinnerHeight);
    JRadioButton pkcs11Button = keyStoreTypeSelector.getButton(KeySourceType.PKCS11);
    keyStorePanel.addToPanel(pkcs11Button, panel, configSpinnerHeight);


    // The getter supplies the list to edit. The callback stores the edited list in the config and
    // then refreshes the read-only field, which has no binding of its own.
    addPatternsField("Additional binaries to be signed", binariesField, () -> getSigningConfig().getMacAdditionalBinaries(false), files -> {
      getSigningConfig().setMacAdditionalBinaries(files);
      updateBinariesField();
    }, signMacosCheckBox, panel, ButtonSizes.CHECKBOX_INDENT,
        "If you plan to notarize media files, all native binaries in the distribution tree have to be signed, including binaries in JAR files. " +
            "Binaries are identified with patterns that can contain the wildcards * and ?." +
            "<p>All files in the distribution tree are compared to these patterns. " +
            "If a file matches one of the name patterns, install4j will try to determine if it is really a <a href=\"https://en.wikipedia.org/wiki/Mach-O\">MACH-O binary</a>" +
            "  and then sign it.</p>", false);

    addPatternsField("JAR files to be scanned for binaries", jarsField, () -> getSigningConfig().getMacSearchedJars(), patterns -> {
      getSigningConfig().setMacSearchedJars(patterns);
      updateJarsField();
    }, signMacosCheckBox, panel, ButtonSizes.CHECKBOX_INDENT,
        "The notarization process looks into JAR files and fails if they contain unsigned binaries." +
            "<p>install4j will inspect all JAR files that match a configured name pattern and scan their contents " +
            "for binaries with the binary name patterns configured above.</p>" +
            "<p>By default, this is property is set to \"*\" to scan all JAR files. " +
            "This can be time-consuming for some projects. To only scan some JAR files, delete the default entry and add patterns like " +
            "\"jna-*\".</p>", false);

    addComponentField("Directories excluded for additional signatures", excludedDirsField, signMacosCheckBox, panel, ButtonSizes.CHECKBOX_INDENT,
        "External app bundles or frameworks should be excluded from the built-in additional signature scan because install4j would sign them as stand-alone binaries only." +
            "<p>External bundles have to be signed upfront with codesign with the same Developer ID certificate.</p>",
        e -> {
          // The dialog is built once with a directory chooser and kept, and it is filled again
          // from the config each time.
          if (excludedDirsDialog == null) {
            MainFrame frame = getFrame();
            excludedDirsDialog = new MultipleFilesDialog("Edit Excluded Directories", new DirectoryChooser2(frame), frame, frame);
          }
          CodeSigningConfig signingConfig = getSigningConfig();
          excludedDirsDialog.setFilePaths(signingConfig.getMacExcludedDirs());
          excludedDirsDialog.setVisible(true);
          // Nothing changes if the dialog was cancelled.
          if (!excludedDirsDialog.isCanceled()) {
            List<String> updatedValues = excludedDirsDialog.getFilePaths();
            // The undo entry is registered while the config still holds the old list, and only
            // then is the new list stored and shown. The undo and redo callback refreshes the
            // field with showPatterns.
            getFrame().getUndoManager()
                .bindForSelector(Binding.ofPrimitive(signingConfig::getMacExcludedDirs), signingConfig::setMacExcludedDirs,
                    () -> updatedValues, v -> showPatterns(v, excludedDirsField, ""),
                    this, (JButton) excludedDirsField.getClientProperty("chooserButton"), UndoSupport.getChangedMessage(excludedDirsField));
            signingConfig.setMacExcludedDirs(updatedValues);
            showPatterns(updatedValues, excludedDirsField, "");
          }
        }, false);

    // Notarization can be toggled only while macOS signing is checked.
    ComponentUtils.addWithHelp(BorderUtils.enabledBy(notarizeCheckBox, signMacosCheckBox), "spanx, newline unrel, gapleft " + ButtonSizes.CHECKBOX_INDENT, panel,
        "During notarization, the generated media files are uploaded to Apple, checked for compliance " +
            "and added to Apple's database of authorized media files. A certificate for offline use is returned and stapled to the media file." +
            "<p>To use the App Store Connect API for notarization, you need to specify issuer ID and key ID found in the App Store Connect account under " +
            "\"Users and Access-&gt;Integrations-&gt;App Store Connect API\", as well as the private API key that you downloaded when creating a new API key in App Store Connect.</p>" +
            "<p>See the <a href=\"install4j.concepts.codeSigning\">the documentation on code signing</a> for more information.</p>");

    // Issuer and key ID rows are indented two steps and follow the notarization checkbox.
    panel.add(BorderUtils.enabledBy(new JLabel("Issuer ID:"), notarizeCheckBox), "gapleft " + ButtonSizes.CHECKBOX_INDENT * 2);
    panel.add(BorderUtils.enabledBy(createVariableButton(apiIssuerField), notarizeCheckBox), "growx");

    panel.add(BorderUtils.enabledBy(new JLabel("Key ID:"), notarizeCheckBox), "gapleft " + ButtonSizes.CHECKBOX_INDENT * 2);
    panel.add(BorderUtils.enabledBy(createVariableButton(apiKeyField), notarizeCheckBox), "growx");

    // The private key is picked as a file limited to the PKCS #8 extensions.
    addFileField("Private API Key", apiPrivateKeyField, notarizeCheckBox, panel, ButtonSizes.CHECKBOX_INDENT * 2, PKCS8_EXTENSIONS, "PKCS #8 files", "", false);

    return panel;
  }

  /**
   * These helpers re-read the config and refresh the read-only fields. The binaries list is read
   * with getMacAdditionalBinaries(false).
   */
  private void updateBinariesField() {
    showPatterns(getSigningConfig().getMacAdditionalBinaries(false), binariesField);
  }

  private void updateJarsField() {
    showPatterns(getSigningConfig().getMacSearchedJars(), jarsField);
  }

  private void updateExcludedDirsField() {
    showPatterns(getSigningConfig().getMacExcludedDirs(), excludedDirsField, "");
  }
}
