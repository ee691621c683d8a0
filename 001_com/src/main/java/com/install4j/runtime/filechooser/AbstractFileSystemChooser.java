/*
 * Collects dialog settings through chained setters that return the concrete subclass type. select
 * builds a new JFileChooser, lets the subclass adjust it in configure, shows it modally and stores
 * the chosen files. getSelectedFile, getSelectedFiles and iteration all read the array stored by
 * the last approved select call; before one, the array is empty. Each FileChooserQuestion is bound
 * to a check box in an accessory panel and is updated as the box is toggled.
 */
package com.install4j.runtime.filechooser;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Builder for a Swing file chooser dialog. {@link #select()} shows the dialog; the selection is
 * then available through the getters and by iterating over the chooser. Questions are shown as
 * check boxes beside the file list.
 */
public abstract class AbstractFileSystemChooser<T extends AbstractFileSystemChooser<T>> implements Iterable<File> {
    private Component parent;
    private File currentDirectory;
    private String title;
    private String approveButtonText;
    private boolean fileHidingEnabled = true;
    /**
     * Empty rather than null, so the getters and iterator work before select; it is replaced only
     * when the dialog is approved.
     */
    private File[] selectedFiles = new File[0];
    private final List<FileChooserQuestion> questions = new ArrayList<>();

    protected abstract void configure(JFileChooser chooser);

    protected boolean isOpenDialog() {
        return true;
    }

    /**
     * Unchecked cast that holds as long as each subclass passes itself as T, as DirectoryChooser
     * and FileChooser do.
     */
    private T self() {
        return (T)this;
    }

    public T parent(Component parent) {
        this.parent = parent;
        return self();
    }

    public T currentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
        return self();
    }

    public T title(String title) {
        this.title = title;
        return self();
    }

    public T approveButtonText(String approveButtonText) {
        this.approveButtonText = approveButtonText;
        return self();
    }

    public T addFileChooserQuestion(FileChooserQuestion question) {
        questions.add(question);
        return self();
    }

    public T fileHidingEnabled(boolean fileHidingEnabled) {
        this.fileHidingEnabled = fileHidingEnabled;
        return self();
    }

    /**
     * Shows the dialog and returns whether the user approved a selection.
     */
    public boolean select() {
        // A null currentDirectory makes JFileChooser start in the user's default directory.
        JFileChooser chooser = new JFileChooser(currentDirectory);
        chooser.setFileHidingEnabled(fileHidingEnabled);
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        // Runs after the title and hiding settings and before the accessory is added and the
        // dialog is shown, so a subclass can still change those settings.
        configure(chooser);
        if (!questions.isEmpty()) {
            JPanel accessory = new JPanel();
            accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
            for (FileChooserQuestion question : questions) {
                JCheckBox checkBox = new JCheckBox(question.getText(), question.isSelected());
                // Writes the state back to the question on each toggle, so the question keeps the
                // user's choice even if the dialog is then cancelled.
                checkBox.addActionListener(e -> question.setSelected(checkBox.isSelected()));
                accessory.add(checkBox);
            }
            chooser.setAccessory(accessory);
        }
        int result;
        // Custom approve text takes precedence and uses showDialog, so isOpenDialog is not
        // consulted.
        if (approveButtonText != null) {
            result = chooser.showDialog(parent, approveButtonText);
        } else {
            result = isOpenDialog() ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
        }
        // On cancel or error the previous selection is kept.
        if (result != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        // With multi-selection the array may be empty; otherwise it has exactly one element, which
        // may be null.
        selectedFiles = chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
        // An approval that yields no file returns false, yet selectedFiles has already been
        // replaced by then.
        return selectedFiles.length > 0 && selectedFiles[0] != null;
    }

    protected File[] getSelectedFiles() {
        return selectedFiles;
    }

    public File getSelectedFile() {
        // Returns the first file, or null when the array is empty; the first entry can itself be
        // null after an approval without a file.
        return selectedFiles.length == 0 ? null : selectedFiles[0];
    }

    @Override
    public Iterator<File> iterator() {
        // Iterates over a fixed-size list view of the current array.
        return Arrays.asList(selectedFiles).iterator();
    }
}
