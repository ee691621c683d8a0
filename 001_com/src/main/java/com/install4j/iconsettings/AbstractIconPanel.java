/*
 * A Swing panel that edits one set of icon settings: a customize checkbox, a table of
 * cross-platform PNG image files, and a choice per platform between generating the icon from those
 * images or using a ready ICO or ICNS file. Subclasses decide where the settings come from and
 * where they go, through getSettings and storeSettings. updateFromSettings copies stored values
 * into the widgets, and readSettings builds a new IconSettings from them. Every action event
 * refreshes which controls are enabled and then reports a modification. A static helper renders
 * the same settings as HTML summary rows.
 */
package com.install4j.iconsettings;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonFactory;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.ExtendedTextField;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.util.ModificationListener;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.associations.LauncherLocationPanel;
import com.install4j.dialog.FileChooserDialogs;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

/**
 * Serves as the ActionListener for the checkbox, all four radio buttons and both browse buttons,
 * and as the ModificationListener that the image file table reports to; modified() itself is left
 * to subclasses.
 */
public abstract class AbstractIconPanel extends JPanel implements ModificationListener, ActionListener {
  public final static String CUSTOMIZE_ICON_CHECKBOX_NAME = "customizeIconCheckbox";

  /**
   * Extension filter for the ICNS chooser; static so the static chooseIcnsFile can use it.
   */
  private static final String[] ICNS_EXTENSIONS = {"icns"};

  private JCheckBox customizeCheckBox;
  private IconFileListPanel iconFilesPanel;
  private JRadioButton generateWindowsRadio, useIcoRadio;
  private ButtonGroup windowsButtonGroup;
  private JTextField icoField;
  private JButton icoBrowseButton;
  private JRadioButton generateMacRadio, useIcnsRadio;
  private ButtonGroup macButtonGroup;
  private JTextField icnsField;
  private JButton icnsBrowseButton;
  /**
   * Main frame used for file dialogs, the variable button around each path field, and the image
   * table.
   */
  private MainFrame project;

  /**
   * The order matters: layoutComponents and registerListeners dereference the fields that
   * createComponents assigns. getCheckboxLabel is called from here, so a subclass override runs
   * before the subclass's own field initializers.
   */
  public AbstractIconPanel(MainFrame project) {
    this.project = project;
    createComponents();
    layoutComponents();
    registerListeners();
  }

