/*
 * Builds a check-box tree that mirrors a folder-node hierarchy of file sets, directories and
 * files, and converts check states to and from a FileSetItems list. reload clears the displayed
 * tree, shows a placeholder and starts a background thread that runs loadTree under loadLock.
 * loadTree builds a detached root with addChildNodes, optionally grafts launcher and
 * custom-application executables with addExternalNodes, and then installs the root directly or
 * through finishLoading on the event thread. While nodes are built, shouldSelect checks each new
 * node against fileSet and queues unchecked parents in loadingNodes for expansion. applyFileSet
 * writes the check states back into fileSet only after ready has been set.
 */
package com.install4j.distribution.chooser;

import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.welneria.internal.gui.tree.CheckTreeModel;
import com.welneria.internal.util.ModificationListener;
import com.welneria.internal.gui.GuiUtil;
import com.install4j.config.ProjectConfig;
import com.install4j.config.variables.Variable;
import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.EntryMode;
import com.install4j.config.files.FileSetItems;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.files.FileSetItem;
import com.install4j.config.files.NodeKind;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.ui.MainFrame;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.FolderNode;
import com.install4j.distribution.nodes.CompilerVariableNode;
import com.install4j.distribution.nodes.DirectoryNode2;
import com.install4j.distribution.nodes.FileAttributesNode;
import com.install4j.distribution.nodes.FileNode;
import com.install4j.distribution.nodes.InstallationDirectoryNode;
import com.install4j.distribution.nodes.NamedConfigNode;
import com.install4j.distribution.nodes.NamedNode;
import com.install4j.distribution.nodes.RootDirectoryNode;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.CustomApplication;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * This class implements a model for a tree reflecting the file system.
 */
public class FileTreeModel extends CheckTreeModel {

    /**
     * When true, directory entries are listed with their excluded items and suffixes applied, and
     * SUBDIR entries get their own sub-directory node. When false, files are listed straight under
     * the parent with no exclusion check.
     */
    private boolean subdirectories;
    /**
     * When false, only directory nodes are added: file entries, compiler-variable entries and
     * plain files found on disk are skipped.
     */
    private boolean includeFiles = true;
    /**
     * Optional filter applied to file nodes only, by label; directory nodes are not passed to it.
     */
    private FileFilter fileFilter;
    /**
     * Nodes to expand after loading, filled on the event thread once a load has finished.
     */
    private List<FileTreeNode> expandedNodes;
    /**
     * Nodes to expand, collected while a load builds its nodes.
     */
    private List<FileTreeNode> loadingNodes = new ArrayList<>();
    /**
     * Lets only one background load build nodes at a time.
     */
    private final Object loadLock = new Object();
    /**
     * Cleared by reload and set only at the end of finishLoading's event-thread task. applyFileSet
     * does nothing while it is false.
     */
    private boolean ready = false;

    /**
     * Items that decide the initial checks during loading and that receive the check states in
     * applyFileSet. While it is null, shouldSelect and isInFileSet select nothing.
     */
    private FileSetItems fileSet;
    /**
     * Source of the project config: launchers, applications, compiler variables and path
     * resolution.
     */
    private MainFrame project;
    /**
     * Passed to external and installation-directory nodes to choose their ".i4j_external_" path
     * segment.
     */
    private boolean externalFiles;

    /**
     * Splits on a forward slash or a backslash, so "bin/app" and "bin\app" both give ["bin",
     * "app"].
     */
    private static final String SPLIT_PATTERN = "[/\\\\]";

