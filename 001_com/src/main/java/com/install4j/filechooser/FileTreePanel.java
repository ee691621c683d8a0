package com.install4j.filechooser;

import com.install4j.definitiontree.FolderNode;
import com.install4j.designer.tree.FileSetTreeEditor;
import com.install4j.distribution.chooser.FileTreeModel;
import com.install4j.distribution.chooser.FileTreeNode;
import com.install4j.ui.MainFrame;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.tree.CheckBoxTree;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Read-only view of the files in the distribution tree: a title label above a tree of the file
 * sets with their directories and files, as they end up in the installation directory.
 * <p>
 * The tree is built in the background from the distribution tree of the frame's project. It is
 * only rebuilt by {@link #refreshTree()}, or by {@link #refreshIfNeeded()} when the distribution
 * tree has changed since the last build. Settings made with the setters take effect on the next
 * build.
 */
public class FileTreePanel extends JPanel {

    private final MainFrame frame;
    private final FileTreeModel treeModel;
    private final CheckBoxTree tree;

    /**
     * Whether launchers and installer application executables are shown next to the files.
     */
    private boolean showHidden = true;
    /**
     * The id of the file set the chooser is opened for; its own launchers are left out.
     */
    private String namePattern;
    /**
     * Modification time of the distribution tree at the last build, -1 before the first one.
     */
    private long loadedTime = -1;

    /**
     * @param frame          the frame whose project supplies the distribution tree
     * @param title          text of the label above the tree, no label if null
     * @param subdirectories whether directory entries with a sub-directory get their own node
     * @param externalFiles  whether entries outside of the installation directory are shown
     */
    public FileTreePanel(MainFrame frame, String title, boolean subdirectories, boolean externalFiles) {
        this.frame = frame;
        treeModel = new FileTreeModel(frame, null, subdirectories, externalFiles);
        tree = new CheckBoxTree(treeModel);
        // The view is built from the model, so the model gets its view only afterwards.
        treeModel.setTree(tree);
        // Read-only: no check boxes, single selection only.
        tree.setSelectionEnabled(false);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);

        setLayout(new MigLayout("insets 0, wrap", "[grow]", title == null ? "[grow]" : "[][grow]"));
        if (title != null) {
            add(new JLabel(title));
        }
        add(new BaseScrollPane(tree), "grow, push");
    }

    public MainFrame getFrame() {
        return frame;
    }

    public CheckBoxTree getTree() {
        return tree;
    }

    public FileTreeModel getTreeModel() {
        return treeModel;
    }

    /**
     * Only files accepted by the filter are shown, directories are always shown. Null shows all
     * files.
     */
    public void setFileFilter(FileFilter fileFilter) {
        treeModel.setFileFilter(fileFilter);
        loadedTime = -1;
    }

    /**
     * With false, only directories are shown.
     */
    public void setIncludeFiles(boolean includeFiles) {
        treeModel.setIncludeFiles(includeFiles);
        loadedTime = -1;
    }

    public void setShowHidden(boolean showHidden) {
        if (this.showHidden != showHidden) {
            this.showHidden = showHidden;
            loadedTime = -1;
        }
    }

    public boolean isShowHidden() {
        return showHidden;
    }

    public void setNamePattern(String namePattern) {
        this.namePattern = namePattern;
        loadedTime = -1;
    }

    public String getNamePattern() {
        return namePattern;
    }

    /**
     * Rebuilds the tree only if it was never built, a setting changed, or the distribution tree
     * was modified after the last build.
     */
    public void refreshIfNeeded() {
        FileSetTreeEditor editor = getTreeEditor();
        long modified = editor == null ? 0 : editor.getLastModifiedTime();
        if (loadedTime < 0 || modified > loadedTime) {
            refreshTree();
        }
    }

    /**
     * Rebuilds the tree from the current distribution tree. The build runs in the background; the
     * tree shows a placeholder until it is done.
     */
    public void refreshTree() {
        FileSetTreeEditor editor = getTreeEditor();
        if (editor == null) {
            treeModel.clearTree();
            return;
        }
        loadedTime = Math.max(System.currentTimeMillis(), editor.getLastModifiedTime());
        FolderNode root = (FolderNode) editor.getTreeModel().getRoot();
        treeModel.reload(null, root, showHidden, namePattern, !showHidden);
    }

    public void addTreeSelectionListener(TreeSelectionListener listener) {
        tree.addTreeSelectionListener(listener);
    }

    /**
     * The selected node, or null if nothing or the loading placeholder is selected.
     */
    public FileTreeNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        if (path == null) {
            return null;
        }
        Object node = path.getLastPathComponent();
        return node instanceof FileTreeNode ? (FileTreeNode) node : null;
    }

    /**
     * The path of the selected node relative to the installation directory, "." for the
     * installation directory itself. Null if nothing is selected.
     */
    public File getSelectedFile() {
        FileTreeNode node = getSelectedNode();
        if (node == null) {
            return null;
        }
        File target = node.getTargetFile();
        if (target == null || target.getPath().isEmpty()) {
            return new File(".");
        }
        return target;
    }

    /**
     * Whether the selected node is a directory, a file set or the installation directory.
     */
    public boolean isDirectorySelected() {
        FileTreeNode node = getSelectedNode();
        return node != null && (node.getDirectory() || node.isVirtual());
    }

    private FileSetTreeEditor getTreeEditor() {
        if (frame == null) {
            return null;
        }
        DistributionTreeStep step = frame.getModule(DistributionTreeStep.class);
        return step == null ? null : step.getTree();
    }
}
