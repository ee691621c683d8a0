/*
 * Wizard page that edits how the Finder window of a mounted DMG looks: a styling mode, an optional
 * PNG background image, the bundle icon position, the window bounds and the icon size.
 * createComponents builds the controls, and createPanel lays them out, tying each detail control
 * to the CUSTOM radio button with BorderUtils.combine. loadFromConfig and saveToConfig copy each
 * value between the controls and the MacosMediaCommon media file. The summary lists the detail
 * rows only in CUSTOM mode. When the wizard platform is a MacOsFolderStep, the icon label and note
 * name the installer and the link to the additional files page is left out; otherwise they name
 * the application and the link is shown.
 */
package com.install4j.launchd;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.FileChooserUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.entries.DmgStyling;
import com.install4j.config.entries.MacosMediaCommon;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.macos.ui.IconCoordinatesPanel;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class DmgStylingPage extends MediaFileEditor {
    public static final String title = "DMG styling";
    /**
     * Each of these constants is set as the Swing component name of the matching control in
     * createComponents.
     */
    public static final String backgroundImageButtonName = "backgroundImageFileButton";
    public static final String bundleXSpinnerName = "bundleXSpinner";
    public static final String bundleYSpinnerName = "bundleYSpinner";
    public static final String windowXSpinnerName = "windowXSpinner";
    public static final String windowYSpinnerName = "windowYSpinner";
    public static final String windowWidthSpinnerName = "windowWidthSpinner";
    public static final String windowHeightSpinnerName = "windowHeightSpinner";
    public static final String iconSizeSpinnerName = "iconSizeSpinner";

    private static final String pageClassName = DmgStylingPage.class.getName();
    /**
     * The background image chooser offers only files with the png extension.
     */
    private static final String[] allowedExtensions = new String[]{ "png" };

    /**
     * Every detail control below is combined with this group's CUSTOM button in createPanel.
     */
    private EnumRadioButtonGroup<DmgStyling> stylingMode;
    private JCheckBox backgroundImageCheckBox;
    private JTextField backgroundImageField;
    private JButton backgroundImageButton;
    private JSpinner bundleXSpinner;
    private JSpinner bundleYSpinner;
    private JSpinner windowXSpinner;
    private JSpinner windowYSpinner;
    private JSpinner windowWidthSpinner;
    private JSpinner windowHeightSpinner;
    private JSpinner iconSizeSpinner;

    public DmgStylingPage(MediaFileWizard wizard) {
        super(wizard, pageClassName);
        initPanel();
    }

    @Override
    public boolean validate() {
        // The background path is required only when CUSTOM is selected and the image box is
        // ticked; any other combination goes straight to the inherited checks, so a non-custom
        // mode passes even with the box ticked and the field empty.
        if (stylingMode.isSelected(DmgStyling.CUSTOM)) {
            if (backgroundImageCheckBox.isSelected()) {
                if (!checkTextNotEmpty(pageClassName, backgroundImageField, "Please enter the background image file.")) {
                    return false;
                }
            }
        }
        return super.validate();
    }

    @Override
    public void loadFromConfig() {
        super.loadFromConfig();
        // There is no null check here. The cast in getConfig() throws ClassCastException if the
        // media file is not a macOS DMG or archive.
        MacosMediaCommon config = getConfig();
        stylingMode.select(config.getDmgStylingMode());
        backgroundImageCheckBox.setSelected(config.isUseBackgroundImage());
        // Reads the path with the same argument, false, that the summary uses, so page and summary
        // show the same form of it.
        backgroundImageField.setText(config.getBackgroundImageFile(false));
        // The config's int values are boxed into the spinners here, and saveToConfig casts them
        // back to Integer.
        bundleXSpinner.setValue(config.getBundleX());
        bundleYSpinner.setValue(config.getBundleY());
        windowXSpinner.setValue(config.getWindowX());
        windowYSpinner.setValue(config.getWindowY());
        windowWidthSpinner.setValue(config.getWindowWidth());
        windowHeightSpinner.setValue(config.getWindowHeight());
        iconSizeSpinner.setValue(config.getIconSize());
    }

    @Override
    public void saveToConfig() {
        MacosMediaCommon config = getConfig();
        config.setDmgStylingMode(stylingMode.getSelected());
        config.setUseBackgroundImage(backgroundImageCheckBox.isSelected());
        // The path is trimmed before storing and is saved even when the check box is off, so it is
        // kept while the box is unticked.
        config.setBackgroundImageFile(backgroundImageField.getText().trim());
        // These casts rely on each spinner returning an Integer; a spinner returning any other
        // number type would throw ClassCastException here.
        config.setBundleX((Integer) bundleXSpinner.getValue());
        config.setBundleY((Integer) bundleYSpinner.getValue());
        config.setWindowX((Integer) windowXSpinner.getValue());
        config.setWindowY((Integer) windowYSpinner.getValue());
        config.setWindowWidth((Integer) windowWidthSpinner.getValue());
        config.setWindowHeight((Integer) windowHeightSpinner.getValue());
        config.setIconSize((Integer) iconSizeSpinner.getValue());
    }

    private MacosMediaCommon getConfig() {
        return (MacosMediaCommon) getWizard().getMediaFile();
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    protected String getDescription() {
        return "Configure styling for the Finder window of the mounted DMG";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        stylingMode = new EnumRadioButtonGroup<DmgStyling>(DmgStyling.values());
        backgroundImageCheckBox = new JCheckBox("Background image:");
        backgroundImageButton = FileChooserUtils.createBrowseButton();
        // Named with the public constant so the browse button can be found by its component name.
        backgroundImageButton.setName(backgroundImageButtonName);
        backgroundImageField = new UndoableTextField();
        bundleXSpinner = IconCoordinatesPanel.createSpinner(bundleXSpinnerName);
        bundleYSpinner = IconCoordinatesPanel.createSpinner(bundleYSpinnerName);
        windowXSpinner = IconCoordinatesPanel.createSpinner(windowXSpinnerName);
        windowYSpinner = IconCoordinatesPanel.createSpinner(windowYSpinnerName);
        windowWidthSpinner = IconCoordinatesPanel.createSpinner(windowWidthSpinnerName);
        windowHeightSpinner = IconCoordinatesPanel.createSpinner(windowHeightSpinnerName);
        iconSizeSpinner = ComponentUtils.createSpinner(4, 1, iconSizeSpinnerName);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // The browse button is the only control that gets a listener here; the field and spinners
        // are read only when saving.
        backgroundImageButton.addActionListener(e -> onChooseBackgroundImage());
    }

    /**
     * Opens the chooser at the frame's getProjectFile value, and after a choice passes the chosen
     * file's parent folder to setProjectFile and puts the full path into the field; a null result,
     * with no file chosen, leaves both unchanged.
     */
    private void onChooseBackgroundImage() {
        MainFrame mainFrame = getFrame();
        File file = FileChooserUtils.chooseFile(getOwnerWindow(), mainFrame.getProjectFile(), "Choose background image file", allowedExtensions, "image files");
        if (file != null) {
            mainFrame.setProjectFile(file.getParentFile());
            backgroundImageField.setText(file.toString());
        }
    }

    @Override
    protected JPanel createPanel() {
        // Two columns: labels and check boxes in the first, the growing editors in the second,
        // with the intro label and radio buttons spanning both.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
        panel.add(new MultiLineLabel("When the user opens a downloaded DMG, a Finder window is displayed. " +
                "To aid the user with installation and to provide a professional visual appearance, " +
                "the Finder window can be customized.\n"), "spanx, growx");
        stylingMode.addButtons(panel, "spanx|");
        JRadioButton customModeButton = stylingMode.getButton(DmgStyling.CUSTOM);
        // Each detail row starts on a new line indented by the radio button gap, so the rows sit
        // under the CUSTOM option.
        String radioIndent = "newline, gapleft " + ButtonSizes.GAP;
        // The check box is tied to the CUSTOM button, and the browse row below is tied to the
        // check box in turn.
        panel.add(BorderUtils.combine(backgroundImageCheckBox, customModeButton), radioIndent);
        ComponentUtils.addHintedRow(BorderUtils.combine(FileChooserUtils.withBrowseButton(createComponent(backgroundImageField), backgroundImageButton), backgroundImageCheckBox), "growx", panel,
                "The background image should be larger than the window bounds. To protect against visual artifacts when resizing, it should fade out towards transparency in both dimensions.");

        // The label text depends on the platform, the same as the summary row it matches.
        addRow(getIconLocationLabel(), panel, radioIndent);
        IconCoordinatesPanel.addCoordinates(panel, bundleXSpinner,
                bundleYSpinner, customModeButton, getIconNote() + "<p>The icon coordinates are specified in pixels relative to the top-left corner of the Finder window.</p><p><b>Always leave some buffer space</b> for icons relative to your background images. The actual location of the icon my be shifted somewhat by the Finder.</p>", "");

        addRow("Finder window bounds:", panel, radioIndent);
        IconCoordinatesPanel.addCoordinates(panel, windowXSpinner, windowYSpinner, customModeButton, "The bounds of the Finder window on the screen when the DMG is opened. The window size should be smaller than the background image size." +
                        "<p>X and Y set the bottom left corner of the window measured from the bottom left corner or the screen. W and H set the width and height of the window.</p>",
                "");
        // W starts a new row, skips the label column and opens a split cell that H then joins, so
        // width and height sit on one line under the X and Y spinners.
        IconCoordinatesPanel.addSpinner(panel, "W", windowWidthSpinner, customModeButton, "newline, skip, spanx, split");
        IconCoordinatesPanel.addSpinner(panel, "H", windowHeightSpinner, customModeButton, "");

        addRow("Icon size:", panel, radioIndent);
        // The icon size spinner is tied to the CUSTOM button like the other detail controls.
        ComponentUtils.addHint(BorderUtils.combine(iconSizeSpinner, customModeButton), panel, "This setting affects the size of all icons in the Finder window. The size is specified in pixels.");

        // The link hint points to the additional files sub-step of this screen
        if (!(getWizard().getPlatform() instanceof MacOsFolderStep)) {
            // The href only marks the link; the listener below ignores it and always opens the
            // additional files page.
            HintComponent hint = new HintComponent("To provide a target location for the installation, you should add a symbolic link to the <tt>/Applications</tt> folder in the <a href='additionalDmg'>Additional DMG files</a> sub-step of this screen.");
            panel.add(BorderUtils.combine(hint, customModeButton), radioIndent + ", spanx, growx, gaptop para");
            hint.addHyperlinkListener(e -> {
                // Only an ACTIVATED event, a click, opens the page; hover events entering or
                // leaving the link are ignored.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // Uses the same id that AdditionalFilesPage passes to its superclass
                    // constructor.
                    getWizard().showPage(AdditionalFilesPage.pageClassName);
                }
            });
        }

        return panel;
    }

    /**
     * Returns the same sentence with only the bundle named differently, the installer or the
     * application, using the same platform test as getIconLocationLabel.
     */
    @Localizable
    private String getIconNote() {
        if (getWizard().getPlatform() instanceof MacOsFolderStep) {
            return "The DMG contains the .app bundle of the installer." +
                " When styling the Finder window for the mounted DMG, you have to specify the location of that icon.";
        } else {
            return "The DMG contains the .app bundle of the application." +
                    " When styling the Finder window for the mounted DMG, you have to specify the location of that icon.";
        }
    }

    /**
     * Also used as the first cell of the icon row in the summary, so the page and the summary name
     * the icon the same way.
     */
    @NotNull
    private String getIconLocationLabel() {
        if (getWizard().getPlatform() instanceof MacOsFolderStep) {
            return "Installer icon location:";
        } else {
            return "App icon location:";
        }
    }

    /**
     * Puts the label on a new indented line in the first column and ties it to the CUSTOM button,
     * like the detail controls that follow it.
     */
    private void addRow(String labelText, JPanel panel, String radioIndent) {
        JLabel label = new JLabel(labelText);
        JRadioButton button = stylingMode.getButton(DmgStyling.CUSTOM);
        panel.add(BorderUtils.combine(label, button), radioIndent);
    }

    @Override
    public void writeSummary(PrintWriter pw, MediaInstallerConfig config) {
        List<String[]> tableRows = new ArrayList<String[]>();
        addSummaryRows(tableRows);
        HtmlReport.writeTable(pw, tableRows);
    }

    /**
     * Reads the saved config, not the controls. In any mode but CUSTOM only the mode row is
     * written. Example in CUSTOM with the image off, bundle at 100 and 120, window at 200 and 300,
     * size 500 by 400 and icon size 128: the rows are the mode, "(100, 120)", "(200, 300)",
     * "500x400" and "128".
     */
    protected void addSummaryRows(List<String[]> tableRows) {
        MacosMediaCommon config = getConfig();
        DmgStyling mode = config.getDmgStylingMode();
        tableRows.add(new String[] { "DMG styling mode", mode.toString() });
        if (mode == DmgStyling.CUSTOM) {
            if (config.isUseBackgroundImage()) {
                // This row appears only while the image is enabled, even when a path is stored.
                tableRows.add(new String[] { "Background image file", config.getBackgroundImageFile(false) });
            }
            tableRows.add(new String[] { getIconLocationLabel(),  "(" + config.getBundleX() + ", " + config.getBundleY() + ")"});
            tableRows.add(new String[] { "Finder window location", "(" + config.getWindowX() + ", " + config.getWindowY() + ")" });
            tableRows.add(new String[] { "Finder window size", config.getWindowWidth() + "x" + config.getWindowHeight()});
            tableRows.add(new String[] { "Icon size", String.valueOf(config.getIconSize())});
        }
    }

}