  /**
   * The checkbox and radio buttons only change enablement, and the browse buttons open choosers;
   * modified() runs for every event, including a browse dialog that was cancelled and left the
   * field unchanged.
   */
  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == customizeCheckBox || source == generateWindowsRadio || source == useIcoRadio || source == generateMacRadio || source == useIcnsRadio) {
      updateEnabledState();
    } else if (source == icoBrowseButton) {
      chooseIcoFile();
    } else if (source == icnsBrowseButton) {
      chooseIcnsFile(getOwnerWindow(), project, icnsField);
    }
    modified();
  }

  /**
   * A non-blank path selects the "use file" radio, and a blank one selects generation; for
   * example, a Windows path of "  " trims to empty, so generateWindowsRadio is chosen.
   * updateEnabledState must be called here because setSelected fires no ActionEvent, so
   * actionPerformed would not refresh the enabled states.
   */
  public void updateFromSettings() {
    IconSettings iconSettings = getSettings();
    customizeCheckBox.setSelected(iconSettings.isCustomized());
    iconFilesPanel.setFiles(iconSettings.getImageFiles());
    icoField.setText(iconSettings.getWindowsIconPath());
    if (!icoField.getText().trim().isEmpty()) {
      useIcoRadio.setSelected(true);
    } else {
      generateWindowsRadio.setSelected(true);
    }
    icnsField.setText(iconSettings.getMacIconPath());
    if (!icnsField.getText().trim().isEmpty()) {
      useIcnsRadio.setSelected(true);
    } else {
      generateMacRadio.setSelected(true);
    }
    updateEnabledState();
  }

  protected abstract IconSettings getSettings();

  protected abstract void storeSettings(IconSettings iconSettings);

  protected abstract String getCheckboxLabel();

  /**
   * Receives the field and the message for its empty case; returning false stops isInputValid.
   */
  protected abstract boolean validateTextField(JTextField textField, String message);

  protected abstract boolean validateFileTable(DataTablePanel dataTablePanel, String message);

  /**
   * Takes a snapshot of the widgets and hands it to the subclass for storage.
   */
  public void saveSettings() {
    storeSettings(readSettings());
  }

  /**
   * Returns a new object on each call. The path of a platform set to generate is stored as "" even
   * if its field still holds text, so reloading it selects generation again. Image files are read
   * even when customization is off.
   */
  @NotNull
  public IconSettings readSettings() {
    IconSettings iconSettings = new IconSettings();
    iconSettings.setCustomized(customizeCheckBox.isSelected());
    iconSettings.setImageFiles(iconFilesPanel.getFiles());
    iconSettings.setWindowsIconPath(useIcoRadio.isSelected() ? icoField.getText().trim() : "");
    iconSettings.setMacIconPath(useIcnsRadio.isSelected() ? icnsField.getText().trim() : "");
    return iconSettings;
  }

  /**
   * Always valid when customization is off. The image file table is checked when either
   * platform generates its icon. If both platforms use their own files, the table may stay
   * empty.
   */
  public boolean isInputValid() {
    if (!customizeCheckBox.isSelected()) return true;
    // Checks stop at the first failure, in a fixed order: image table, then the ICO field, then
    // the ICNS field. So at most one validator reports a problem per call.
    if ((generateWindowsRadio.isSelected() || generateMacRadio.isSelected()) && !validateFileTable(iconFilesPanel, "Please enter the image files for the icon")) {
      return false;
    } else if (useIcoRadio.isSelected() && !validateTextField(icoField, "Please enter the Windows ICO file")) {
      return false;
    }
    if (useIcnsRadio.isSelected() && !validateTextField(icnsField, "Please enter the macOS ICNS file")) {
      return false;
    }
    return true;
  }

  protected MainFrame getProject() {
    return this.project;
  }

  /**
   * Each ButtonGroup makes its pair of radios mutually exclusive, but neither radio is selected
   * until updateFromSettings runs.
   */
  private void createComponents() {
    customizeCheckBox = new JCheckBox(getCheckboxLabel());
    customizeCheckBox.setName(AbstractIconPanel.CUSTOMIZE_ICON_CHECKBOX_NAME);

    // Passing this as owner routes the table's edits to modified() and parents its PNG chooser on
    // this panel.
    iconFilesPanel = new IconFileListPanel(project, this);

    generateWindowsRadio = new JRadioButton("Generate from cross-platform image files");
    useIcoRadio = new JRadioButton("Use ICO file:");
    windowsButtonGroup = new ButtonGroup();
    windowsButtonGroup.add(generateWindowsRadio);
    windowsButtonGroup.add(useIcoRadio);
    icoField = new ExtendedTextField(" ");
    icoBrowseButton = ButtonFactory.createBrowseButton();

    generateMacRadio = new JRadioButton("Generate from cross-platform image files");
    useIcnsRadio = new JRadioButton("Use ICNS file:");
    macButtonGroup = new ButtonGroup();
    macButtonGroup.add(generateMacRadio);
    macButtonGroup.add(useIcnsRadio);
    icnsField = new ExtendedTextField(" ");
    icnsBrowseButton = ButtonFactory.createBrowseButton();
  }

  /**
   * Four rows in one growing column: the checkbox with help text, the image table, the Windows
   * panel and the macOS panel.
   */
  private void layoutComponents() {
    setLayout(new MigLayout("insets 0, wrap", "[grow]", "[][][][]"));

    ComponentUtils.addWithHelp(customizeCheckBox, this, "Add PNG image files of various sizes, recommended formats are 16x16, 32x32, 48x48 and 128x128. For the Apple App store, 256x256 and 512x512 with Retina variants are required as well.<p>Retina variants are added by creating files with an <tt>@2x.png</tt> ending and a double resolution next to the non-Retina image files. Those files should not be added explicitly, they will be picked up automatically by the icon compiler.</p>");
    add(createImageFilesPanel(), "growx");
    add(createPlatformPanel("Windows", generateWindowsRadio, useIcoRadio, icoField, icoBrowseButton, null), "growx");
    add(createPlatformPanel("macOS", generateMacRadio, useIcnsRadio, icnsField, icnsBrowseButton, "To take advantage of the advanced features in macOS 26+ .icon files (created by the Icon Composer app), use the <tt>iconcompiler</tt> command line executable that ships with install4j to create <tt>.icns</tt> and <tt>.car</tt> files from <tt>.icon</tt> files. With a .car file, you glass backgrounds, tintable backgrounds, light and dark variants and transparency effects.<p>For backward compatibility, you always need a <tt>.icns</tt> file, so no separate entry for the <tt>.car</tt> file is provided. install4j will automatically pick up a <tt>.car</tt> file with the same name next to an <tt>.icns</tt> file.</p>"), "growx");
  }

  /**
   * The image table is not registered here; it reports changes through its own owner link instead.
   */
  private void registerListeners() {
    customizeCheckBox.addActionListener(this);
    generateWindowsRadio.addActionListener(this);
    useIcoRadio.addActionListener(this);
    icoBrowseButton.addActionListener(this);
    generateMacRadio.addActionListener(this);
    useIcnsRadio.addActionListener(this);
    icnsBrowseButton.addActionListener(this);
  }

  private JPanel createImageFilesPanel() {
    JPanel result = new JPanel(new MigLayout("insets 5 0 10 0", "[grow]", "[][]"));
    result.add(iconFilesPanel, "growx");
    return result;
  }

  /**
   * Builds a titled two-column panel: the path field, wrapped by the project's variable button and
   * indented by RADIO_BUTTON_INDENT so it lines up under the radio labels, and the browse button.
   * A non-null macInfo attaches help text to the "use file" radio, and null adds the radio plain.
   */
  private JPanel createPlatformPanel(String title, JRadioButton generateRadioButton, JRadioButton useRadioButton, JTextField iconFileField, JButton browseButton, @Localizable String macInfo) {
    JPanel result = BorderUtils.createTitledPanel(title);
    result.setLayout(new MigLayout("insets 0, wrap", "[grow]0[]"));
    result.add(generateRadioButton, "spanx");
    if (macInfo != null) {
      ComponentUtils.addWithHelpConstrained(useRadioButton, "spanx", result, macInfo);
    } else {
      result.add(useRadioButton, "spanx");
    }
    JComponent textWithVariables = project.createVariableButton(iconFileField);
    result.add(textWithVariables, "growx, gapleft " + ButtonSizes.RADIO_BUTTON_INDENT);
    result.add(browseButton);
    return result;
  }

  /**
   * Everything follows the checkbox, and a path field and its browse button also need their "use
   * file" radio. For example, when customized with generateWindowsRadio selected, both radios are
   * enabled while icoField and icoBrowseButton are disabled.
   */
  private void updateEnabledState() {
    boolean customized = customizeCheckBox.isSelected();

    boolean icoFileEnabled = customized && useIcoRadio.isSelected();
    boolean icnsFileEnabled = customized && useIcnsRadio.isSelected();

    iconFilesPanel.setEnabled(customized);
    generateWindowsRadio.setEnabled(customized);
    useIcoRadio.setEnabled(customized);
    generateMacRadio.setEnabled(customized);
    useIcnsRadio.setEnabled(customized);

    icoField.setEnabled(icoFileEnabled);
    icoBrowseButton.setEnabled(icoFileEnabled);

    icnsField.setEnabled(icnsFileEnabled);
    icnsBrowseButton.setEnabled(icnsFileEnabled);
  }

  /**
   * A cancelled dialog returns null and leaves the field as it was. The accepted extensions come
   * from LauncherLocationPanel.ICON_EXTENSIONS.
   */
  private void chooseIcoFile() {
    File file = FileChooserDialogs.showOpenFile(getOwnerWindow(), project, "Choose ICO file", LauncherLocationPanel.ICON_EXTENSIONS, "Icon files");
    if (file != null) {
      icoField.setText(file.toString());
    }
  }

  /**
   * Returns null while the panel is not inside a window.
   */
  protected Window getOwnerWindow() {
    return (Window)SwingUtilities.getAncestorOfClass(Window.class, this);
  }

  /**
   * Static and given the target field, so any caller can reuse the ICNS chooser.
   */
  public static void chooseIcnsFile(Component parentComponent, MainFrame mainFrame, JTextField field) {
    File file = FileChooserDialogs.showOpenFile(parentComponent, mainFrame, "Choose ICNS file", ICNS_EXTENSIONS, "ICNS files");
    if (file != null) {
      field.setText(file.toString());
    }
  }

  /**
   * Always appends the customized row, and appends the remaining three rows only when customized.
   * Image names are HTML-escaped inside a list, so no files gives "<ul></ul>". A blank path shows
   * the generation text; for example, winIconPath "" and macIconPath "a.icns" give four rows, and
   * the Windows row reads the generation text.
   */
  public static void addSummaryRows(List<String[]> result, boolean customized, String path, List<String> iconFiles, String winIconPath, String macIconPath) {
    result.add(new String[]{path, HtmlReport.checkBoxHtml(customized)});
    if (!customized) return;
    StringBuilder sb = new StringBuilder("<ul>");
    for (String iconFile : iconFiles) {
      sb.append("<li>");
      sb.append(StringEscaper.escape(iconFile));
      sb.append("</li>");
    }
    sb.append("</ul>");
    result.add(new String[]{"Cross-platform image files", sb.toString()});
    result.add(new String[]{"Windows icon file", !winIconPath.trim().isEmpty() ? StringEscaper.escape(winIconPath) : "(generate from cross-platform image files)"});
    result.add(new String[]{"macOS icon file", !macIconPath.trim().isEmpty() ? StringEscaper.escape(macIconPath) : "(generate from cross-platform image files)"});
  }
}
