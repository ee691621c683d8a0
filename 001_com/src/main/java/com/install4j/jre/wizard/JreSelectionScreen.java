/*
 * Wizard page where the user picks the JDK or JRE home directory that the bundle is made from.
 * Browse and Next clicks both arrive in actionPerformed. Browse opens a directory chooser. Next
 * runs validation, which may rewrite the field before the wizard moves on, either by resolving a
 * macOS symlinked bin directory or by switching to an embedded jre folder. The wizard later reads
 * the trimmed text through getJavaHome as the bundle source.
 */
package com.install4j.jre.wizard;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BrowseSupport;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.Version;
import com.install4j.Dialogs;
import com.install4j.api.Util;
import com.install4j.api.unix.UnixFileSystem;
import com.install4j.jrebundle.JreBundleWizard;
import com.install4j.jrebundle.WizardScreen;
import com.install4j.jdk.selection.JreBundlesStep;
import com.install4j.jdk.JdkLayout;
import com.install4j.runtime.filechooser.DirectoryChooser;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class JreSelectionScreen extends WizardScreen {
    /**
     * Public component name assigned to the Java home text field.
     */
    public static final String JAVA_HOME_NAME = "javaHome";

    private static final String SCREEN_ID = JreSelectionScreen.class.getName();
    /**
     * Static, so the parent of the last chosen home is remembered across wizard instances in the
     * same JVM; null means the chooser opens at Version.getHomeDirectory().
     */
    private static File lastDirectory;

    private JTextField javaHomeField;
    private JButton browseButton;

    public JreSelectionScreen(JreBundleWizard wizard) {
        super(wizard, SCREEN_ID);

        initScreen();
    }

    @Override
    protected String getScreenTitle() {
        return "Select the JRE";
    }

    @NotNull
    public String getJavaHome() {
        // Trimmed field text, never null; the wizard builds its bundle File from it on each call.
        return javaHomeField.getText().trim();
    }

    public void clearJavaHome() {
        javaHomeField.setText("");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();
        // The browse button has this screen as its listener, so its clicks are handled here and
        // never reach the base class.
        if (source == browseButton) {
            chooseJavaHome();
            return;
        } else if (source == nextButton) {
            if (!validateInputs()) {
                return;
            }
        }

        super.actionPerformed(ev);
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        javaHomeField = new UndoableTextField("");
        javaHomeField.setName(JAVA_HOME_NAME);

        browseButton = BrowseSupport.createBrowseButton();
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        browseButton.addActionListener(this);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]"));

        panel.add(new MultiLineLabel("Please choose the Java home directory of the JDK for which a JRE bundle should be created.\n" +
                "\nThe JDK configured on the \"" + JreBundlesStep.LOCALIZED_TITLE +"\" step must have the same major version number, otherwise the downloaded JDK tools that are required to produce the JRE bundle will not work."), "growx, wrap para");
        panel.add(BrowseSupport.createFieldPanel(javaHomeField, browseButton), "growx, wrap unrel");

        return panel;
    }

    private boolean validateInputs() {
        // Empty input is reported first, and validateJavaHome runs only on non-empty text.
        return checkNotEmpty(SCREEN_ID, javaHomeField, "Please enter the Java home directory")
                && validateJavaHome();
    }

    private boolean validateJavaHome() {
        File javaHome = new File(getJavaHome());
        // A missing path or a plain file skips every check below and falls through to the "does
        // not exist" dialog.
        if (javaHome.exists() && javaHome.isDirectory()) {

            // What counts as a Java home is decided by JdkLayout.isJavaHome; the dialog text
            // describes bin and lib directories and, on macOS, the Contents/Home location.
            if (!JdkLayout.isJavaHome(javaHome)) {
                Dialogs.showInfoDialog(getDialogParent(), "Invalid directory", "The selected Java home directory does not seem to contain a valid JRE." +
                        "\nA valid Java home directory of a JRE must contain \"bin\" and \"lib\" directories" + (Util.isMacOS() ? "\nin the \"Contents/Home\" directory or its \"jre\" subdirectory" : "") + ".", JOptionPane.WARNING_MESSAGE);
                javaHomeField.requestFocus();
                return false;
            }

            if (Util.isMacOS()) {
                // A bin directory that is a relative symlink into .../Contents/Home/bin is resolved
                // to the root directory of the linked JDK.
                File bin = new File(javaHome, "bin");
                if (bin.exists() && bin.isDirectory()) {
                    UnixFileSystem.FileInformation fileInformation = UnixFileSystem.getFileInformation(bin);
                    if (fileInformation != null && fileInformation.isLink()) {
                        String linkTarget = fileInformation.getLinkTarget();
                        // Only a relative target is followed. Example: home /Library/Java/x with
                        // target ../jdk-17.jdk/Contents/Home/bin; the three getParentFile calls
                        // strip bin, Home and Contents, leaving /Library/Java/x/../jdk-17.jdk,
                        // whose absolute path replaces the field text.
                        if (linkTarget != null && linkTarget.endsWith("/Contents/Home/bin") && !linkTarget.startsWith("/")) {
                            File jdkRoot = new File(javaHome, linkTarget)
                                    .getParentFile() // .../Contents/Home
                                    .getParentFile() // .../Contents
                                    .getParentFile(); // .../...jdk
                            javaHomeField.setText(jdkRoot.getAbsolutePath());

                            // Re-read so the checks below work on the rewritten path.
                            javaHome = new File(getJavaHome());
                        }
                    }
                }
            }

            File jreDir = new File(javaHome, "jre");
            // A home with a valid jre subfolder is treated as a JDK. Declining keeps the user on
            // this screen; accepting writes the jre folder into the field.
            if (jreDir.exists() && jreDir.isDirectory() && JdkLayout.isJavaHome(jreDir)) {
                if (!Dialogs.showEnumDialog(getDialogParent(), "JDKs cannot be bundled", "The selected Java home directory seems to contain a JDK.\nA JDK cannot be bundled. Should the included JRE be used instead?.",
                        Answer.YES, Answer.NO, 3).isYes()) {
                    javaHomeField.requestFocus();
                    return false;
                } else {
                    javaHomeField.setText(jreDir.getPath());
                }
            }

            // Rejects a JRE built for another platform, since the wizard can only bundle for the
            // platform it runs on.
            if (!JdkLayout.isValidJava(javaHome)) {
                Dialogs.showInfoDialog(getDialogParent(), "Different platform", "The JRE bundle wizard can only create JRE bundles for the platform you're currently running on.\n" +
                        "The selected directory contains a JRE for a different platform.", 2);
                javaHomeField.requestFocus();
                return false;
            }

            return true;
        }
        Dialogs.showInfoDialog(getDialogParent(), "Invalid directory", "The selected Java home directory does not exist.", JOptionPane.WARNING_MESSAGE);
        javaHomeField.requestFocus();
        return false;
    }

    private void chooseJavaHome() {
        // The chooser opens at the parent of the previous choice, or at the home directory on
        // first use.
        File javaHome = BrowseSupport.chooseDirectoryWith(getDialogParent(), lastDirectory == null ? Version.getHomeDirectory() : lastDirectory,
                "Choose Java home directory", DirectoryChooser.create().allowFilesOnMac(true));
        if (javaHome != null) {
            if (Util.isMacOS()) {
                // on macOS, a selected Contents/Home directory is replaced by the directory that contains Contents
                if (javaHome.getPath().endsWith("Contents/Home")) {
                    javaHome = javaHome.getParentFile().getParentFile();
                }
            }
            javaHomeField.setText(javaHome.getPath());
            // The parent is remembered so the next browse opens beside this choice.
            lastDirectory = javaHome.getParentFile();
        }
    }
}
