/*
 * Wizard step for the status and version lines drawn over the splash image. The page acts as the
 * ConfigPanel for both TextLineEditorPanel instances, giving them the dialog parent window and the
 * wizard as variable button factory. loadSettings populates the panels from the status and version
 * lines of the config's SplashScreen2. saveSettings has each panel write into those same line
 * objects and also stores the overlay flag. The position button reads the configured image and
 * opens PositionTextLinesDialog on both panels.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.Dialogs;
import com.melmedor.config.SplashScreen2;
import com.melmedor.d.c.splash.PositionTextLinesDialog;
import com.melmedor.d.c.splash.TextLineEditorPanel;
import com.melmedor.ui.config.ConfigPanel;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import java.awt.Image;
import java.awt.Window;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The status and version lines drawn over the splash screen image, with their positions, fonts
 * and colors.
 */
public class TextLinesPage extends StepPanel implements ConfigPanel {
    private static final String PAGE_ID = TextLinesPage.class.getName();

    private JCheckBox overlayBox;
    private TextLineEditorPanel statusLinePanel;
    private TextLineEditorPanel versionLinePanel;
    private JButton positionButton;

    public TextLinesPage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure text lines";
    }

    /**
     * This text is read once in createComponents as the status panel's help, so an override must
     * not rely on state that is set later.
     */
    protected String getDescription() {
        return "The status line can be changed at runtime by the launched application through the launcher API.";
    }

    @Override
    public Window getParentWindow() {
        return getDialogParent();
    }

    @Override
    public VariableButtonFactory getVariableButtonFactory() {
        return getWizard();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        overlayBox = new JCheckBox("Draw text lines over the splash screen image");
        statusLinePanel = new TextLineEditorPanel(this, "Status line", "status line", getDescription());
        versionLinePanel = new TextLineEditorPanel(this, "Version line", "version line", "A fixed text such as the version of your application.");
        positionButton = new JButton("Position Text Lines Visually...");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        positionButton.addActionListener(e -> positionVisually());
    }

    private void positionVisually() {
        // The path comes from the config, which is where the splash screen page saved it, not from
        // any control on this page.
        String path = getConfig().getSplashScreen().getBitmapFilePath(true);
        Image image = null;
        try {
            // A blank path skips reading. ImageIO.read returns null for a format it cannot decode,
            // and an exception also leaves image null, so every failure ends in the same error
            // dialog.
            image = path.trim().isEmpty() ? null : ImageIO.read(new File(path));
        } catch (Exception ignored) {
        }
        if (image == null) {
            Dialogs.showInfoDialog(getDialogParent(), "No image", "The splash screen image could not be read: " + path, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The dialog gets the editor panels, not the config's line objects; this page copies their
        // values into the config only in saveSettings.
        new PositionTextLinesDialog(this, image, statusLinePanel, versionLinePanel).setVisible(true);
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        SplashScreen2 splashScreen = getConfig().getSplashScreen();
        overlayBox.setSelected(splashScreen.isTextOverlay());
        statusLinePanel.populate(splashScreen.getStatusLine());
        versionLinePanel.populate(splashScreen.getVersionLine());
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        SplashScreen2 splashScreen = getConfig().getSplashScreen();
        splashScreen.setTextOverlay(overlayBox.isSelected());
        // Each panel writes into the same line object it was populated from in loadSettings.
        statusLinePanel.saveTo(splashScreen.getStatusLine());
        versionLinePanel.saveTo(splashScreen.getVersionLine());
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        panel.add(overlayBox, "wrap para");
        panel.add(statusLinePanel, "growx");
        // gaptop para separates the two editor panels and the button like paragraphs.
        panel.add(versionLinePanel, "growx, gaptop para");
        panel.add(positionButton, "gaptop para");
        return panel;
    }
}