    /**
     * Creates a new instance of <code>FileTreeModel</code>.
     */
    public FileTreeModel(MainFrame project, ModificationListener modificationListener, boolean subdirectories, boolean externalFiles) {
        super(null, modificationListener);
        this.project = project;
        this.externalFiles = externalFiles;
        // Installs an empty root for now; loadTree later replaces it with a newly built one.
        setRoot(FileTreeNode.createRoot(this));
        this.subdirectories = subdirectories;
        expandedNodes = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object; loadTree and finishLoading later clear and refill this same
     * list.
     */
    public void setExpandedNodes(List<FileTreeNode> expandedNodes) {
        this.expandedNodes = expandedNodes;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * By default files are included in the tree.
     *
     * @param includeFiles will be shown in tree?
     */
    public void setIncludeFiles(boolean includeFiles) {
        this.includeFiles = includeFiles;
    }

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
    }

    /**
     * Load subdirectories in background, add their children to the directories
     * expansion state.
     *
     * @param fileSet   identifies which files get checked
     * @param directory root of tree
     */
    public void reload(FileSetItems fileSet, FolderNode directory, boolean loadComponents, String initFileSetId, boolean noExternalRefs) {
        this.fileSet = fileSet;

        // Keeps applyFileSet from reading the tree until the new load has been installed.
        ready = false;

        ExtendedTree tree = getTree();
        if (tree != null) {
            // Ends any cell edit before the children under it are removed.
            tree.stopEditing();
        }

        // clear tree
        FileTreeNode root = (FileTreeNode) this.root;
        root.removeAllChildren();
        // The placeholder is the root's only child, and nodeStructureChanged makes the tree redraw
        // at once.
        root.add(new DefaultMutableTreeNode(" Please wait ..."));
        nodeStructureChanged(root);
        if (tree != null) {
            // finishLoading turns the root handles back on; editing is not turned back on there.
            tree.setShowsRootHandles(false);
            tree.setEditable(false);
        }

        // The load runs off the event thread. loadLock makes overlapping reloads build one after
        // another, so two loads never fill loadingNodes at the same time.
        new Thread(() -> {
            synchronized (loadLock) {
                loadTree(directory, loadComponents, initFileSetId, noExternalRefs);
            }
        }).start();
    }

    /**
     * Sets the selection of the model specified by the check/undecided/none
     * settings of the tree
     */
    public void applyFileSet(FileSetItems fileSet) {
        this.fileSet = fileSet;
        if (!ready)
            return;

        // Clears the item list in place and refills it from the check states, so every holder of
        // this list sees the new items.
        fileSet.getItems().clear();
        storeSelection((FileTreeNode) root);
    }

    /**
     * Builds everything under a detached root, so the displayed tree is untouched until the
     * finally block installs the new root.
     */
    public void loadTree(FolderNode directory, boolean loadComponents, String currentFileSetId, boolean noExternalRefs) {
        // A fresh list for each load; finishLoading keeps this reference before a later load
        // replaces the field.
        loadingNodes = new ArrayList<>();
        // prepare subtree
        FileTreeNode newRoot = FileTreeNode.createRoot(this);
        newRoot.removeAllChildren();
        try {
            addChildNodes(newRoot, directory, currentFileSetId, noExternalRefs);
            // External executables are grafted under file-set nodes that addChildNodes has just
            // created, so this call must come second; with loadComponents false, the null list
            // skips it.
            addExternalNodes(newRoot, loadComponents ? collectExternalNodes(currentFileSetId) : null);
        } finally {
            // install model
            if (getTree() != null) {
                // With a tree, the root is handed to the event thread. Without one, the root is
                // set here and the expand list is filled at once, and ready is not changed.
                finishLoading(newRoot);
            } else {
                setRoot(newRoot);
                expandedNodes.clear();
                expandedNodes.addAll(loadingNodes);
            }
        }
    }

    /**
     * Runs its work on the event thread. A null root leaves the current root and expand list in
     * place, but the tree is still expanded and marked ready.
     */
    public void finishLoading(final FileTreeNode newRoot) {
        // Captured now, because a later load may replace loadingNodes before the task below runs.
        final List<FileTreeNode> loadedNodes = loadingNodes;
        GuiUtil.runLater(() -> {
            ExtendedTree tree = getTree();
            // A disabled tree is enabled for the root change and the expansion, then disabled
            // again.
            boolean readOnly = !tree.isEnabled();
            if (readOnly)
                tree.setEnabled(true);

            tree.setShowsRootHandles(true);
            if (newRoot != null) {
                setRoot(newRoot);
                expandedNodes.clear();
                expandedNodes.addAll(loadedNodes);
            }
            tree.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
            expandSelection();
            if (readOnly)
                tree.setEnabled(false);

            // Set last, so applyFileSet only ever reads a root that is fully installed.
            ready = true;
        });
    }

    /**
     * Lists the executables of launchers and custom applications as an owning id plus path parts.
     * Launchers flagged external are skipped, and so are entries whose launcher file set or
     * application id equals currentFileSetName.
     */
    private List<ExternalEntry> collectExternalNodes(String currentFileSetName) {
        ProjectConfig projectConfig = project.getProject2();
        List<ExternalEntry> nodes = new ArrayList<>();
        for (LauncherConfig launcherConfig : projectConfig.getLauncherSettings().getItems()) {
            if (launcherConfig.isExternal())
                continue;
            if (currentFileSetName != null && currentFileSetName.equals(launcherConfig.getFileset()))
                continue;
            String executablePath = launcherConfig.getExecutablePath(false);
            // For example, a launcher path "bin/tool" becomes ["bin", "tool"] with kind LAUNCHER.
            nodes.add(new ExternalEntry(launcherConfig.getFileset(), executablePath.split(SPLIT_PATTERN), NodeKind.LAUNCHER));
        }
        for (ApplicationConfig applicationConfig : projectConfig.getInstallerGuiConfig().getApplications()) {
            if (currentFileSetName != null && currentFileSetName.equals(applicationConfig.getId()))
                continue;
            Application application = (Application) applicationConfig.getOrInstantiateBean();
            // Only custom applications are used here; other application beans are skipped.
            if (!(application instanceof CustomApplication))
                continue;
            CustomApplication customApplication = (CustomApplication) application;
            File executableDirectory = customApplication.getExecutableDirectory();
            // An application without an executable directory, or with an empty path, adds nothing.
            if (executableDirectory == null || executableDirectory.getPath().isEmpty())
                continue;
            String dirPath = executableDirectory.getPath();
            String executablePath;
            // A "." directory adds no prefix: directory "." with name "setup" gives "setup", while
            // "bin" gives "bin/setup".
            if (dirPath.equals("."))
                executablePath = customApplication.getExecutableName();
            else
                executablePath = dirPath + "/" + customApplication.getExecutableName();
            nodes.add(new ExternalEntry(applicationConfig.getId(), executablePath.split(SPLIT_PATTERN), NodeKind.INSTALLER_APPLICATION));
        }
        return nodes;
    }

    /**
     * Grafts each executable as a leaf under its file set. The entry is dropped when no file-set
     * node has its id or when any directory on its path is missing from the tree.
     */
    private void addExternalNodes(FileTreeNode root, List<ExternalEntry> externalNodes) {
        if (externalNodes == null)
            return;
        outer:
        for (ExternalEntry externalEntry : externalNodes) {
            String fileSetName = externalEntry.getName();
            String[] pureExe = externalEntry.getPathParts();
            FileSetTreeNode fileSetNode = null;
            for (int i = 0; i < root.getChildCount(); i++) {
                // Each root child is cast to FileSetTreeNode, so the root must hold only file-set
                // nodes at this point.
                FileSetTreeNode currentFileSetNode = (FileSetTreeNode) root.getChildAt(i);
                if (currentFileSetNode.getFilesetName().equals(fileSetName)) {
                    fileSetNode = currentFileSetNode;
                    break;
                }
            }
            if (fileSetNode == null)
                continue;
            // The walk starts at the file set's first child, so a matched file set must have at
            // least one child.
            FileTreeNode parent = (FileTreeNode) fileSetNode.getChildAt(0);
            // Every part except the last must be an existing directory; ["bin", "tool"] looks up
            // "bin" and then adds "tool".
            for (int i = 0; i < pureExe.length - 1; i++) {
                parent = findChildNode(parent, pureExe[i]);
                if (parent == null)
                    continue outer;
            }
            String leaf = pureExe[pureExe.length - 1];
            // If a node with the same label already exists, it is left as it is, so a leaf is not
            // added twice.
            if (findChildNode(parent, leaf) == null) {
                boolean shouldSelect = shouldSelect(parent, leaf);
                parent.add(new FileTreeNode(this, leaf, null, false, shouldSelect, externalEntry.getType()));
                // A leaf that starts checked under an unchecked parent queues the parent for
                // expansion, so the check is visible.
                if (shouldSelect && !parent.isSelected())
                    loadingNodes.add(parent);
            }
        }
    }

    /**
     * Recursively mirrors the folder-node hierarchy under the given tree node, choosing the node
     * type by class. The first matching branch wins, so RootDirectoryNode and
     * InstallationDirectoryNode are handled before the general FileAttributesNode branch.
     */
    private void addChildNodes(FileTreeNode root, FolderNode folderNode, String currentFileSetName, boolean noExternalRefs) {
        for (int i = 0; i < folderNode.getChildCount(); i++) {
            ConfigTreeNode componentNode = (ConfigTreeNode) folderNode.getChildAt(i);
            if (componentNode instanceof NamedNode) {
                final NamedNode namedNode = (NamedNode) componentNode;
                String selectableId = namedNode.getConfig();
                // When one file set is requested, every other named node is skipped together with
                // its subtree.
                if (currentFileSetName != null && !currentFileSetName.equals(selectableId))
                    continue;
                // The node starts checked when an item path equals its marker path; see
                // isInFileSet.
                FileSetTreeNode fileSetNode = new FileSetTreeNode(this, isInFileSet(selectableId), namedNode.getName(), selectableId);
                root.add(fileSetNode);
                addChildNodes(fileSetNode, namedNode, currentFileSetName, noExternalRefs);
            } else if (componentNode instanceof InstallationDirectoryNode) {
                InstallationDirectoryNode installDirNode = (InstallationDirectoryNode) componentNode;
                String dirName;
                String resolved;
                // A referenced file set's root directory uses the ".i4j_external_" marker with the
                // reference id. The plain installation directory uses "." and an empty id, and the
                // empty id makes setParent skip the node in its descendants' paths.
                if (installDirNode instanceof RootDirectoryNode) {
                    FileSetRef fileSetRef = ((RootDirectoryNode) installDirNode).getConfig();
                    resolved = fileSetRef.getId();
                    dirName = ".i4j_external_" + fileSetRef.getId();
                } else {
                    resolved = "";
                    dirName = ".";
                }
                InstallDirectoryEntryNode installDirectoryEntryNode = new InstallDirectoryEntryNode(this, shouldSelect(root, dirName), resolved, externalFiles);
                root.add(installDirectoryEntryNode);
                addChildNodes(installDirectoryEntryNode, installDirNode, currentFileSetName, noExternalRefs);
            } else if (!noExternalRefs && componentNode instanceof NamedConfigNode) {
                NamedConfigNode namedConfigNode = (NamedConfigNode) componentNode;
                FileSetRef fileSetRef = namedConfigNode.getConfig();
                String name = fileSetRef.getConfiguredName(false);
                String dirName = ".i4j_external_" + fileSetRef.getId();
                ExternalTreeNode externalTreeNode = new ExternalTreeNode(this, shouldSelect(root, dirName), name, fileSetRef.getId(), externalFiles);
                root.add(externalTreeNode);
                addChildNodes(externalTreeNode, namedConfigNode, currentFileSetName, false);
            } else if (componentNode instanceof FileAttributesNode) {
                FileAttributesNode distributionNode = (FileAttributesNode) componentNode;
                // A folder becomes a directory node with no source file; a child that already has
                // the same label is reused.
                FileTreeNode directoryNode = addNode(root, distributionNode.getName(), null, true);
                addChildNodes(directoryNode, distributionNode, currentFileSetName, noExternalRefs);
            } else if (componentNode instanceof FileNode && includeFiles) {
                FileNode fileNode = (FileNode) componentNode;
                // The node is labeled with the file's last name component, while the source file
                // keeps the full configured path.
                File file = new File(fileNode.getConfig().getFile(false));
                addNode(root, file.getName(), file, false);
            } else if (componentNode instanceof CompilerVariableNode && includeFiles) {
                CompilerVariableNode compilerVariableNode = (CompilerVariableNode) componentNode;

                CompilerVariableEntry compilerVariableEntry = compilerVariableNode.getVariable();
                // The variable's value is split by the entry's path separator into one file node
                // per element. For example, "a.jar;lib/b.jar" with ";" gives "a.jar" and "b.jar".
                // An unknown variable or a blank value adds nothing.
                Variable variable = project.getProject2().getApplicationSettings().getCompilerVariables().findVariable(compilerVariableEntry.getVariableName(true));
                if (variable != null) {
                    String value = variable.getValue();
                    if (!value.isBlank()) {
                        String[] fileNames = value.split(compilerVariableEntry.getPathSeparator(true));
                        for (String fileName : fileNames) {
                            File file = new File(fileName);
                            addNode(root, file.getName(), file, false);
                        }
                    }
                }
            } else if (componentNode instanceof DirectoryNode2) {
                DirectoryNode2 distributionNode = (DirectoryNode2) componentNode;
                DirEntry dir = (DirEntry) distributionNode.getConfig();

                String path = dir.getFile(true);
                // Entries with a blank path are skipped.
                if (path.trim().isEmpty())
                    continue;

                // The configured path is resolved through the project config before the directory
                // is listed.
                File target = project.getProject2().resolvePath(new File(path));

                FileTreeNode subTree;
                if (dir.getEntryMode() == EntryMode.SUBDIR && subdirectories) {
                    subTree = addNode(root, dir.getSubDirectory(false), null, true);
                } else {
                    subTree = root;
                }
                if (subdirectories) {
                    // With subdirectories on, the entry's excluded items and suffixes filter the
                    // listing, and exclusion paths are measured from the sub-tree's target path.
                    addFiles(subTree, target, dir.getExcludedFiles(), dir.collectSuffixes(true, true), subTree.getTargetFile().getPath());
                } else {
                    addFiles(subTree, target, null, null, null);
                }
            }
        }
    }

    /**
     * True when some item path equals the marker path, e.g. ".i4j_fileset_lib" for id "lib"; false
     * when there is no file set.
     */
    private boolean isInFileSet(String id) {
        if (fileSet == null)
            return false;
        String fileSetPath = FileSetTreeNode.filesetPath(id);
        for (FileSetItem fs : fileSet.getItems()) {
            if (fileSetPath.equals(fs.getPath(false)))
                return true;
        }
        return false;
    }

    /**
     * Add nodes for the files in a sub-directory to the tree.
     *
     * @param node directory node
     * @param dir  directory whose child files and directories will be added
     */
    private void addFiles(FileTreeNode node, File dir, FileSetItems fileSet, Set<String> excludes, String rootPath) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable directory, and then nothing is
        // added.
        if (files == null) return;

        for (File file : files) {
            boolean isDir = file.isDirectory();
            // Directories are added and searched even when includeFiles is false, so deeper
            // directories still appear.
            if (includeFiles || isDir) {
                FileTreeNode subTree = addNodeFiltered(node, file.getName(), file, isDir, fileSet, excludes, rootPath);

                // A directory that was excluded or filtered out (null) is not searched.
                if (isDir && subTree != null) {
                    addFiles(subTree, file, fileSet, excludes, rootPath);
                }
            }
        }
    }

