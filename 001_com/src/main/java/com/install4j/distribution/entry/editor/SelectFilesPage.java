/*
 * Builds a list of files for a file entry with a FileListPanel. onRefresh starts with an empty
 * list for a new entry or one without a file, and otherwise with the entry's single file, then
 * keeps that list for comparison. validatePage compares against it to flag the editor as modified
 * and requires at least one file. saveSettings passes the whole list to the editor rather than to
 * the entry.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.MultiLineLabel;
import com.install4j.Dialogs;
import com.install4j.config.files.FileEntry;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SelectFilesPage extends FileEntryHandler {
    private static final String pageName = SelectFilesPage.class.getName();

    private FileListPanel fileList;
    private List<File> selectedFiles;

    public SelectFilesPage(FilesPanel filesPanel) {
        super(filesPanel, pageName);
        initPage();
    }

    @Override
    public String getTypeName() {
        return "Select files";
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        FileEntry entry = getEditor().getEntry();
        // Any of three cases gives an empty list: no entry, a new entry, or an entry whose file
        // path is empty.
        if (entry == null || getEditor().isNewEntry() || entry.getFile(false).isEmpty()) {
            fileList.setElements(new ArrayList<File>());
        } else {
            List<File> files = new ArrayList<File>();
            files.add(new File(entry.getFile(false)));
            fileList.setElements(files);
        }
        // Kept so validatePage can tell whether the user changed the list.
        selectedFiles = fileList.getElements();
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // The editor receives all listed files; the entry itself is not updated here.
        getEditor().setFiles(fileList.getElements());
    }

    @Override
    public boolean validatePage() {
        // List.equals compares elements in order, so reordering the files also counts as a
        // modification.
        if (!selectedFiles.equals(fileList.getElements())) {
            getEditor().setModified(true);
        }
        // An empty list blocks the page even though the modified flag above may already have been
        // set.
        if (fileList.getElementCount() == 0) {
            showPage(pageName);
            Dialogs.showInfoDialog(getEditor(), "Please select at least one file.", null, 2);
            return false;
        } else
            return true;
    }

    @Override
    protected String getDescription() {
        return "Select files to add to the distribution tree";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        fileList = new FileListPanel(this);
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][][grow]"));

        panel.add(new MultiLineLabel("Please select any number of files from arbitrary locations. The selected files will be added to the currently selected position in the distribution tree.\n\n"), "growx");
        panel.add(new JLabel("Selected files:"));
        panel.add(fileList, "grow");

        return panel;
    }

    /**
     * Returns the current list from the panel, not the list kept in onRefresh.
     */
    public List<File> getSelectedFiles() {
        return fileList.getElements();
    }
}
