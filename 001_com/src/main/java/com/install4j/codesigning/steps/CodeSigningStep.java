/*
 * Serves as the shared base for code-signing configuration pages. It builds labeled file, keystore
 * and pattern rows into a stage panel, styles and aligns each row after an enabling toggle button,
 * and wires their chooser buttons to file dialogs, popup menus or pattern editors. Pkcs11Section
 * groups the hardware-module widgets for either the Windows or the macOS signer, binds them to
 * that signer's Pkcs11Config, and queries the module for slots and certificates. Certificate
 * picks, manual edits and clears all go through recordChange, which posts a CertificateChange undo
 * edit holding before and after snapshots and then refreshes the read-only summary field via
 * updateFieldText. Row builders store the chooser button and label as client properties on the
 * field, and later listeners and undo edits read them back.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentFactory;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.DialogOption;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.util.StringUtils;
import com.melmedor.BuildLogger;
import com.melmedor.launcher.BuildException;
import com.melmedor.undo.Accessor;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.UndoableEnumComboBox;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.melmedor.undo.UndoableSpinner;
import com.melmedor.undo.UndoableTextField;
import com.melmedor.undo.ViewItemAction;
import com.install4j.Dialogs;
import com.install4j.api.Util;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.certificates.CertificateLoadException;
import com.install4j.certificates.Credentials2;
import com.install4j.keystore.KeySource;
import com.install4j.certificates.keystore.Pkcs11KeyStore;
import com.install4j.keystore.Pkcs11Slots;
import com.install4j.signer.keys.pkcs11.SlotInfo;
import com.install4j.signing.certificates.Certificate;
import com.install4j.signing.keystore.entries.KeyEntry;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.files.KeyStorePlatform;
import com.install4j.config.HelpTexts;
import com.install4j.config.settings.CertificateConfig;
import com.install4j.config.settings.CertificateSource;
import com.install4j.config.settings.CodeSigningConfig;
import com.install4j.config.settings.KeySourceType;
import com.install4j.config.advanced.Pkcs11Config;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CodeSigningStep extends AutoInitPage {

    public static final String CONCEPT_KEY = "install4j.concepts.codeSigning";
    public static final String TITLE = "Code Signing";

    /**
     * Component names set on widgets. Pkcs11Section joins a platform prefix with these directly,
     * e.g. WINDOWS_PREFIX + PKCS11_LIBRARY gives "windowspkcs11Library", and chooser buttons
     * append CHOOSER_BUTTON_SUFFIX to the field's name.
     */
    public static final String
            WINDOWS_PREFIX = "windows",
            MAC_PREFIX = "mac",
            SELECT_FROM_KEYSTORE = "selectFromKeystore",
            CONFIGURE_MANUALLY = "configureManually",
            CLEAR_CERTIFICATE = "clearCertificate",
            PKCS11_LIBRARY = "pkcs11Library",
            PKCS11_CERTIFICATE = "pkcs11Certificate",
            SLOT_SPINNER = "slotSpinner",
            CHOOSER_BUTTON_SUFFIX = "ChooserButton";

    /**
     * Extensions and description handed to ComponentFactory.chooseFile as the file filter for the
     * PKCS #12 row.
     */
    public static final String[]
            PKCS12_EXTENSIONS = {"p12", "pfx"};

    public static final String
            PKCS12_DESCRIPTION = "PKCS #12 files";


    public static final String[]
            PKCS8_EXTENSIONS = {"p8"};

    public static final String
            PKCS8_DESCRIPTION = "PKCS #8 files";


    /**
     * Computed once when the class loads. It is null on platforms other than Windows and macOS.
     */
    @Nullable
    public static final String[]
            NATIVE_LIBRARY_EXTENSIONS = detectNativeLibraryExtensions();

    /**
     * Windows gets only .dll and macOS gets both .dylib and .so. Any other OS falls through to
     * null.
     */
    private static @Nullable String[] detectNativeLibraryExtensions() {
        if (Util.isWindows()) {
             return new String[]{".dll"};
        } else if (Util.isMacOS()) {
            return new String[]{".dylib", ".so"};
        }
        return null;
    }

    public static final String
            NATIVE_LIBRARIES_DESCRIPTION = "Native libraries";

    /**
     * Client property keys under which addFieldWithButton stores a field's chooser button and its
     * JLabel.
     */
    protected static final String
            CHOOSER_BUTTON_PROPERTY = "chooserButton",
            LABEL_PROPERTY = "label";

    /**
     * Pattern editor dialog, created on the first pattern edit and reused for every later one.
     */
    private PatternListDialog patternsPanel;

    public CodeSigningStep(MainFrame frame, boolean standaloneMode) {
        super(frame, standaloneMode);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    /**
     * Checks that the chosen key source has the files it needs and returns false after pointing at
     * the first missing one. Only PKCS12 and PKCS11 are checked; any other key source passes.
     */
    protected boolean validateCertificateInput(KeySourceType keySource, String keySourceFile, UndoableTextField pkcs12FileChooser, Pkcs11Config certificateConfig, CodeSigningStep.Pkcs11Section pkcs11Section) {
        switch (keySource) {
            case PKCS12: {
                // An empty path counts as missing. Every failing branch calls lateInit, then hands
                // the offending component to showError.
                if (keySourceFile.isEmpty()) {
                    lateInit();
                    showError("Please choose the PKCS12 file first.", pkcs12FileChooser);
                    return false;
                }
            } break;

            case PKCS11: {
                if (certificateConfig.getLibraryPath(false).isEmpty()) {
                    lateInit();
                    showError("Please choose a PKCS #11 library first.", pkcs11Section.libraryChooser);
                    return false;
                }
                // The certificate file is required only when the certificate source is FILE. For
                // other sources an empty file path is accepted.
                if (certificateConfig.getCertificateSource() == CertificateSource.FILE && certificateConfig.getCertificateFile(false).isEmpty()) {
                    lateInit();
                    showError("Please choose a certificate file first.", pkcs11Section.certificateFileChooser);
                    return false;
                }
            } break;
        }
        return true;
    }

    /**
     * Reads through the frame's current project on every call, so callers see whichever project is
     * loaded at that moment.
     */
    protected CodeSigningConfig getSigningConfig() {
        return getFrame().getProject().getApplicationSettings().getCodeSigning();
    }

    @Override
    public String getConceptId() {
        return CONCEPT_KEY;
    }

    @Override
    protected boolean isScrollable() {
        return false;
    }

    /**
     * Builds HTML help text with action inserted into the first sentence, so "signed" yields
     * "...that is currently being signed.".
     */
    @NotNull
    public static String getSigningCommandHelp(String action) {
        return "In the command line you can use the <tt>$EXECUTABLE</tt> variable to reference the full path of the executable that is currently being " + action + "." +
                "<p>The working directory of the executed process is the directory where your project file is located, so you can use relative file names for key or certificate files.</p>" +
                "<p>If the signing command cannot replace the executable directly, but rather needs a separate output file, use the <tt>$OUTFILE</tt> variable. It will receive a temporary output file name that will be moved back to the processed executable after the command has completed.</p>";
    }

    /**
     * Leaves the undo subject unset; addFileField sets it later from the field label.
     */
    protected UndoableTextField createFileChooser(String component) {
        return createNamedFileChooser(component, null);
    }

    /**
     * Names the field so it can be found by component name. The undo subject is set only when one
     * is given.
     */
    protected UndoableTextField createNamedFileChooser(@NotNull String name, @Nullable String subject) {
        UndoableTextField fileChooser = new UndoableTextField(this, getFrame());
        fileChooser.setName(name);
        if (subject != null) {
            UndoSupport.setSubject(subject, fileChooser);
        }
        return fileChooser;
    }

    /**
     * Non-editable and non-focusable, so addFieldWithButton does not wrap it with a variable
     * button. Its text changes only through code such as updateFieldText.
     */
    protected JTextField createReadOnlyField(String name) {
        JTextField t = new JTextField();
        t.setName(name);
        t.setEditable(false);
        t.setFocusable(false);
        return t;
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // Lays the page out again after the inherited styling has been applied.
        setupLayout();
    }

    /**
     * One gap plus one button height.
     */
    protected int getSlotSpinnerHeight() {
        return ButtonSizes.GAP + ButtonSizes.BUTTON_HEIGHT;
    }

    /**
     * Adds the PKCS #12 radio button on its own row, then the file row under it. The same button
     * serves as the enabling button whose style the row follows.
     */
    protected void addPkcs12Option(JPanel stagePanel, UndoableEnumRadioGroup<KeySourceType> buttonGroup, UndoableTextField pkcs12FileChooser, int gridGap) {
        JRadioButton button = buttonGroup.getButton(KeySourceType.PKCS12);
        stagePanel.add(button, "spanx, newline unrel, gapleft " + ButtonSizes.GAP);
        addFileField("PKCS #12 file", pkcs12FileChooser, button, stagePanel, gridGap, PKCS12_EXTENSIONS, PKCS12_DESCRIPTION, "A PKCS #12 file is a keystore in text file format. For code signing, it must contain a certificate as well as the private key.", false);
    }

    /**
     * Holds the PKCS #11 widgets for one platform. initComponents must run before addToPanel and
     * bindTo, since both use the fields it creates.
     */
    protected class Pkcs11Section {
        private UndoableTextField libraryChooser;
        private UndoableSpinner slotSpinner;
        private JTextField certificateField;
        private UndoableEnumComboBox<CertificateSource> certificateSearchStrategy;
        private UndoableTextField certificateFileChooser;

        /**
         * Selects both the signer config and the name prefix: true means the Windows signer, false
         * the macOS signer.
         */
        private final boolean windows;

        protected Pkcs11Section(boolean windows) {
            this.windows = windows;
        }

        /**
         * Resolved on every call, so it follows project changes instead of holding a signer
         * reference.
         */
        private Pkcs11Config getSigningConfig() {
            return windows ? CodeSigningStep.this.getSigningConfig().getWindowsSigner() : CodeSigningStep.this.getSigningConfig().getMacSigner();
        }

        /**
         * Plain concatenation, e.g. prefixedName(SLOT_SPINNER) is "windowsslotSpinner" or
         * "macslotSpinner".
         */
        private String prefixedName(String name) {
            return (windows ? WINDOWS_PREFIX : MAC_PREFIX) + name;
        }

        public void initComponents() {
            libraryChooser = createFileChooser(prefixedName(PKCS11_LIBRARY));

            certificateField = createReadOnlyField(prefixedName(PKCS11_CERTIFICATE));
            UndoSupport.setSubject("PKCS #11 keystore certificate", certificateField);

            certificateSearchStrategy = new UndoableEnumComboBox<>(CertificateSource.values(), CodeSigningStep.this, getFrame());
            UndoSupport.setSubject("PKCS #11 certificate search strategy", certificateSearchStrategy.getComboBox());

            certificateFileChooser = new UndoableTextField(CodeSigningStep.this, getFrame());
            UndoSupport.setSubject("PKCS #11 certificate file", certificateFileChooser);

            // Slot indexes run from 0 to 99 in steps of 1, starting at 0. The editor is narrowed
            // to two columns to fit that range.
            slotSpinner = new UndoableSpinner(new SpinnerNumberModel(0, 0, 99, 1), CodeSigningStep.this, getFrame());
            ((JSpinner.DefaultEditor) slotSpinner.getEditor()).getTextField().setColumns(2);
            slotSpinner.setName(prefixedName(SLOT_SPINNER));
        }

        /**
         * Adds, in order: the radio button, the library file row (with split), the slot row ending
         * in "|wrap", the certificate row, then the certificate file row.
         */
        public void addToPanel(JRadioButton pkcs11Button, JPanel stagePanel, int gridGap) {
            stagePanel.add(pkcs11Button, "spanx, newline unrel, gapleft " + ButtonSizes.GAP);

            CodeSigningStep.this.addFileField("PKCS #11 library", libraryChooser, pkcs11Button, stagePanel, gridGap, NATIVE_LIBRARY_EXTENSIONS, NATIVE_LIBRARIES_DESCRIPTION, null, true);

            String slotLabelText = "Slot index";
            UndoSupport.setSubject(slotLabelText, slotSpinner);

            JButton slotIndexChooserButton = createChooserButton(slotLabelText, slotSpinner, pkcs11Button, e -> chooseSlot());
            // A gridGap of -1 adds the label with no gapleft constraint. The String overload
            // passes the constraint "|wrap" exactly as given.
            addFieldWithButton(slotLabelText, slotSpinner, null, pkcs11Button, stagePanel, -1, "A hardware security module (HSM) is accessible through its native driver library. Select the library that was delivered together with your HSM." +
                            "<p>If a single driver is used to access multiple HSMs, you can select the HSM by changing the slot index. The default slot index is 0, this is the correct setting if you only have one HSM.</p>",
                    slotIndexChooserButton, "|wrap");

            // Reads the signer config on each call rather than capturing it, so Configure Manually
            // and Clear act on the current signer's certificate settings.
            CertificateProvider certificateSource = new CodeSigningStep.CertificateProvider() {
                @Override
                public CertificateConfig getConfig() {
                    return getSigningConfig().getCertificateConfig();
                }

                @Override
                public com.install4j.config.settings.CertificateSource getSource() {
                    return getSigningConfig().getCertificateSource();
                }
            };

            addKeystoreField("Certificate", certificateField, certificateSearchStrategy, certificateSource, pkcs11Button, stagePanel, gridGap, "Each hardware security module (HSM) can store multiple certificates. When you extend the validity of a certificate, a new certificate will typically be added to the same HSM.", e -> chooseCertificate(), true);
            // The returned row panel is kept so the listener below can show or hide it.
            JPanel certificateFilePanel = addFileField("Certificate file", certificateFileChooser, pkcs11Button, stagePanel, gridGap, null, null, "Specify a PEM-encoded X.509 certificate file. This is useful for situations were the certificate or the full certificate chain cannot be found in the keystore.", false);
            // Shows the certificate file row and its label only for the FILE source, and rewrites
            // the summary text for the newly selected source. The label is read from the client
            // property stored when that file row was added.
            certificateSearchStrategy.addActionListener(e -> {
                com.install4j.config.settings.CertificateSource selectedValue = certificateSearchStrategy.getSelectedValue();
                boolean fileSearchStrategy = selectedValue == com.install4j.config.settings.CertificateSource.FILE;
                certificateFilePanel.setVisible(fileSearchStrategy);
                ((JComponent) certificateFileChooser.getClientProperty(LABEL_PROPERTY)).setVisible(fileSearchStrategy);
                updateFieldText(certificateField, certificateSource.getConfig(), selectedValue, true);
            });
        }

        /**
         * Lists the slots of the configured library and, if the user picks one, copies its index
         * into the spinner.
         */
        private void chooseSlot() {
            // The path is trimmed, so a blank entry counts as missing and leads to the warning
            // instead of a load attempt.
            String libraryPath = getSigningConfig().getLibraryPath(true).trim();
            if (!libraryPath.isEmpty()) {
                try {
                    List<SlotInfo> slots = Pkcs11Slots.listSlots(new File(libraryPath));
                    SlotTableDialog slotTableChooserDialog = new SlotTableDialog(getFrame(), SlotTableDialog.SlotRow.ofSlots(slots),
                            "Select a Slot", "Present tokens for PKCS# 11 library:");
                    slotTableChooserDialog.setVisible(true);
                    if (!slotTableChooserDialog.isCanceled()) {
                        SlotInfo selectedSlot = slotTableChooserDialog.getSelectedItem().getSlot();
                        // Compares as long values and sets the spinner only when the picked index
                        // actually differs.
                        if (((Number) slotSpinner.getValue()).longValue() != selectedSlot.getIndex()) {
                            slotSpinner.setValue(selectedSlot.getIndex());
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while listing slots or showing the dialog goes through
                    // showErrorDialog.
                    showErrorDialog(ex);
                }
            } else {
                showLibraryRequiredError();
            }
        }

        /**
         * Focus moves to the certificate field before the warning is shown.
         */
        private void showLibraryRequiredError() {
            certificateField.requestFocus();
            Dialogs.showInfoDialog(CodeSigningStep.this, "The PKCS #11 library has to be configured first.", null, JOptionPane.WARNING_MESSAGE);
        }

        /**
         * Opens the module's keystore for the configured slot and source and unlocks it for the
         * matching platform. The user then picks a certificate or private key from it.
         */
        private void chooseCertificate() {
            String libraryPath = getSigningConfig().getLibraryPath(true).trim();
            if (!libraryPath.isEmpty()) {
                try {
                    // Created with an empty credential pair; unlocking is left to the
                    // unlockKeyStore call that follows.
                    com.install4j.certificates.CertificateSource keyStore = Pkcs11KeyStore.create(null, new File(libraryPath), getSigningConfig().getSlot(), getSigningConfig().getCertificateSource(), null, new Credentials2.Pair("", ""), true);
                    MediaCompiler.unlockKeyStore(windows ? KeyStorePlatform.WINDOWS : KeyStorePlatform.MACOS, keyStore, BuildLogger.INSTANCE);
                    // The cast requires the returned source to also be a KeySource, which supplies
                    // listCertificates and listKeys.
                    KeySource keySource = (KeySource) keyStore;
                    // The dialog heading depends on the source: FILE lists private keys, any other
                    // source lists certificates. includeSigningConfigAlias is true exactly when
                    // the keystore is a Pkcs11KeyStore.
                    selectCertificateOrKey(getSigningConfig().getCertificateConfig(),
                            getSigningConfig().getCertificateSource(),
                            certificateField,
                            (getSigningConfig().getCertificateSource() == com.install4j.config.settings.CertificateSource.FILE ? "Private Keys" : "Certificates") + " in the PKCS #11 keystore:",
                            keySource.listCertificates(),
                            keySource.listKeys(),
                            keyStore instanceof Pkcs11KeyStore);
                } catch (CertificateAccessException | IOException | CertificateLoadException ex) {
                    showErrorDialog(ex);
                } catch (BuildException buildException) {
                    // A BuildException that is already reported is not shown a second time.
                    if (!buildException.isAlreadyReported()) {
                        showErrorDialog(buildException);
                    }
                }
            } else {
                showLibraryRequiredError();
            }
        }

        /**
         * Reports a module error by walking to the root cause and showing its message together
         * with the leading stack frames.
         */
        private void showErrorDialog(Throwable ex) {
            // An identity set of visited throwables ends the walk if a cause chain loops back on
            // itself.
            Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            Throwable rootCause = ex;
            // Stops at the first throwable that has no cause or has already been seen.
            while(seen.add(rootCause) && rootCause.getCause() != null) {
                rootCause = rootCause.getCause();
            }
            // The full root stack trace goes to standard error; the dialog gets only a short
            // excerpt.
            rootCause.printStackTrace();
            // String.valueOf turns a null message into the text "null".
            StringBuilder message = new StringBuilder(String.valueOf(rootCause.getMessage()));
            // Appends frames while they come from sun. classes, then includes the first other
            // frame and stops. Example: frames sun.a.X, sun.b.Y, com.c.Z, com.d.W add three lines,
            // ending with com.c.Z.
            for (StackTraceElement stackTraceElement : rootCause.getStackTrace()) {
                message.append("\n");
                message.append(stackTraceElement.toString());
                if (!stackTraceElement.getClassName().startsWith("sun.")) {
                    break;
                }
            }
            Dialogs.showInfoDialog(CodeSigningStep.this, "Error", "(?raw)An error occurred while accessing the hardware security module.\n\nThe error message is: " + message, JOptionPane.ERROR_MESSAGE);
        }

        /**
         * Connects each editable widget to the signer's matching getter and setter.
         */
        public void bindTo(Pkcs11Config signer) {
            libraryChooser.bind(signer::getLibraryPath, signer::setLibraryPath);
            certificateSearchStrategy.bind(signer::getCertificateSource, signer::setCertificateSource);
            certificateFileChooser.bind(signer::getCertificateFile, signer::setCertificateFile);
            slotSpinner.bind(signer::getSlot, signer::setSlot);
            // The read-only certificate field has no binding, so its summary is recomputed here
            // from the signer's current certificate config and source.
            updateFieldText(certificateField, signer.getCertificateConfig(), signer.getCertificateSource(), true);
        }
    }

    /**
     * Supplies the pattern list to addPatternsField, which writes edits back through PatternsSink,
     * so the row does not need to know where the list is stored.
     */
    protected interface PatternsSource {
        List<String> getPatterns();
    }

    protected interface PatternsSink {
        void setPatterns(List<String> patterns);
    }

    /**
     * Gives a keystore row lazy access to the certificate config and source it works on.
     * Pkcs11Section implements it with calls into its current signer.
     */
    protected interface CertificateProvider {
        CertificateConfig getConfig();

        com.install4j.config.settings.CertificateSource getSource();
    }

    /**
     * Shows a certificate chooser for the STORE source or a private key chooser for the FILE
     * source, and applies the pick to certificateConfig in place.
     */
    protected void selectCertificateOrKey(CertificateConfig certificateConfig, com.install4j.config.settings.CertificateSource certificateSearchStrategy, JTextField certificateField, String message, List<? extends Certificate> certificates, List<? extends KeyEntry> privateKeys, boolean includeSigningConfigAlias) {
        // The saved-state flag and a clone are taken before the dialog opens, so the undo edit can
        // restore both the old values and the saved flag.
        boolean wasModifiedSaved = getFrame().isModifiedSaved();
        CertificateConfig oldConfig = certificateConfig.cloneConfig();

        switch (certificateSearchStrategy) {
            case STORE: {
                CertificateChooserDialog dialog = CertificateChooserDialog.create(
                        getFrame(),
                        CertificateRow.createRows(certificates),
                        "Select a Certificate",
                        message, includeSigningConfigAlias);

                dialog.setVisible(true);

                if (!dialog.isCanceled()) {
                    Certificate newCertificate = dialog.getSelectedCertificate();
                    // Nothing is recorded when the dialog yields no certificate or one the config
                    // already matches for the chosen key type, so reselecting the current
                    // certificate adds no undo step.
                    if (newCertificate != null && !certificateConfig.matchesCertificate(newCertificate, dialog.getSelectedKeyType())) {
                        certificateConfig.setFromCertificate(newCertificate, dialog.getSelectedKeyType());
                        recordChange(certificateConfig, certificateSearchStrategy, certificateField, includeSigningConfigAlias, oldConfig, wasModifiedSaved);
                    }
                }
            }
            break;

            case FILE: {
                KeyChooserDialog dialog = KeyChooserDialog.create(
                        getFrame(),
                        KeyEntryRow.createRows(privateKeys),
                        "Select a Private Key",
                        message, includeSigningConfigAlias);

                dialog.setVisible(true);

                if (!dialog.isCanceled()) {
                    KeyEntry privateKey = dialog.getSelectedKeyEntry();
                    // The same rule holds for keys: a null or already matching key leaves the
                    // config and the undo history untouched.
                    if (privateKey != null && !certificateConfig.matchesCertificate(privateKey, dialog.getSelectedKeyType())) {
                        certificateConfig.setFromCertificate(privateKey, dialog.getSelectedKeyType());
                        recordChange(certificateConfig, certificateSearchStrategy, certificateField, includeSigningConfigAlias, oldConfig, wasModifiedSaved);
                    }
                }
            }
            break;
        }
    }

    /**
     * Must be called after certificateConfig has changed, because CertificateChange clones the
     * config in its constructor as the redo state.
     */
    private void recordChange(CertificateConfig certificateConfig, com.install4j.config.settings.CertificateSource certificateSearchStrategy, JTextField certificateField, boolean includeSigningConfigAlias, CertificateConfig oldConfig, boolean wasModifiedSaved) {
        getFrame().getUndoManager().postEdit(
                new CodeSigningStep.CertificateChange(certificateConfig,
                        certificateSearchStrategy,
                        oldConfig,
                        certificateField, wasModifiedSaved,
                        includeSigningConfigAlias));

        // The summary text is refreshed after posting, so the field shows the new values.
        updateFieldText(certificateField, certificateConfig, certificateSearchStrategy, includeSigningConfigAlias);
    }

    /**
     * Builds the one-line summary shown in the read-only certificate field from the config type
     * and the source.
     */
    protected void updateFieldText(JTextField certificateField, CertificateConfig certificateConfig, com.install4j.config.settings.CertificateSource certificateSearchStrategy, boolean includeSigningConfigAlias) {
        StringBuilder fieldValue = new StringBuilder();
        // For SERIAL with STORE, subject, issuer and serial are listed. A config with subject
        // "CN=A", issuer "CN=B" and serial "12" yields Subject="CN=A", Issuer="CN=B", Serial="12";
        // an empty serial drops the last part.
        switch (certificateConfig.getType()) {
            case SERIAL: {
                switch (certificateSearchStrategy) {
                    case STORE: {
                        String subject = certificateConfig.getSubject(false);
                        if (!subject.isEmpty()) {
                            fieldValue.append("Subject=\"").append(subject).append("\"");
                            fieldValue.append(", Issuer=\"").append(certificateConfig.getIssuer(false)).append("\"");
                            String serial = certificateConfig.getSerial(false);
                            if (!serial.isEmpty()) {
                                fieldValue.append(", Serial=\"").append(serial).append("\"");
                            }
                        } else {
                            // With no subject, the source's own text is shown only when
                            // includeSigningConfigAlias is set; otherwise the field stays empty.
                            if (includeSigningConfigAlias) {
                                fieldValue.append(certificateSearchStrategy.toString());
                            }
                        }
                    }
                    break;

                    case FILE: {
                        // Under the FILE source the serial is shown as the private key ID, e.g.
                        // serial "k1" shows Private Key ID="k1".
                        String signingCertificateAlias = certificateConfig.getSerial(false);
                        if (!signingCertificateAlias.isEmpty()) {
                            fieldValue.append("Private Key ID=\"").append(signingCertificateAlias).append("\"");
                        } else {
                            if (includeSigningConfigAlias) {
                                fieldValue.append(certificateSearchStrategy.toString());
                            }
                        }
                    }
                    break;
                }
            }
            break;

            // A LABEL config shows Label="x", prefixed with "Private Key " under the FILE source.
            // An empty label leaves the field empty whatever the source.
            case LABEL: {
                String label = certificateConfig.getLabel(false);
                if (!label.isEmpty()) {
                    if (certificateSearchStrategy == com.install4j.config.settings.CertificateSource.FILE) {
                        fieldValue.append("Private Key ");
                    }
                    fieldValue.append("Label=\"").append(label).append("\"");
                }
            }
            break;
        }
        certificateField.setText(fieldValue.toString());
    }

    /**
     * Adds a labeled file row whose chooser button opens a file dialog filtered by the given
     * extensions, and returns the row panel.
     */
    protected JPanel addFileField(String fieldLabel, UndoableTextField fileChooser, JToggleButton enablingButton, JPanel stagePanel, int gridGap, String[] extensions, String extensionsDescription, @Nullable @Localizable String longHelp, boolean split) {
        UndoSupport.setSubject(fieldLabel, fileChooser);
        // Help text: null stays null (no description), an empty string becomes only PATH_NOTE, and
        // anything else gets PATH_NOTE appended after two line breaks.
        return addComponentField(fieldLabel, fileChooser, enablingButton, stagePanel, gridGap, longHelp != null ? (longHelp.isEmpty() ? "" : longHelp + "<br/><br/>") + HelpTexts.PATH_NOTE : null, e -> {
            MainFrame frame = getFrame();
            // The dialog starts at the frame's project file location and uses the extensions and
            // description as its filter.
            File fileToSelect = ComponentFactory.chooseFile(frame, frame.getProjectFile(), "Choose " + fieldLabel, extensions, extensionsDescription, null, null, false, false);
            if (fileToSelect != null) {
                // The text is set silently and refresh then updates the page. The chosen file's
                // parent directory is also passed to setProjectFile.
                fileChooser.setTextSilently(fileToSelect.toString());
                frame.setProjectFile(fileToSelect.getParentFile());
                refresh();
            }
        }, split);
    }

    /**
     * Adds a certificate row whose drop-down button offers Select From Keystore, Configure
     * Manually and Clear.
     */
    protected void addKeystoreField(String fieldLabel, JTextField certificateField, JComponent gapComponent, CertificateProvider certificateSource, JToggleButton enablingButton, JPanel stagePanel, int gridGap, @Nullable @Localizable String longHelp, ActionListener certificateChooserAction, boolean includeSigningConfigAlias) {
        AppPopupMenu popupMenu = new AppPopupMenu();

        // Item names come from the constants above, so each menu entry can be found by name.
        setItemName(popupMenu.add("Select From Keystore"), SELECT_FROM_KEYSTORE).addActionListener(certificateChooserAction);

        setItemName(popupMenu.add("Configure Manually"), CONFIGURE_MANUALLY).addActionListener(e -> configureManually(certificateField, certificateSource.getConfig(), certificateSource.getSource(), includeSigningConfigAlias));

        setItemName(popupMenu.add("Clear"), CLEAR_CERTIFICATE).addActionListener(e -> {
            CertificateConfig config = certificateSource.getConfig();
            com.install4j.config.settings.CertificateSource source = certificateSource.getSource();
            // A config that matches the source's filter counts as not configured, so Clear only
            // warns. Otherwise it asks for confirmation first.
            if (config.matchesFilter(source)) {
                Dialogs.showInfoDialog(this, "No certificate has been configured yet.", null, JOptionPane.WARNING_MESSAGE);
            } else {
                DialogOption dialogOption = Dialogs.showEnumDialog(this, "Really clear the certificate configuration?", null, DialogOption.PROCEED, DialogOption.CANCEL, JOptionPane.QUESTION_MESSAGE);
                if (dialogOption.isProceed()) {
                    // The clone and saved flag are captured before resetToDefaults, as
                    // recordChange needs the pre-change state.
                    CertificateConfig cloned = config.cloneConfig();
                    boolean wasModifiedSaved = getFrame().isModifiedSaved();
                    config.resetToDefaults();
                    recordChange(config, source, certificateField, includeSigningConfigAlias, cloned, wasModifiedSaved);
                }
            }

        });

        // The button is named after the field plus CHOOSER_BUTTON_SUFFIX, e.g.
        // "windowspkcs11CertificateChooserButton".
        JButton chooserButton = new MenuButton(null, Icons.DROP_DOWN, popupMenu);
        chooserButton.setName(certificateField.getName() + CHOOSER_BUTTON_SUFFIX);

        addFieldWithButton(fieldLabel, certificateField, gapComponent, enablingButton, stagePanel, gridGap, longHelp, chooserButton, false);
    }

    /**
     * Returns the item so a listener can be chained onto it.
     */
    private JMenuItem setItemName(JMenuItem item, String popupMenuItemName) {
        item.setName(popupMenuItemName);
        return item;
    }

    /**
     * Opens the manual certificate dialog and records an undo edit unless the dialog is canceled.
     */
    private void configureManually(JTextField certificateField, CertificateConfig certificateConfig, com.install4j.config.settings.CertificateSource certificateSearchStrategy, boolean includeSigningConfigAlias) {
        boolean wasModifiedSaved = getFrame().isModifiedSaved();
        CertificateConfigDialog certificateConfigDialog = new CertificateConfigDialog(getFrame(), certificateConfig, certificateSearchStrategy, includeSigningConfigAlias);
        // The snapshot is taken before the dialog is shown, so it holds the values from before any
        // editing.
        CertificateConfig oldConfig = certificateConfig.cloneConfig();
        certificateConfigDialog.setVisible(true);
        if (!certificateConfigDialog.isCanceled()) {
            recordChange(certificateConfig, certificateSearchStrategy, certificateField, includeSigningConfigAlias, oldConfig, wasModifiedSaved);
        }
    }

    /**
     * Creates a chooser button wired to the listener and adds the field row with it.
     */
    protected JPanel addComponentField(String fieldLabel, JComponent fileChooser, JToggleButton enablingButton, JPanel stagePanel, int gridGap, @Nullable @Localizable String longHelp, ActionListener chooserButtonActionListener, boolean split) {
        return addFieldWithButton(
                fieldLabel,
                fileChooser,
                null,
                enablingButton,
                stagePanel,
                gridGap,
                longHelp,
                createChooserButton(fieldLabel, fileChooser, enablingButton, chooserButtonActionListener),
                split);
    }

    /**
     * Static so that rows not built through addComponentField, such as the slot spinner row, can
     * use it too.
     */
    @NotNull
    protected static JButton createChooserButton(String fieldLabel, JComponent componentToSet, JToggleButton enablingButton, ActionListener chooserButtonActionListener) {
        UndoSupport.setSubject(fieldLabel, componentToSet);
        // Takes its style from the enabling button, like every other part of the row.
        JButton chooserButton = ComponentUtils.applyStyle(ComponentFactory.createChooserButton(), enablingButton);
        // The name is derived from the component's name, so the component must be named first; an
        // unnamed one gives "nullChooserButton".
        chooserButton.setName(componentToSet.getName() + CHOOSER_BUTTON_SUFFIX);
        chooserButton.addActionListener(chooserButtonActionListener);
        return chooserButton;
    }

    /**
     * Turns split into a layout constraint string: "growx" or "growx,split".
     */
    protected JPanel addFieldWithButton(String label, JComponent fileChooser, JComponent gapComponent, JToggleButton enablingButton, JPanel stagePanel, int gridGap, @Nullable @Localizable String longHelp, JButton chooserButton, boolean split) {
        return addFieldWithButton(label, fileChooser, gapComponent, enablingButton, stagePanel, gridGap, longHelp, chooserButton, "growx" + (split ? ",split" : ""));
    }

    /**
     * Builds the label and row panel for one field and adds both to stagePanel. The returned panel
     * lets callers hide the row later.
     */
    protected JPanel addFieldWithButton(String label, JComponent fileChooser, JComponent gapComponent, JToggleButton enablingButton, JPanel stagePanel, int gridGap, @Nullable @Localizable String longHelp, JButton chooserButton, String fieldConstraints) {
        ComponentUtils.alignWith(chooserButton, enablingButton);
        ComponentUtils.applyStyle(chooserButton, enablingButton);

        // Stored so undo edits and pattern bindings can reach the row's chooser button from the
        // field alone.
        fileChooser.putClientProperty(CHOOSER_BUTTON_PROPERTY, chooserButton);

        JLabel fieldLabel = new JLabel(label + ":");
        // Stored so a listener can hide the label together with its row.
        fileChooser.putClientProperty(LABEL_PROPERTY, fieldLabel);
        // A negative gridGap passes null constraints, so the label gets no left gap.
        stagePanel.add(ComponentUtils.applyStyle(fieldLabel, enablingButton), gridGap < 0 ? null : "gapleft " + gridGap);

        ComponentUtils.applyStyle(fileChooser, enablingButton);
        if (gapComponent != null) {
            ComponentUtils.applyStyle(gapComponent, enablingButton);
        }

        ComponentUtils.alignWith(fieldLabel, enablingButton);

        // Only editable text fields are wrapped by createVariableButton. Read-only fields,
        // spinners and other components go in as they are.
        if (fileChooser instanceof JTextField fileField && fileField.isEditable()) {
            fileChooser = createVariableButton(fileField);
        }
        // gapComponent is null for file rows.
        JPanel fieldPanel = ComponentFactory.createRowPanel(fileChooser, chooserButton, gapComponent);
        ComponentUtils.alignWith(fieldPanel, enablingButton);

        // With help text the row is added through BorderUtils.addWithDescription; without it, the
        // row is added directly with the same constraints.
        if (longHelp != null) {
            BorderUtils.addWithDescription(fieldPanel, fieldConstraints, stagePanel, longHelp);
        } else {
            stagePanel.add(fieldPanel, fieldConstraints);
        }

        return fieldPanel;
    }

    /**
     * Adds a pattern row whose chooser opens the shared PatternListDialog. An accepted edit is
     * registered for undo and then written through patternsSink.
     */
    protected void addPatternsField(String stagingIncludesLabel, JTextField patternsField, PatternsSource patternsSource, PatternsSink patternsSink, JToggleButton enablingButton, JPanel stagePanel, int gridGap, @Localizable String longHelp, boolean split) {
        addComponentField(stagingIncludesLabel, patternsField, enablingButton, stagePanel, gridGap, longHelp, e -> {
            if (patternsPanel == null) {
                patternsPanel = new PatternListDialog(getFrame());
            }
            String title = StringUtils.escapeTitle(stagingIncludesLabel);
            List<String> patterns = patternsPanel.editPatterns(patternsSource.getPatterns(), title);
            // A null result from editPatterns leaves the patterns and the undo history unchanged.
            if (patterns != null) {
                // The undo binding is registered before the new list is written. It reads the
                // current list through patternsSource and writes through patternsSink.
                getFrame().getUndoManager().bindForSelector(
                        Accessor.ofPrimitive(patternsSource::getPatterns),
                        patternsSink::setPatterns,
                        () -> patterns,
                        p -> {},
                        CodeSigningStep.this,
                        (JButton) patternsField.getClientProperty(CHOOSER_BUTTON_PROPERTY),
                        UndoSupport.getChangedMessage(patternsField)
                );
                patternsSink.setPatterns(patterns);
            }
        }, split);
    }

    /**
     * Uses "[no patterns defined]" as the empty text.
     */
    protected void showPatterns(List<String> patterns, JTextField nativesToStripField) {
        showPatterns(patterns, nativesToStripField, "[no patterns defined]");
    }

    protected void showPatterns(List<String> nativesToStrip, JTextField nativesToStripField, String emptyLabel) {
        StringBuilder sb = new StringBuilder();
        if (nativesToStrip.isEmpty()) {
            sb.append(emptyLabel);
        } else {
            for (String nativeToStrip : nativesToStrip) {
                // The separator goes before every entry except the first.
                if (!sb.isEmpty()) {
                    sb.append("; ");
                }
                sb.append(nativeToStrip);
            }
        }
        nativesToStripField.setText(sb.toString());
    }

    /**
     * Undo edit for a certificate config. It keeps the live config plus before and after snapshots
     * and copies one of them back on undo or redo.
     */
    private class CertificateChange extends UndoableComponentEdit {
        private final CertificateConfig certificateConfig;
        private final com.install4j.config.settings.CertificateSource certificateSearchStrategy;
        private final CertificateConfig oldConfig;
        private final CertificateConfig newConfig;
        private final JTextField certificateField;
        private final boolean includeSigningConfigAlias;

        public CertificateChange(CertificateConfig certificateConfig, com.install4j.config.settings.CertificateSource certificateSearchStrategy, CertificateConfig oldConfig, JTextField certificateField, boolean wasModifiedSaved, boolean includeSigningConfigAlias) {
            // The edit text comes from the field's undo subject. The chooser button stored on the
            // field is passed along with the frame and the saved flag.
            super(UndoSupport.getChangedMessage(certificateField), ViewItemAction.forViewSelectorItem(CodeSigningStep.this, CodeSigningStep.this.getFrame()), (JButton) certificateField.getClientProperty(CHOOSER_BUTTON_PROPERTY), CodeSigningStep.this.getFrame(), wasModifiedSaved);
            this.certificateConfig = certificateConfig;
            this.certificateSearchStrategy = certificateSearchStrategy;
            this.oldConfig = oldConfig;
            // The after-state snapshot is taken here, so the live config must already hold the new
            // values.
            this.newConfig = certificateConfig.cloneConfig();
            this.certificateField = certificateField;
            this.includeSigningConfigAlias = includeSigningConfigAlias;
        }

        @Override
        public void undoChange() throws CannotUndoException {
            applyConfig(oldConfig);
        }

        @Override
        public void redoChange() throws CannotRedoException {
            applyConfig(newConfig);
        }

        /**
         * Copies into the live object rather than replacing it, so every holder of
         * certificateConfig sees the change. The field text is then refreshed to match.
         */
        private void applyConfig(CertificateConfig config) {
            certificateConfig.copyFrom(config);
            updateFieldText(certificateField, certificateConfig, certificateSearchStrategy, includeSigningConfigAlias);
        }
    }
}
