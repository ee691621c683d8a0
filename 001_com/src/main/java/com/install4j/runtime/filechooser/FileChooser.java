package com.install4j.runtime.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Chooses one or several files to open or a file to save. Questions are shown as check boxes
 * beside the file list.
 */
public class FileChooser extends AbstractFileSystemChooser<FileChooser> {
    private FileAccessMode fileAccessMode = FileAccessMode.OPEN;
    private boolean multiple;
    private File defaultSelectedFile;
    private final List<FileFilter> fileFilters = new ArrayList<>();
    private final List<FileChooserQuestion> questions = new ArrayList<>();

    public static FileChooser create() {
        return new FileChooser();
    }

    public FileChooser fileAccessMode(FileAccessMode fileAccessMode) {
        this.fileAccessMode = fileAccessMode;
        return this;
    }

    public FileChooser multiple(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    public FileChooser defaultSelectedFile(File defaultSelectedFile) {
        this.defaultSelectedFile = defaultSelectedFile;
        return this;
    }

    public FileChooser addFileFilter(FileFilter fileFilter) {
        if (fileFilter != null) {
            fileFilters.add(fileFilter);
        }
        return this;
    }

    public FileChooser addFileChooserQuestion(FileChooserQuestion question) {
        questions.add(question);
        return this;
    }

    @Override
    protected boolean isOpenDialog() {
        return fileAccessMode == FileAccessMode.OPEN;
    }

    @Override
    protected void configure(JFileChooser chooser) {
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(multiple);
        for (FileFilter fileFilter : fileFilters) {
            chooser.addChoosableFileFilter(fileFilter);
        }
        if (!fileFilters.isEmpty()) {
            chooser.setFileFilter(fileFilters.get(0));
        }
        if (defaultSelectedFile != null) {
            chooser.setSelectedFile(defaultSelectedFile);
        }
        if (!questions.isEmpty()) {
            JPanel accessory = new JPanel();
            accessory.setLayout(new BoxLayout(accessory, BoxLayout.Y_AXIS));
            for (FileChooserQuestion question : questions) {
                JCheckBox checkBox = new JCheckBox(question.getText(), question.isSelected());
                checkBox.addActionListener(e -> question.setSelected(checkBox.isSelected()));
                accessory.add(checkBox);
            }
            chooser.setAccessory(accessory);
        }
    }

    public File getSelectedFile() {
        File[] selectedFiles = getSelectedFiles();
        return selectedFiles.length == 0 ? null : selectedFiles[0];
    }
}