    /**
     * Expand specified nodes in tree.
     */
    private void expandSelection() {
        // With nothing queued, the walk follows single-child chains from the root until it reaches
        // a checked node or a node with several children. For example, root to its only file set
        // to that set's only child stops at the first node that has more than one child.
        if (expandedNodes.isEmpty()) {
            FileTreeNode toExpand = (FileTreeNode) root;
            // expand a single branch if we have no configured selection
            while (!toExpand.isSelected() && toExpand.getChildCount() == 1) {
                toExpand = (FileTreeNode) toExpand.getChildAt(0);
            }
            // A leaf cannot be expanded, so the parent of an unchecked leaf is expanded instead.
            if (!toExpand.isSelected() && toExpand.isLeaf() && toExpand != root) {
                toExpand = (FileTreeNode) toExpand.getParent();
            }

            getTree().expandPath(new TreePath(toExpand.getPath()));
        } else {
            for (FileTreeNode treeNode : expandedNodes) {
                if (treeNode != null)
                    getTree().expandPath(new TreePath(treeNode.getPath()));
            }
        }
    }

    /**
     * Skips the exclusion check, but file nodes still go through fileFilter.
     */
    private FileTreeNode addNode(FileTreeNode root, String label, File file, boolean isDir) {
        return addNodeFiltered(root, label, file, isDir, null, null, null);
    }

