/*
 * Wizard page where the user can override where the JRE bundle is written, add an ID suffix to its
 * file name, replace the detected Java version and choose whether JAR files are packed. Each text
 * field is passed to BorderUtils.linkEnabled together with its check box, and validation skips
 * fields that are disabled. The getters return null for an unchecked option, so the wizard reports
 * no override. Pressing Next validates first and hands the event to the base screen only when the
 * inputs pass.
 */
package com.install4j.jre.wizard;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.BrowseSupport;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.ExtendedTextField;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.ui.MainFrame;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.jrebundle.WizardScreen;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BundleOptionsScreen extends WizardScreen {
    /**
     * The class name serves as the screen ID and is also passed to checkNotEmpty.
     */
    private static final String SCREEN_ID = BundleOptionsScreen.class.getName();

    private JCheckBox customDirCheckBox;
    private JTextField customDirField;
    private JButton browseButton;

    private JCheckBox customIdCheckBox;
    private JTextField customIdField;

    private JCheckBox customJavaVersionCheckBox;
    private ExtendedTextField javaVersionField;

    private JCheckBox packJarCheckBox;

    public BundleOptionsScreen(JreBundleWizard wizard) {
        super(wizard, SCREEN_ID);

        initScreen();
    }

    @Override
    protected String getScreenTitle() {
        return "Customize bundle creation options";
    }

    /**
     * Returns the trimmed text only while the box is checked; an unchecked box yields null even if
     * text was typed.
     */
    @Nullable
    public String getCustomDirectory() {
        return customDirCheckBox.isSelected() ? customDirField.getText().trim() : null;
    }

    /**
     * Same null-when-unchecked rule; the wizard passes the result on as the bundle ID.
     */
    @Nullable
    public String getCustomBundleId() {
        return customIdCheckBox.isSelected() ? customIdField.getText().trim() : null;
    }

    /**
     * Null when unchecked; otherwise the trimmed text that validateJavaVersion accepted.
     */
    @Nullable
    public String getCustomJavaVersion() {
        return customJavaVersionCheckBox.isSelected() ? javaVersionField.getText().trim() : null;
    }

    public boolean isPackJarFiles() {
        return packJarCheckBox.isSelected();
    }

    /**
     * Clears the version and ID text but not the output directory, and leaves every check box as
     * it was; the wizard calls this each time it is shown.
     */
    public void resetCustomFields() {
        javaVersionField.setText("");
        customIdField.setText("");
    }

    /**
     * The wizard calls this after the user declines to overwrite an existing bundle, so a
     * different ID, and with it a different file name, can be entered.
     */
    public void focusCustomId() {
        customIdField.requestFocus();
    }

    @Override
    public void activate() {
        // Packing is offered only when isBundleFileValid reports no modules image in the selected
        // JRE. A hidden box still reports its selection, which defaults to true.
        packJarCheckBox.setVisible(!getWizard().isBundleFileValid());
        super.activate();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Only Next is validated; Back and Cancel reach the base class unchecked.
        if (ev.getSource() == nextButton) {
            if (!validateInputs()) {
                return;
            }
        }

        super.actionPerformed(ev);
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        customDirCheckBox = new JCheckBox("Custom output directory:");
        customDirField = new UndoableTextField();

        browseButton = BrowseSupport.createBrowseButton();

        customIdCheckBox = new JCheckBox("Custom bundle ID:");
        customIdField = new UndoableTextField();

        customJavaVersionCheckBox = new JCheckBox("Custom Java version:");
        // Ten columns wide. Select-all on focus lets a replacement version be typed straight over
        // the detected one.
        javaVersionField = new ExtendedTextField(10);
        javaVersionField.setSelectAllOnFocus(true);
        javaVersionField.setUndoEnabled(true);

        packJarCheckBox = new JCheckBox("Pack JAR files", true);
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        // The browse button uses its own lambda instead of actionPerformed, so a click never runs
        // Next validation.
        browseButton.addActionListener(e -> chooseOutputDirectory());
    }

    @Override
    protected JPanel createContentPanel() {
        // Two columns, with check boxes on the left and a growing field column on the right;
        // hidemode 3 frees the space of invisible components such as the pack box.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap, hidemode 3", "[][grow]"));

        panel.add(new MultiLineLabel("Output directory and bundle file name are chosen so that the install4j IDE can suggest suitable JRE bundles in the \"Bundled JRE\" step of the media wizard."), "spanx, growx, wrap para");

        panel.add(customDirCheckBox);
        // The browse button is linked to the field rather than to the check box, so it follows the
        // field's enabled state.
        ComponentUtils.addWithHelpAndConstraints(BrowseSupport.createFieldPanel(BorderUtils.linkEnabled(customDirField, customDirCheckBox), BorderUtils.linkEnabled(browseButton, customDirField)), "growx", panel,
                "By default, the JRE bundle file is saved to the <tt>" + getDefaultOutputDirectory() + "</tt> directory. Bundles in the default directory will be suggested by the IDE.<p>" +
                        "You can also save your bundle to any other directory and use the <b>Manual entry</b> option in the \"Bundled JRE\" step of the media wizard to select the bundle file.");

        panel.add(customIdCheckBox);
        ComponentUtils.addWithHelpAndConstraints(BorderUtils.linkEnabled(customIdField, customIdCheckBox), "growx", panel,
                "This ID will be appended to the file name preceded by an underscore. It will be shown in the IDE and allows you to differentiate multiple bundles with the same architecture and Java version.");

        panel.add(customJavaVersionCheckBox);
        ComponentUtils.addWithHelp(BorderUtils.linkEnabled(javaVersionField, customJavaVersionCheckBox), panel,
                "If the auto-detected full Java version is not suitable, you can change it here. For example, you can enter a Java version without the patch level, like \"11.0\"." +
                        "<p>This will only change the file name of the generated JRE bundle, not the contents of the bundle.</p>");

        // The casts pick the createRow overload that takes a Component and a JComponent.
        panel.add(BorderUtils.createRow((Component) new MultiLineLabel("All files from the selected JRE except for a shared classes archive will be included in the JRE bundle."), (JComponent) packJarCheckBox),
                "spanx, growx, newline para, wrap para");
        ComponentUtils.addWithHelp(packJarCheckBox, panel,
                "When JAR files are packed, the JRE bundle is substantially smaller. On macOS, the single bundle archive only works with unpacked JAR files.");

        return panel;
    }

    @NotNull
    private String getDefaultOutputDirectory() {
        // This directory is only named in the help text; the getters report null rather than this
        // path when no custom directory is chosen.
        return Install4JApplication.getInstance().getJresDir().getAbsolutePath();
    }

    private boolean validateInputs() {
        // Checks run in this order and stop at the first failure: directory present, then
        // existing, then the Java version, then the custom ID present.
        return (checkNotEmpty(SCREEN_ID, customDirField, "Please enter the output directory") && validateOutputDirectory())
                && (validateJavaVersion())
                && (checkNotEmpty(SCREEN_ID, customIdField, "Please enter the custom id"));
    }

    private boolean validateJavaVersion() {
        // A disabled field means the option is off, so any text left in it is ignored.
        if (!javaVersionField.isEnabled()) {
            return true;
        } else if (!checkNotEmpty(SCREEN_ID, javaVersionField, "Please enter the Java version")) {
            return false;
        }

        // Splits on dots and underscores, and every piece must parse as an int. Example:
        // "11.0.2_8" gives 11, 0, 2 and 8 and passes; "11.0-ea" fails on "0-ea". StringTokenizer
        // skips consecutive delimiters, so "11..0" also passes.
        final StringTokenizer tokenizer = new StringTokenizer(javaVersionField.getText().trim(), "._");
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken();
            try {
                Integer.parseInt(token);
            } catch (NumberFormatException e) {
                Dialogs.showInfoDialog(getDialogParent(), "Please enter a valid version number.", null, JOptionPane.ERROR_MESSAGE);
                javaVersionField.requestFocus();

                return false;
            }
        }
        return true;
    }

    private boolean validateOutputDirectory() {
        if (!customDirField.isEnabled()) {
            return true;
        }

        File outputDirectory = new File(customDirField.getText().trim());
        // Only an existing directory passes; this screen does not create a missing folder.
        if (outputDirectory.exists() && outputDirectory.isDirectory()) {
            return true;
        }
        Dialogs.showInfoDialog(getDialogParent(), "Invalid directory", "The selected output directory does not exist.", JOptionPane.WARNING_MESSAGE);
        customDirField.requestFocus();
        return false;
    }

    private void chooseOutputDirectory() {
        MainFrame mainFrame = getWizard().getProject();
        File projectFile = mainFrame.getProjectFile();

        File userSettings = BrowseSupport.chooseDirectory(getDialogParent(), projectFile, "Choose output directory");
        // On a null result from the chooser, neither the project file nor the field changes.
        if (userSettings != null) {
            mainFrame.setProjectFile(userSettings);
            customDirField.setText(userSettings.getPath());
        }
    }
}
