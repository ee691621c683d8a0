/*
 * Builds classpath entry lists from classpath configurations by finding each configured path in a
 * private file tree model that mirrors the project's distribution tree. collectEntries first
 * reloads that mirror if the distribution tree has changed since the last load, then hands off to
 * the base class. Each of the three add overrides looks up a path with findTreeNode and adds
 * nothing when the lookup fails. A lookup tries the whole tree, then the file set named by the
 * supplier, then the file set with the empty name, then every file set in order. Entry paths are
 * resolved against the project file.
 */
package com.install4j.config.associations;

import com.welneria.internal.classtree.ClasspathList;
import com.welneria.internal.classtree.FolderEntry;
import com.welneria.internal.classtree.JarEntry;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.config.settings.entries.DirectoryScanConfig;
import com.melmedor.config.settings.ClasspathBase;
import com.melmedor.config.ClasspathMode;
import com.melmedor.config.RootedConfig;
import com.melmedor.launcher.PathUtils;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.install4j.definitiontree.FolderNode;
import com.install4j.designer.tree.FileSetTreeEditor;
import com.install4j.distribution.chooser.FileSetTreeNode;
import com.install4j.distribution.chooser.FileTreeModel;
import com.install4j.distribution.chooser.FileTreeNode;
import com.install4j.runtime.filechooser.MultiFileFilter;
import com.install4j.ui.MainFrame;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.filechooser.FileFilter;

import org.jetbrains.annotations.Nullable;

public class ClasspathCollector extends ClasspathBase {
    /**
     * Extensions kept by the filter applied to the mirrored tree; the folder scan below accepts
     * only the jar and zip ones.
     */
    private static final String[] ARCHIVE_EXTENSIONS = new String[]{"class", "jar", "zip"};

    private MainFrame project;
    private FileTreeModel fileTreeModel;
    private Supplier<String> folderSupplier;
    /**
     * Distribution-tree modification time last loaded into fileTreeModel; starting at the smallest
     * long means any real modification time triggers the first load.
     */
    private long lastRevision = Long.MIN_VALUE;
    private FileFilter archiveFilter;

    public ClasspathCollector(MainFrame project, Supplier<String> folderSupplier) {
        this.project = project;
        this.fileTreeModel = new FileTreeModel(project, null, true, false);
        this.folderSupplier = folderSupplier;
        this.archiveFilter = new MultiFileFilter(ARCHIVE_EXTENSIONS, "");
    }

    @Override
    public ClasspathList collectEntries(ClasspathMode mode, List<RootedConfig> configs) {
        // Refreshing first keeps the lookups made during collection from running against a stale
        // tree.
        refreshTreeIfStale();
        return super.collectEntries(mode, configs);
    }


    @Override
    protected void addFileEntry(ArchiveConfig archive, ClasspathList classpathList) {
        // getPath(false) gives the unresolved path, which is matched segment by segment against
        // node names; an archive not found in the tree is silently left out.
        FileTreeNode treeNode = findTreeNode(new File(archive.getPath(false)));
        if (treeNode != null) {
            JarEntry jarEntry = new JarEntry();
            // The entry path comes from the matched node's source file resolved against the
            // project file, not from the configured text.
            jarEntry.setPath(PathUtils.resolve(treeNode.getSourceFile().getPath(), project.getProjectFile()).getPath());
            classpathList.addEntry(jarEntry);
        }
    }

    @Override
    protected void addDirectoryEntry(DirectoryConfig directory, ClasspathList classpathList) {
        FileTreeNode treeNode = findTreeNode(new File(directory.getPath(false)));
        if (treeNode != null) {
            FolderEntry folderEntry = new FolderEntry();
            folderEntry.setRootNode(treeNode);
            // "." resolved against the project file gives the folder that holds the project file.
            folderEntry.setBaseDirectory(PathUtils.resolve(".", project.getProjectFile()));
            classpathList.addEntry(folderEntry);
        }
    }