    /**
     * Returns null when the name is excluded or rejected by fileFilter; otherwise returns the
     * existing child or a new one.
     */
    private FileTreeNode addNodeFiltered(FileTreeNode root, String label, File file, boolean isDir, FileSetItems fileSet, Set<String> excludes, String rootPath) {
        if (fileSet != null && isExcluded(root, label, fileSet, excludes, rootPath))
            return null;

        if (!isDir && fileFilter != null) {
            // The filter gets a File built from the label alone, not from the source path.
            if (!fileFilter.accept(new File(label))) {
                return null;
            }
        }

        // select the node if it is covered by the current file set
        boolean select = shouldSelect(root, label);

        FileTreeNode child = findChildNode(root, label);
        if (child == null)
            child = new FileTreeNode(this, label, file, isDir, select, NodeKind.REGULAR);
        // Re-adding an existing child moves it to the end of its parent's children, as
        // DefaultMutableTreeNode.add does.
        root.add(child);
        return child;
    }

    /**
     * @return found child or null
     */
    private FileTreeNode findChildNode(FileTreeNode root, String label) {
        // Linear scan that returns the first child whose label matches exactly.
        for (int i = 0; i < root.getChildCount(); i++) {
            FileTreeNode child = (FileTreeNode) root.getChildAt(i);
            if (child.getLabel().equals(label))
                return child;
        }
        return null;
    }

