/*
 * Wizard step that turns the splash screen on or off and picks its image file. loadSettings copies
 * the show flag and the image path from the config's SplashScreen2, then calls updateEnabledState
 * so that the image field and the browse button follow the checkbox; the checkbox listener keeps
 * them matched afterwards. validateInput rejects a checked box with a blank path, and saveSettings
 * stores the flag and the trimmed path. Subclasses add rows through addPanelContent and reach the
 * combined chooser through getImageChooser.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.FileChooserUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.Dialogs;
import com.melmedor.config.SplashScreen2;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Whether the executable shows a splash screen, and its image file.
 */
public class SplashScreenPage extends StepPanel {
    private static final String PAGE_ID = SplashScreenPage.class.getName();
    /**
     * These extensions only set the browse dialog's filter; a path typed by hand is not checked
     * against them.
     */
    private static final String[] IMAGE_EXTENSIONS = {"png", "gif", "jpg", "bmp"};

    private JCheckBox showBox;
    private JTextField imageField;
    private JButton browseButton;
    private JComponent imageChooser;

    public SplashScreenPage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure splash screen";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        showBox = new JCheckBox("Show a splash screen");
        imageField = new JTextField();
        browseButton = FileChooserUtils.createBrowseButton();
        // The field and the button are combined into one component, and addPanelContent lays out
        // that component, not the two parts.
        imageChooser = FileChooserUtils.withBrowseButton(imageField, browseButton);
    }

    /** The image field with its browse button. */
    protected JComponent getImageChooser() {
        return imageChooser;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        showBox.addActionListener(e -> updateEnabledState());
        browseButton.addActionListener(e -> {
            // The dialog opens in the project directory. A null result means the user cancelled,
            // and then nothing changes.
            File file = FileChooserUtils.chooseFile(getDialogParent(), getProjectFile(), "Choose splash screen image",
                    IMAGE_EXTENSIONS, "Image files");
            if (file != null) {
                // The chosen file's folder becomes the project directory, so the next browse
                // starts there.
                setProjectFile(file.getParentFile());
                imageField.setText(file.getPath());
            }
        });
    }

    /**
     * Only the enabled state follows the checkbox; the text is kept, so the stored path survives
     * while the splash screen is off.
     */
    protected void updateEnabledState() {
        imageField.setEnabled(showBox.isSelected());
        browseButton.setEnabled(showBox.isSelected());
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        SplashScreen2 splashScreen = getConfig().getSplashScreen();
        showBox.setSelected(splashScreen.isShow());
        imageField.setText(splashScreen.getBitmapFilePath(false));
        updateEnabledState();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        SplashScreen2 splashScreen = getConfig().getSplashScreen();
        splashScreen.setShow(showBox.isSelected());
        splashScreen.setBitmapFile(imageField.getText().trim());
    }

    @Override
    public boolean validateInput() {
        // A path of only spaces counts as missing, which matches the trimming in saveSettings. An
        // unchecked box needs no image.
        if (showBox.isSelected() && imageField.getText().trim().isEmpty()) {
            Dialogs.showInfoDialog(getDialogParent(), "Missing image", "Please enter the image file for the splash screen.", JOptionPane.ERROR_MESSAGE);
            // Focus moves to the empty field so the user can type the path at once.
            imageField.requestFocus();
            return false;
        }
        return true;
    }

    /** Adds the rows of the page; subclasses add their own after these. */
    protected void addPanelContent(JPanel panel) {
        // The checkbox spans both columns, and the label below it is indented by 20 so it sits
        // under the checkbox.
        panel.add(showBox, "spanx");
        panel.add(new JLabel("Image file:"), "gapleft 20");
        panel.add(imageChooser, "growx");
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(new MultiLineLabel("A splash screen is shown while the JVM starts. It is closed when the first window " +
                "of your application opens."), "spanx, growx, wrap para");
        addPanelContent(panel);
        return panel;
    }
}
