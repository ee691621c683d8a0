/*
 * Base for class search dialogs over the project's custom code. showEntries builds a Classpath
 * from the custom resource entries: file, directory and archive entries each map to one classpath
 * entry, and a scan directory expands into one archive entry per file it returns. The base search
 * then runs with the filter and prompt text that subclasses supply. A copy of the last entry list
 * lets a reopened dialog reuse its results when nothing changed, and the Refresh button in the
 * accessory area calls refresh.
 */
package com.install4j.customcode;

import com.welneria.internal.classtree.ArchiveClasspathEntry;
import com.welneria.internal.classtree.ClassFilter;
import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.classtree.ClassSearchDialog;
import com.welneria.internal.classtree.Classpath;
import com.welneria.internal.classtree.ClasspathEntry;
import com.welneria.internal.classtree.DirectoryClasspathEntry;
import com.welneria.internal.classtree.FileClasspathEntry;
import com.melmedor.b.settings.FileLocation;
import com.melmedor.launcher.PathUtils;
import com.install4j.Dialogs;
import com.install4j.config.beans.CustomCodeConfig;
import com.install4j.ui.MainFrame;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

abstract public class CustomCodeListDialog extends ClassSearchDialog {

    private static final Icon refreshIcon = Dialogs.loadIcon("refresh.svg");

    private MainFrame project;
    /**
     * Snapshot of the entry list from the last search, compared with equals to decide whether to
     * search again.
     */
    private List<FileLocation> lastEntries;

    private JButton refreshButton;

    protected CustomCodeListDialog(Window owner, MainFrame project) {
        super(owner);
        this.project = project;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Refresh button clicks are handled here, and every other action goes to the base dialog.
        if (e.getSource() == refreshButton) {
            this.refresh();
        } else {
            super.actionPerformed(e);
        }
    }

    public ClassItem showEntries(String title) {
        List<FileLocation> entries = project.getProject2().getInstallerGuiConfig().getCustomResources().getEntries();
        // The cached path needs both a non-empty result list and an entry list equal to the
        // snapshot, so an empty result list always leads to a new search.
        if (getListModel().getSize() > 0) {
            if (entries.equals(lastEntries)) {
                setTitle(title);
                // On the cached path only the title is updated; runSearch is not called, so the
                // prompt stays as it was.
                return shouldShowResults() ? getResult() : null;
            }
        }

        // The list is copied so that later edits to the live list cannot change the snapshot it is
        // compared against.
        lastEntries = new ArrayList<>(entries);
        Classpath itemModel = new Classpath();
        for (FileLocation entry : entries) {
            ClasspathEntry newItem = null;
            if (entry instanceof CustomCodeConfig.FileEntry) {
                newItem = new FileClasspathEntry();
            } else if (entry instanceof CustomCodeConfig.DirectoryEntry2) {
                newItem = new DirectoryClasspathEntry();
            } else if (entry instanceof CustomCodeConfig.ArchiveEntry) {
                newItem = new ArchiveClasspathEntry();
            }
            // Types outside the three mapped ones get no item here. Scan directories are expanded
            // below, and any other kind, such as a resource entry, is left out of the classpath.
            if (newItem != null) {
                // The location from resolve(".") is turned into a file by PathUtils, with the
                // entry itself passed as the base config.
                newItem.setPath(PathUtils.resolveFile(entry.resolve("."), entry).getPath());
                itemModel.add(newItem);
            } else if (entry instanceof CustomCodeConfig.ScanDirectoryEntry) {
                File[] files = ((CustomCodeConfig.ScanDirectoryEntry)entry).getFiles();
                // If getFiles returns null, the scan directory adds nothing.
                if (files != null) {
                    // Every returned file becomes an archive entry, whatever its extension.
                    for (File file : files) {
                        newItem = new ArchiveClasspathEntry();
                        newItem.setPath(file.getPath());
                        itemModel.add(newItem);
                    }
                }
            }
        }

        // runSearch is called anew for each fresh search, so the prompt reflects the current
        // constraints.
        return super.search(itemModel, searchClasses(), title, runSearch(), false);
    }

    abstract protected String runSearch();

    abstract protected ClassFilter searchClasses();

    @Override
    protected void setupControls() {
        super.setupControls();
        // The button must exist before setupEventHandlers registers this dialog as its listener
        // and before it is returned as the accessory component.
        refreshButton = new JButton("Refresh", refreshIcon);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        refreshButton.addActionListener(this);
    }

    @Override
    protected JComponent getAccessoryComponent() {
        return refreshButton;
    }

}
