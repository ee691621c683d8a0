/*
 * Executable settings step for a generated launcher that also sets where the launcher goes: a file
 * set, a directory inside the distribution tree with a browse button, and, for GUI launchers, an
 * SWT or QT flag. loadSettings fills these from the LauncherConfig and its ExecutableSettings, and
 * saveSettings writes them back. Superclass hooks are overridden to insert these controls, to tie
 * the check box's enabled state to the selected executable type, and to describe the types and
 * file suffixes.
 */
package com.install4j.associations;

import com.welneria.internal.gui.ChooserButtons;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.ui.config.ExecutableConfigPanel;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.ui.MainFrame;
import com.install4j.filechooser.FileSetComboBox;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LauncherLocationPanel extends ExecutableConfigPanel {

    private MainFrame projectContext;

    private JTextField directoryField;
    private FileSetComboBox fileSetCombo;
    private JButton browseButton;
    private JCheckBox swtQtCheckBox;

    public LauncherLocationPanel(LauncherWizard parent, MainFrame projectContext) {
        super(parent);
        this.projectContext = projectContext;
        initialize();
    }

    /**
     * addListeners registers this panel for browse button events, which open the directory
     * chooser; anything else goes to the superclass.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            chooseDirectory();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        LauncherConfig launcher = getLauncherConfig();
        // Without a launcher, none of the location controls are loaded.
        if (launcher == null) {
            return;
        }
        ExecutableSettings es = launcher.getSettings().getExecutableSettings();
        directoryField.setText(es.getDirectory(false));
        swtQtCheckBox.setSelected(launcher.isSwtApp());
        // Fills the combo with all file sets of the project and selects the one the launcher
        // currently uses.
        fileSetCombo.populate(projectContext.getProject2().getFileSettings().getFileSets(), launcher.getFileset());
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        LauncherConfig launcherConfig = getLauncherConfig();
        ExecutableSettings es = launcherConfig.getSettings().getExecutableSettings();
        launcherConfig.setSwtApp(swtQtCheckBox.isSelected());
        // The directory is stored trimmed, so surrounding blanks are not kept.
        es.setDirectory(directoryField.getText().trim());
        // Stores the id of the selected file set, not the set itself.
        launcherConfig.setFileset(fileSetCombo.getSelectedId());
    }

    private LauncherConfig getLauncherConfig() {
        return ((LauncherWizard) getParentWizard()).getLauncher();
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        directoryField = new UndoableTextField(" ");
        browseButton = ChooserButtons.createBrowseButton();
        fileSetCombo = new FileSetComboBox();
        swtQtCheckBox = new JCheckBox("Uses SWT or QT");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(this);
    }

    @Override
    protected void addTypeSpecificPanels(JPanel topPanel, ExecutableType executableType, String gap) {
        super.addTypeSpecificPanels(topPanel, executableType, gap);
        // Only GUI executables get the SWT or QT check box in their type-specific area.
        if (executableType == ExecutableType.GUI) {
            ComponentUtils.addWithHelp(wrapIndented(swtQtCheckBox), gap, topPanel, "If your GUI application uses SWT or QT Jambi instead of Swing, select this option.<p>" +
                    "This is mainly important for correct behavior on macOS where the application must be started with special VM parameters in this case.</p>");
        }
    }

    @Override
    protected void updateEnabledState() {
        super.updateEnabledState();
        // Keeps the check box enabled only while GUI is the selected type, which is also the only
        // type that shows it.
        swtQtCheckBox.setEnabled(getSelectedType() == ExecutableType.GUI);
    }

    private void chooseDirectory() {
        // The directory chooser is built for the file set currently selected in the combo, so
        // browsing follows that choice. A null result leaves the field unchanged.
        File directory = ChooserButtons.chooseDirectory(this, null, "Choose directory for executable",
                ((LauncherWizard) getParentWizard()).getMainFrame().getDirectoryChooser(true, fileSetCombo.getSelectedId()));
        if (directory != null) {
            directoryField.setText(directory.getPath());
        }
    }

    @Override
    protected void addFileSetOptions(JPanel topPanel) {
        topPanel.add(new JLabel("File set:"));
        ComponentUtils.addWithHelp(fileSetCombo, "growx", topPanel, "Choose the file set to which the launcher should be added. File sets are defined in the <a href=\"install4j.concepts.files\">distribution tree</a>. If you do not use different file sets, \"Default file set\" will be the only option which is activated by default.");

        topPanel.add(new JLabel("Directory:"));
        ComponentUtils.addWithHelp(ChooserButtons.createFieldWithButton(getWizard().wrapWithHint(directoryField), browseButton), "growx", topPanel, "Select a directory in the distribution tree where the executable should be generated.<p>If you leave this field empty, the executable will be generated in the installation root directory.</p>");
    }

    @Override
    protected String getExecutableSuffix() {
        // Returned as HTML markup that names both suffixes.
        return " <tt>.exe</tt> or <tt>.sh</tt>";
    }

    @Override
    protected String getTypeDescription(ExecutableType type) {
        // Uses the enum's own description for each type.
        return type.getDescription();
    }

}
