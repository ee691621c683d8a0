/*
 * JRE bundle step for Unix media that adds a platform text field and chooser button to the JDK
 * override controls. The field's value is stored in the JreBundleConfig of the current installer
 * config. The chooser looks up the platforms of the release selected in the JDK source while a
 * progress dialog is shown, then writes the platform the user picks into the field. The label,
 * field and button are all linked through enableWith to the first component of the override
 * controls.
 */
package com.install4j.unix.packages;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ChooserButtonSupport;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.ListSelectionDialog;
import com.welneria.internal.gui.ProgressRunner;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.Dialogs;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.jdk.JdkProviderRegistry;
import com.install4j.jdk.JdkSelector;
import com.install4j.jdk.spi.CommonPlatforms;
import com.install4j.jdk.spi.JdkProvider;
import com.install4j.jdk.spi.JdkReleaseNode;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.JreBundleStep;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JrePlatformPage extends JreBundleStep {
    public static final String PLATFORM_LABEL_NAME = "platformLabel";
    public static final String CHOOSE_PLATFORM_BUTTON_NAME = "choosePlatformButton";
    private UndoableTextField platformField;
    private JButton chooseButton;

    public JrePlatformPage(MediaFileWizard wizard, String nLabels) {
        super(wizard, nLabels);
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        platformField = new UndoableTextField();
        chooseButton = ChooserButtonSupport.createChooserButton();
        chooseButton.setName("choosePlatformButton");
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        // The button runs choosePlatform on each click; listeners are bound after createComponents
        // has created the button.
        chooseButton.addActionListener((ae) -> choosePlatform());
    }

    private void choosePlatform() {
        JdkSelector jdkSelector = this.getSelectedJdkSource();

        try {
            // The release text is read once before the task starts and captured by the lambda, so
            // the lookup uses the value selected at click time.
            String path = jdkSelector.getReleaseText();
            List<String> platforms = ProgressRunner.runWithProgress("Finding release", this.getOwnerWindow(), () -> {
                // The provider is resolved by id, with its messages sent to standard error.
                JdkProvider jdkProvider = JdkProviderRegistry.INSTANCE.requireProvider(jdkSelector.getProviderId(), System.err::println);
                // A release ending in "/latest" is treated as a category key with that suffix cut
                // off, e.g. "x/latest" becomes "x"; any other text is looked up as an exact
                // release key.
                if (path.endsWith("/latest")) {
                    return jdkProvider.getPlatformsByCategoryKey(path.substring(0, path.length() - "/latest".length()));
                } else {
                    JdkReleaseNode jdkReleaseNode = jdkProvider.getByConfigKey(path);
                    // An unknown release key yields null, which the code below reports with a
                    // "Release not found" dialog.
                    return jdkReleaseNode != null ? jdkReleaseNode.getPlatforms() : null;
                }
            });
            if (platforms == null) {
                Dialogs.showInfoDialog(getDialogParent(), "Release not found", "The configured release \"" + path + "\" was not found.", 2);
            } else {
                ListSelectionDialog<String> dialog = new ListSelectionDialog<>(this.getOwnerWindow(), platforms, "Select Platform", "Available platforms in the selected release:", 400, 500);
                dialog.setVisible(true);
                // Cancelling the selection dialog leaves the field unchanged.
                if (!dialog.isCanceled()) {
                    this.platformField.setText(dialog.getSelectedItem());
                }
            }
        } catch (ProgressRunner.CanceledException ignored) {
        }

    }

    @Override
    protected String getFolderText() {
        // The bitness warning is placed before the parent's text and separated from it by a
        // paragraph tag.
        return "JRE bundles may not work on specialized Linux distributions where common libraries for the selected bitness are not installed.<p>" + super.getFolderText();
    }

    @Override
    protected void addJdkOverrideControls(JPanel panel, JComponent firstComponent) {
        super.addJdkOverrideControls(panel, firstComponent);
        JLabel label = new JLabel("Platform:");
        label.setName("platformLabel");
        // "split" lets the label share its cell with the field-and-button combo that follows.
        panel.add(BorderUtils.enableWith(label, firstComponent), "split");
        ComponentUtils.addWithHelp(ChooserButtonSupport.createFieldWithButton(this.decorateField(BorderUtils.enableWith(this.platformField, firstComponent)), BorderUtils.enableWith(this.chooseButton, firstComponent)), "growx|wrap", panel, "The platform for the JRE bundle as recognized by the JDK bundle provider.<p>Common platforms are " + CommonPlatforms.LINUX_AMD64 + " and " + CommonPlatforms.LINUX_X86 + ". Use the selector button to choose from the platforms that are available for the selected release.");
    }

    @Override
    protected void addSummaryEntries(List<String[]> entryList) {
        super.addSummaryEntries(entryList);
        // The platform is read from the stored config, so the summary reflects saved values rather
        // than unsaved edits.
        entryList.add(new String[]{"JRE bundle platform", this.getSelectedJre().getPlatform(false)});
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        this.platformField.setText(this.getSelectedJre().getPlatform(false));
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        // The platform is trimmed before saving; loadSettings writes the stored value back
        // unchanged.
        this.getSelectedJre().setPlatform(this.platformField.getText().trim());
    }

    private JreBundleConfig getSelectedJre() {
        return this.getMediaFileModel().getInstallerConfig().getJreBundleConfig();
    }
}
