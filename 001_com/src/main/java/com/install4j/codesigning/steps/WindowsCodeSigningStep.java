/*
 * Wizard step that edits the Windows part of the code signing configuration. setupScroll creates
 * the input components, applyStyle lays them out through createSigningPanel, and onEnabledChanged
 * binds each of them to the current CodeSigningConfig and refills the read-only certificate and
 * binaries fields. The radio buttons choose the key source, among them a PKCS#12 file, a
 * certificate from the Windows keystore, an external command line and a PKCS#11 section.
 * allBindingsValid checks the chosen source before the shared checks of the base class run.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.ChooserUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnabledStateUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.UiConstants;
import com.melmedor.undo.ParameterizedGetter;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.Getter;
import com.melmedor.undo.Setter;
import com.install4j.Dialogs;
import com.install4j.api.Util;
import com.install4j.config.HelpTexts;
import com.install4j.config.settings.CertificateConfig;
import com.install4j.config.settings.CertificateSource;
import com.install4j.config.settings.CodeSigningConfig;
import com.install4j.config.settings.KeySourceType;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.signer.params.SigningParameters;
import com.install4j.authenticode.WindowsKeystoreCertificateSource;
import com.install4j.ui.MainFrame;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class WindowsCodeSigningStep extends CodeSigningStep {
    public static final String TITLE2 = "Windows Code Signing";
    /**
     * The string constants ending in _KEY name the input components; they are set through setName
     * or passed to the field factories in setupScroll.
     */
    public static final String SIGN_WINDOWS_KEY = "signWindows";
    public static final String PKCS12_KEY = "windowsPkcs12";
    public static final String EXECUTABLE_KEY = "windowsExecutable";
    public static final String CERTIFICATE_KEY = "windowsCertificate";
    public static final String CERT_DIR_KEY = "windowsCertDir";
    public static final String KEYSTORE_CERT_NAME_KEY = "windowsKeystoreCertificateName";
    public static final String CHAINED_CERTS_TITLE = "Chained certificates";
    public static final String BINARIES_KEY = "windowsBinaries";

    private UndoableCheckBox signCheckBox;
    private UndoableEnumRadioGroup<KeySourceType> targetRadioGroup;
    private UndoableTextField pkcs12Chooser;
    private JTextField certificateField;
    private UndoableTextField executableField;
    private UndoableTextField chainedCertDirChooser;
    private Pkcs11Section keyStoreOptions;
    private JTextField binariesField;

    public WindowsCodeSigningStep(final MainFrame frame, final boolean arm64Compiler) {
        super(frame, arm64Compiler);
    }

    @Override
    public String getTitle() {
        return TITLE2;
    }

    @Override
    public String getDescription() {
        return "In this step, you can configure code signing for Windows. These code signing options apply to all configured Windows media files.";
    }

    @Override
    protected void onEnabledChanged(final boolean enabled) {
        super.onEnabledChanged(enabled);

        // Bindings are redone on each call against whatever config getSigningConfig returns now,
        // and they rely on setupScroll having already created every field.
        final CodeSigningConfig signingConfig = getSigningConfig();
        // The casts pick the Getter, Setter or ParameterizedGetter overload of bind for each
        // method reference.
        signCheckBox.bind((Getter<Boolean>) signingConfig::isWindowsEnabled, signingConfig::setWindowsEnabled);
        targetRadioGroup.bind((Getter<KeySourceType>) signingConfig::getWindowsKeySource, (Setter<KeySourceType>) signingConfig::setWindowsKeySource);
        pkcs12Chooser.bind((ParameterizedGetter<String>) signingConfig::getWindowsPkcs12File, signingConfig::setWindowsPkcs12File);
        executableField.bind((ParameterizedGetter<String>) signingConfig::getWindowsExecutable, signingConfig::setWindowsExecutable);
        keyStoreOptions.bindTo(signingConfig.getWindowsSigner());
        chainedCertDirChooser.bind((ParameterizedGetter<String>) signingConfig::getWindowsCertDir, signingConfig::setWindowsCertDir);
        // The certificate and binaries fields have no binding because they are read-only, so they
        // are refilled from the config here instead.
        updateCertificateField();
        refreshBinaries();
        // The Windows keystore option stays hidden on other hosts unless the config already
        // selects it, so an existing choice remains visible. With hidemode 3 the hidden button
        // takes no space.
        targetRadioGroup.getButton(KeySourceType.WINDOWS).setVisible(Util.isWindows() || targetRadioGroup.isSelected(KeySourceType.WINDOWS));
    }

    @Override
    public boolean allBindingsValid() {
        CodeSigningConfig signingConfig = getSigningConfig();
        // Checks shared by the key sources go first through validateCertificateInput, and only
        // while Windows signing is enabled. A disabled step goes straight to the base class
        // checks.
        if (signingConfig.isWindowsEnabled() && !validateCertificateInput(signingConfig.getWindowsKeySource(), signingConfig.getWindowsPkcs12File(false), pkcs12Chooser, signingConfig.getWindowsSigner(), keyStoreOptions)) {
            return false;
        }
        if (signingConfig.isWindowsEnabled()) {
        // Only the keystore and command-line sources get extra checks here; any other source
        // passes on to the base class check.
        switch (signingConfig.getWindowsKeySource()) {
            case WINDOWS -> {
                // An empty certificate subject means no certificate was chosen. The error points
                // at the chooser button kept as the field's chooserButton client property.
                if (signingConfig.getWindowsKeystore().getSubject(false).isEmpty()) {
                    lateInit();
                    showError("Please choose a certificate first.", (JComponent) certificateField.getClientProperty("chooserButton"));
                    return false;
                }
            }
            case EXECUTABLE -> {
                // Only an empty string fails here; text made only of spaces is not empty and
                // passes.
                if (signingConfig.getWindowsExecutable(false).isEmpty()) {
                    lateInit();
                    showError("Please enter the code signing command line.", executableField);
                    return false;
                }
            }
        }
        }
        return super.allBindingsValid();
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();

        // Components are only created here; onEnabledChanged binds them to the config later.
        signCheckBox = new UndoableCheckBox("Sign Windows media files", this, getFrame());
        signCheckBox.setName(SIGN_WINDOWS_KEY);
        targetRadioGroup = new UndoableEnumRadioGroup<>(KeySourceType.values(), this, getFrame()) {
            @Override
            protected String getNamePrefix() {
                return "windows";
            }
        };
        targetRadioGroup.bindTo(signCheckBox);
        pkcs12Chooser = createFileChooser(PKCS12_KEY);

        executableField = createNamedFileChooser(EXECUTABLE_KEY, "Windows code signing command line");

        certificateField = createReadOnlyField(CERTIFICATE_KEY);
        certificateField.setName(KEYSTORE_CERT_NAME_KEY);
        UndoSupport.setSubject("Windows keystore certificate", certificateField);

        // The PKCS#11 section builds its components now, so createSigningPanel can add them and
        // onEnabledChanged can bind the section to the Windows signer.
        keyStoreOptions = new Pkcs11Section(true);
        keyStoreOptions.initComponents();

        chainedCertDirChooser = createNamedFileChooser(CERT_DIR_KEY, "Windows intermediate certificate directory");

        binariesField = createReadOnlyField(BINARIES_KEY);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        add(createSigningPanel());
    }

    private JPanel createSigningPanel() {
        // hidemode 3 keeps hidden components, such as the Windows keystore radio on other hosts,
        // from taking space in the grid.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[][grow]"));

        panel.add(new MultiLineLabel("In order to sign Windows executables, you need a Microsoft Authenticode code signing certificate together with its private key."), "spanx, growx, wrap para");

        panel.add(signCheckBox, "spanx, wrap unrel");
        // Option rows under each radio button are indented by this value.
        int gapLeft = getSlotSpinnerHeight();

        addPkcs12Option(panel, targetRadioGroup, pkcs12Chooser, gapLeft);

        JRadioButton certRadio = targetRadioGroup.getButton(KeySourceType.WINDOWS);
        panel.add(certRadio, "spanx, newline unrel, gapleft " + UiConstants.INDENT);

        // The provider reads the keystore config on every call instead of keeping it, so it
        // follows the config the step currently edits.
        CertificateProvider certificateSource = new CertificateProvider() {
            @Override
            public CertificateConfig getConfig() {
                return WindowsCodeSigningStep.this.getSigningConfig().getWindowsKeystore();
            }

            @Override
            public CertificateSource getSource() {
                return CertificateSource.STORE;
            }
        };
        // The chooser action opens showCertificateChooser, which on a non-Windows host only shows
        // a warning.
        addKeystoreField("Certificate", certificateField, null, certificateSource, certRadio, panel, gapLeft,
                "The certificate chooser shows all personal certificates in the Windows keystore. Double-click on certificate files in the Windows explorer to import them into the Windows keystore. By typing \"certmgr.msc\" in the start menu, you can open the Windows certificate manager.",
                event -> showCertificateChooser(), false);

        JRadioButton executableRadio = targetRadioGroup.getButton(KeySourceType.EXECUTABLE);
        panel.add(executableRadio, "spanx, newline unrel, gapleft " + UiConstants.INDENT);
        JLabel executableLabel = new JLabel("Command line:");
        // The label's enabled state follows the command-line radio button.
        panel.add(EnabledStateUtils.bindEnabled(executableLabel, executableRadio), "gapleft " + gapLeft);

        ComponentUtils.addWithDescription(EnabledStateUtils.bindEnabled(createVariableButton(executableField), executableRadio), "growx", panel, getSigningCommandHelp("signed"));

        JRadioButton pkcs11Radio = targetRadioGroup.getButton(KeySourceType.PKCS11);
        // The PKCS#11 section adds its own radio button and rows to this panel with the same
        // indent.
        keyStoreOptions.addToPanel(pkcs11Radio, panel, gapLeft);

        UndoSupport.setSubject(CHAINED_CERTS_TITLE, chainedCertDirChooser);
        // A cancelled directory chooser returns null and leaves the field, the last directory and
        // the view unchanged. Otherwise the path is written, remembered as the last directory and
        // the step refreshed.
        JButton chainedCertsButton = createChooserButton(CHAINED_CERTS_TITLE, chainedCertDirChooser, signCheckBox, ev -> {
            MainFrame frame = getFrame();
            File dir = ChooserUtils.chooseDirectory(frame, frame.getLastDirectory(), "Choose certificate directory");
            if (dir != null) {
                chainedCertDirChooser.setTextSilently(dir.toString());
                frame.setLastDirectory(dir);
                refresh();
            }
        });
        addFieldWithButton(CHAINED_CERTS_TITLE, chainedCertDirChooser, null, signCheckBox, panel, 0,
                "If the key store selected does not contain intermediate or root certificates, you can supply them as *.cer, *.crt or *.pem files in this directory.<br/><br/>" + HelpTexts.PATH_NOTE, chainedCertsButton, "growx, gaptop para|gaptop para");
        // Field and label are both bound to the command-line radio with the third argument true
        // and both carry invertKeepDisabled. The two settings are made per component and belong
        // together.
        chainedCertDirChooser.putClientProperty("invertKeepDisabled", true);
        JLabel chainedCertDirLabel = (JLabel) chainedCertDirChooser.getClientProperty("label");
        chainedCertDirLabel.putClientProperty("invertKeepDisabled", true);
        EnabledStateUtils.bindEnabled(chainedCertDirChooser, executableRadio, true);
        EnabledStateUtils.bindEnabled(chainedCertDirLabel, executableRadio, true);

        // The setter stores the new patterns, then refreshBinaries redraws the read-only field
        // from the stored value.
        addPatternsField("Additional binaries to be signed", binariesField, () -> getSigningConfig().getWindowsAdditionalBinaries(false), s -> {
            getSigningConfig().setWindowsAdditionalBinaries(s);
            refreshBinaries();
        }, signCheckBox, panel, 0,
                "By default, install4j signs generated launchers and installer applications. You can sign other executables in the distribution tree as well by defining patters against with all files in the distribution tree are matched.<p>The matched files have to be <a href=\"https://en.wikipedia.org/wiki/Portable_Executable\">PE executables</a>, otherwise the build will fail.</p>", false);
        return panel;
    }

    private void refreshBinaries() {
        // The patterns are read with the argument false, the same form the patterns field uses in
        // createSigningPanel.
        showPatterns(getSigningConfig().getWindowsAdditionalBinaries(false), binariesField);
    }

    private void showCertificateChooser() {
        // The Windows keystore is listed only on a Windows host; elsewhere a warning explains that
        // the option cannot be used.
        if (Util.isWindows()) {
            try {
                // A new certificate source lists the keystore on every chooser click, so
                // certificates imported since the last click are included.
                selectCertificateOrKey(getSigningConfig().getWindowsKeystore(), CertificateSource.STORE, certificateField, "Code-signing certificates in the Windows keystore:",
                        new WindowsKeystoreCertificateSource(new SigningParameters("", ""), getInstallerConfig()).listCertificates(), List.of(), false);
            } catch (CertificateAccessException e) {
                // An access failure is printed and reported to the user in a dialog.
                e.printStackTrace();
                Dialogs.showInfoDialog(this, "Certificate access failed", "The certificates in the Windows keystore could not be listed:\n" + e.getMessage(), JOptionPane.WARNING_MESSAGE);
            }
        } else {
            Dialogs.showInfoDialog(this, "Only supported on Windows", "Certificates from the Windows keystore can only be selected and used on Windows machines.\n" +
                    "For cross-platform compilation, the Windows keystore option cannot be used.", JOptionPane.WARNING_MESSAGE);
        }
    }

    private void updateCertificateField() {
        // Fills the read-only field from the Windows keystore config. onEnabledChanged calls this
        // each time because the field has no binding.
        updateFieldText(certificateField, getSigningConfig().getWindowsKeystore(), CertificateSource.STORE, false);
    }
}
