/*
 * Lets the user tick files and subdirectories of a directory entry to exclude, using a checkbox
 * tree. createComponents builds a FileTreeModel, shows it in a CheckBoxTree and hands that tree
 * back to the model. loadTree wraps the entry in a directory node under a hidden root and reloads
 * the model from the entry's excluded-file set. saveSettings applies the tree state back to that
 * same set. The page passes itself into the model and implements modified(), which marks the
 * editor as modified.
 */
package com.install4j.distribution.entry.editor;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.util.ModificationListener;
import com.install4j.config.files.DirEntry;
import com.install4j.distribution.nodes.DirectoryNode2;
import com.install4j.distribution.nodes.FileAttributesNode;
import com.install4j.distribution.chooser.FileTreeModel;
import com.install4j.designer.tree.FileEntryHandler;
import com.install4j.designer.tree.FilesPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExcludedFilesPage extends FileEntryHandler implements ModificationListener {

    /**
     * Despite the names, fileTree holds the FileTreeModel and fileTreeModel holds the visible
     * CheckBoxTree component.
     */
    private FileTreeModel fileTree;
    private CheckBoxTree fileTreeModel;
    private BaseScrollPane treeScroll;

    public ExcludedFilesPage(FilesPanel filesPanel) {
        super(filesPanel, pageName);
        initPage();
    }

    @Override
    public String getTypeName() {
        return "Excluded files and directories";
    }

    @Override
    public void onRefresh() {
        // Only delegates; the tree contents are filled in loadTree rather than here.
        super.onRefresh();
    }

    private static final String pageName = ExcludedFilesPage.class.getName();

    @Override
    protected String getDescription() {
        return "Select excluded files and subdirectories";
    }

    @Override
    protected void createComponents() {
        super.createComponents();

        fileTree = new FileTreeModel(getConfig(), this, false, false);
        fileTreeModel = new CheckBoxTree(fileTree);
        // Model and view refer to each other: the tree is built on the model, then the model is
        // given the tree.
        fileTree.setTree(fileTreeModel);
        // Hiding the root while showing root handles makes the entry's DirectoryNode2 the top
        // visible node, and it can still be expanded.
        fileTreeModel.setRootVisible(false);
        fileTreeModel.setShowsRootHandles(true);
        treeScroll = new BaseScrollPane(fileTreeModel);
    }

    @Override
    public void loadTree() {
        super.loadTree();
        DirEntry entry = (DirEntry)getEditor().getEntry();
        // Without an entry the tree keeps whatever it showed before.
        if (entry != null) {
            DirectoryNode2 node = new DirectoryNode2(entry);
            // An empty-named FileAttributesNode serves as the hidden root that holds the single
            // directory node.
            FileAttributesNode rootNode = new FileAttributesNode("");
            rootNode.add(node);
            fileTree.reload(entry.getExcludedFiles(), rootNode, false, null, false);
        }
    }

    @Override
    protected JPanel createPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[][][grow]"));

        panel.add(new MultiLineLabel("Select files or entire directories that should be excluded. To exclude files based on the ending of file names, see the \"Exclude suffixes\" step.\n"), "growx");
        panel.add(new JLabel("Excluded files and subdirectories:"));
        panel.add(treeScroll, "grow");

        return panel;
    }

    @Override
    public void modified() {
        getEditor().setModified(true);
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        DirEntry entry = (DirEntry)getEditor().getEntry();
        if (entry != null) {
            // The ticked state of the tree is written into the entry's own excluded-file set;
            // nothing is saved when no entry is edited.
            fileTree.applyFileSet(entry.getExcludedFiles());
        }
    }

    @Override
    public boolean validatePage() {
        // Any selection, including none at all, is accepted.
        return true;
    }
}