    /**
     * Decides the initial check of a new child. It returns false under a checked node, where the
     * check is already implied. Otherwise it returns true when the child's path equals an item
     * path or lies below one, and it then queues an unchecked parent for expansion.
     */
    private boolean shouldSelect(FileTreeNode root, String label) {
        // check if the node is part of a selected tree or selected itself
        if (root.hasSelectedAncestor() || root.isSelected()) return false;
        if (fileSet == null) return false;

        // determine the root (without having to create a file in most cases)
        String path = root.getTargetFile().getPath();
        // The child path is the parent's target path joined with the label, unless the parent path
        // is empty or "." or the label is an ".i4j_" marker. For example, parent "lib" and label
        // "a.jar" give "lib/a.jar", while parent "." and label "a.jar" give "a.jar".
        String rootPath = (!path.isEmpty() && !path.equals(".") && !label.startsWith(".i4j_")) ? new File(root.getTargetFile(), label).getPath() : label;
        for (FileSetItem fs : fileSet.getItems()) {
            // this node is covered by the file set
            String filePath = fs.getPath(false);
            if (filePath.equals("."))
                filePath = ".i4j_fileset_" + File.separator + ".";
            // The separator suffix keeps item "lib" from matching "library": "lib" and "lib/a.jar"
            // match, but "lib2" does not.
            String filePathPrefix = filePath + File.separator;
            if (rootPath.equals(filePath) || rootPath.startsWith(filePathPrefix)) {
                if (!root.isSelected())
                    loadingNodes.add(root);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the child's path relative to rootPath, then tests it against the excluded item paths
     * and the name suffixes. parentPath is expected to start with rootPath.
     */
    private boolean isExcluded(FileTreeNode parent, String name, FileSetItems fileSetItems, Set<String> excludes, String rootPath) {
        String parentPath = parent.getTargetFile().getPath();
        int startIndex = 0;
        // For example, rootPath "lib" with parent "lib/ext" gives start 4 and "ext/x.jar"; parent
        // "lib" gives "x.jar"; rootPath "." with parent "a" keeps start 0 and gives "a/x.jar".
        if (!rootPath.equals(".") || parentPath.equals(".")) {
            startIndex = rootPath.length();
            if (startIndex > 0 && startIndex < parentPath.length()) {
                startIndex++;
            }
        }
        String parentRelPath = parentPath.substring(startIndex);
        String fullPath = parentRelPath + (parentRelPath.isEmpty() ? "" : File.separator) + name;

        for (FileSetItem fileSet : fileSetItems.getItems()) {
            String p = fileSet.getPath(false);
            String pnext = p + File.separator;
            // An item path excludes itself and everything under it: item "ext" excludes "ext" and
            // "ext/x.jar".
            if (fullPath.equals(p) || fullPath.startsWith(pnext)) {
                return true;
            }
        }

        for (String pattern : excludes) {
            // Suffixes are tested against the bare name, so ".bak" excludes "old.bak".
            if (name.endsWith(pattern))
                return true;
        }

        return false;
    }

    /**
     * Depth first. A checked node is stored as one item with its target path and kind, and its
     * children are not visited because the check covers them. Unchecked directories are searched
     * further, and unchecked files add nothing.
     */
    private void storeSelection(FileTreeNode root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            FileTreeNode child = (FileTreeNode) root.getChildAt(i);
            if (child.isSelected()) {
                FileSetItem fileSet = new FileSetItem(project.getProject2());
                fileSet.setPath(child.getTargetFile().getPath());
                fileSet.setType(child.getType());
                this.fileSet.getItems().add(fileSet);
            } else if (child.getDirectory()) {
                storeSelection(child);
            }
        }
    }

    /**
     * Reset the tree to its initial state.
     */
    public void clearTree() {
        // Empties the displayed root and drops the expand list and the file set; ready keeps its
        // current value.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        root.removeAllChildren();
        nodeStructureChanged(root);
        expandedNodes.clear();
        fileSet = null;
    }

    /**
     * One executable to graft: the owning file set or application id, its path split into parts,
     * and the kind given to the new leaf.
     */
    private static class ExternalEntry {
        private String name;
        private String[] pathParts;
        private NodeKind type;

        private ExternalEntry(String name, String[] pathParts, NodeKind type) {
            this.name = name;
            this.pathParts = pathParts;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public NodeKind getType() {
            return type;
        }

        public String[] getPathParts() {
            return pathParts;
        }
    }
}
