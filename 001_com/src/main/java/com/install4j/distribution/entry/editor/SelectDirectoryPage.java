/*
 * Chooses the source directory of a directory entry and whether its contents go straight into the
 * selected tree position (DIRECT) or into a named subdirectory (SUBDIR). onRefresh loads the path,
 * mode and subdirectory name from the entry, or an empty path, DIRECT and an empty name when there
 * is none. saveSettings stores the trimmed values back. The subdirectory field is enabled only
 * while SUBDIR is selected. Validation requires a path, expands project variables, asks before
 * accepting a missing directory, and in SUBDIR mode requires a plain directory name.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BrowseButtons;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.launcher.PathUtils;
import com.melmedor.config.VariableException;
import com.install4j.Dialogs;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.EntryMode;
import com.install4j.ui.MainFrame;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SelectDirectoryPage extends FileEntryHandler {
    private static final String pageName = SelectDirectoryPage.class.getName();

    private JTextField pathField;
    private JButton browseButton;
    private EnumRadioButtonGroup<EntryMode> locationChooser;
    private JTextField subdirField;

    public SelectDirectoryPage(FilesPanel filesPanel) {
        super(filesPanel, pageName);
        initPage();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == browseButton) {
            browseDirectory();
        } else if (locationChooser.containsSource(source)) {
            updateSubdirField();
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public String getTypeName() {
        return "Select directory";
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        DirEntry entry = (DirEntry)getEditor().getEntry();
        if (entry == null) {
            pathField.setText("");
            locationChooser.select(EntryMode.DIRECT);
            subdirField.setText("");
        } else {
            pathField.setText(entry.getFile(false));
            locationChooser.select(entry.getEntryMode());
            subdirField.setText(entry.getSubDirectory(false));
        }
        // Runs in both branches so the field's enabled state follows the mode just selected.
        updateSubdirField();
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        DirEntry entry = (DirEntry)getEditor().getEntry();
        if (entry != null) {
            entry.setFile(pathField.getText().trim());
            entry.setEntryMode(locationChooser.getSelectedValue());
            entry.setSubDirectory(subdirField.getText().trim());
        }
    }

    @Override
    public boolean validatePage() {
        // The checks short-circuit in order: an empty path stops before the existence check, and
        // DIRECT mode skips the subdirectory check entirely, so text in the disabled field can
        // never block the page.
        return requireText(pageName, pathField, "Please enter the directory") &&
               validateDirectoryExists() &&
               (locationChooser.getSelectedValue() == EntryMode.DIRECT || validateSubdirectory());
    }

    private boolean validateSubdirectory() {
        String dirName = subdirField.getText();
        // Without a separator the name only has to be non-empty: "lib" passes, an empty field
        // fails through requireText, and "a/b" or "a\b" gets the dialog below.
        if (!dirName.contains("/") && !dirName.contains("\\"))
            return requireText(pageName, subdirField, "Please enter the subdirectory");
        // Switches to this page first if needed so the dialog refers to a visible field.
        if (!isShowing())
            showPage(pageName);
        Dialogs.showInfoDialog(getDialogParent(), "Please enter a simple directory name without file separators.", null, 2);
        subdirField.requestFocus();
        return false;
    }

    @Override
    protected String getDescription() {
        return "Select directory to add to the distribution tree";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        pathField = new UndoableTextField();
        browseButton = BrowseButtons.createBrowseButton();
        // One radio button per EntryMode value; createPanel places the DIRECT and SUBDIR buttons.
        locationChooser = new EnumRadioButtonGroup<>(EntryMode.values());
        subdirField = new UndoableTextField();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(this);
        // Radio clicks go to this page's actionPerformed, alongside the browse button.
        locationChooser.addActionListener((ActionListener)this);
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[][grow]", "[]para[]para[]para[][nogrid]"));
        panel.add(new MultiLineLabel("Please select a directory that contains files you would like to distribute. "
                + "The contents of that directory will be added recursively to the currently selected position in the distribution tree."),
                "growx, spanx");
        panel.add(new JLabel("Selected directory:"));
        // The path field, wrapped by the editor's createField, gets the browse button attached at
        // its side.
        panel.add(BrowseButtons.attach(getEditor().createField(pathField), browseButton), "growx");
        panel.add(new MultiLineLabel("\nWhere would you like to add the files that are contained in the selected directory?"),
                "newline, growx, spanx");
        panel.add(locationChooser.getButton(EntryMode.DIRECT), "newline, spanx");
        // The SUBDIR radio button and the subdirectory field share one row, so the field sits next
        // to the option it belongs to.
        panel.add(locationChooser.getButton(EntryMode.SUBDIR), "newline");
        panel.add(getEditor().createField(subdirField), "growx");
        return panel;
    }

    private void browseDirectory() {
        MainFrame configBean = getEditor().getConfig();
        File startDir = configBean.getProjectFile();
        File path = BrowseButtons.chooseDirectory(getDialogParent(), startDir, "Choose directory");
        if (path != null) {
            // The parent of the chosen directory is stored, so choosing /home/u/src makes the next
            // browse start in /home/u.
            configBean.setProjectFile(path.getParentFile());
            pathField.setText(path.toString());
            // The name is filled from the chosen directory when it is empty or disabled: choosing
            // .../assets while DIRECT is selected sets "assets", ready for a later switch to
            // SUBDIR, whereas a name typed while SUBDIR is enabled is kept.
            if (subdirField.getText().isEmpty() || !subdirField.isEnabled()) {
                subdirField.setText(path.getName());
            }
        }
    }

    private boolean validateDirectoryExists() {
        String expanded;
        try {
            // Variables in the trimmed path are expanded first; a VariableException shows its
            // message and blocks the page.
            expanded = getConfig().getProject2().getVariables().replaceVariables(pathField.getText().trim());
        } catch (VariableException ve) {
            Dialogs.showInfoDialog(getEditor(), "Variable could not be replaced", "Error with variable replacement:\n" + ve.getMessage(), 2);
            return false;
        }

        // The expanded path is resolved with the project before the existence check.
        File directory = PathUtils.resolve(expanded, getConfig().getProject2());
        if (!directory.exists()) {
            showPage(pageName);

            String hint = "";
            // The extra hint is only added when the raw text holds a variable, such as a path
            // starting with "${".
            if (pathField.getText().contains("${")) {
                hint = "\nWhen your directory expression contains variables, the\nexpanded value should resolve to an existing directory.";
            }

            // NO refuses the page and focuses the path field; YES accepts a directory that does
            // not exist.
            if (!Dialogs.showEnumDialog(getEditor(),
                    "Directory does not exist",
                    "The directory \"" + expanded + "\" does not exist." + hint + "\n\nDo you wish to continue anyway?",
                    Answer.YES, Answer.NO, 2).isYes()) {
                pathField.requestFocus();
                return false;
            }
        }

        return true;
    }

    private void updateSubdirField() {
        subdirField.setEnabled(locationChooser.getSelectedValue() == EntryMode.SUBDIR);
    }
}