    @Override
    protected void addFolderEntries(DirectoryScanConfig fileSetConfig, ClasspathList classpathList) {
        // Only direct children of the matched node are examined; subdirectories are not descended
        // into.
        FileTreeNode treeNode = findTreeNode(new File(fileSetConfig.getPath(false)));
        if (treeNode != null) {
            int childCount = treeNode.getChildCount();
            for (int i = 0; i < childCount; i++) {
                File file = ((FileTreeNode) treeNode.getChildAt(i)).getSourceFile();
                // Lower-casing makes the extension test case-insensitive, so "LIB.JAR" is accepted
                // like "lib.jar".
                String name = file.getName().toLowerCase();
                if (!file.isDirectory() && (name.endsWith(".jar") || name.endsWith(".zip"))) {
                    JarEntry jarEntry = new JarEntry();
                    jarEntry.setPath(PathUtils.resolve(file.getPath(), project.getProjectFile()).getPath());
                    classpathList.addEntry(jarEntry);
                }
            }
        }
    }

    private FileTreeNode findTreeNode(File file) {
        FileTreeNode root = (FileTreeNode) fileTreeModel.getRoot();
        // A path of exactly "." maps to the first child of the root's first child, without any
        // name search.
        if (file.getPath().equals(".")) {
            return (FileTreeNode) root.getChildAt(0).getChildAt(0);
        }
        // try the root, then the supplied file set, then the default file set, then all file sets
        FileTreeNode fileTreeNode = findNodeByPath(file, root);
        // The supplier is queried on every lookup, so the preferred file set can change between
        // calls.
        String folderName = folderSupplier.get();
        if (fileTreeNode == null) {
            fileTreeNode = findNodeUnder(file, folderName);
        }
        // When the supplied name is already empty, the empty-named file set was just searched, so
        // this step is skipped.
        if (fileTreeNode == null && !folderName.isEmpty()) {
            fileTreeNode = findNodeUnder(file, "");
        }
        if (fileTreeNode == null) {
            fileTreeNode = findNodeUnder(file, null);
        }
        return fileTreeNode;
    }

    private FileTreeNode findNodeUnder(File file, @Nullable String folderName) {
        // Only FileSetTreeNode children of the root count as file sets; other children are passed
        // over.
        Enumeration children = ((FileTreeNode) fileTreeModel.getRoot()).children();
        while (children.hasMoreElements()) {
            if (children.nextElement() instanceof FileSetTreeNode fileSetTreeNode) {
                // A null name matches every file set, and the first one that contains the path
                // wins.
                if (folderName == null || fileSetTreeNode.getFilesetName().equals(folderName)) {
                    FileTreeNode fileTreeNode = findNodeByPath(file, (FileTreeNode) fileSetTreeNode.getChildAt(0));
                    if (fileTreeNode != null) {
                        return fileTreeNode;
                    }
                    // With a specific name, only the first file set of that name is searched,
                    // whether or not the path was found there.
                    if (folderName != null) {
                        break;
                    }
                }
            }
        }
        return null;
    }

    private FileTreeNode findNodeByPath(File file, FileTreeNode current) {
        // Each segment must match a child of the node reached so far; one missing segment makes
        // the result null, and a path with no segments returns the start node.
        for (String name : FolderEntry.splitPath(file)) {
            current = (FileTreeNode) FolderEntry.findChild(current, name);
            if (current == null) break;
        }
        return current;
    }

    private void refreshTreeIfStale() {
        FileSetTreeEditor distributionTree = project.getModule(DistributionTreeStep.class).getTree();
        long changedTime = distributionTree.getLastModifiedTime();
        // The model is reloaded only when the distribution tree reports a newer modification time,
        // so repeated collections against an unchanged tree reuse the loaded mirror.
        if (lastRevision < changedTime) {
            FolderNode rootNode = (FolderNode) distributionTree.getTreeModel().getRoot();
            fileTreeModel.setFileFilter(archiveFilter);
            fileTreeModel.loadTree(rootNode, false, null, true);
            // The time is recorded only after loadTree returns, so a load that throws is retried
            // on the next call.
            this.lastRevision = changedTime;
        }
    }
}
