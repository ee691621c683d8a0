/*
 * Converts between the config's file settings and a tree of file set nodes, in both directions.
 * readConfig rebuilds the tree. A default set node always sits at index 0, then one node follows
 * for each file set, each holding its roots. Every mount point path then becomes a chain of folder
 * nodes, and every entry is hung under its mount point's node. synchronizeConfig clears the
 * settings and writes file sets, roots, mount points and entries back from the tree. The nodeIds
 * map is filled on read and consulted on write, so a folder at the same set, root and path keeps
 * its mount point id across a round trip.
 */
package com.install4j.designer.tree;

import com.install4j.config.FileSettings;
import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.FileEntry;
import com.install4j.config.files.FileSet;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.files.FileSetItem;
import com.install4j.config.files.MountPoint;
import com.install4j.distribution.nodes.CompilerVariableNode;
import com.install4j.distribution.nodes.ConfigHolder;
import com.install4j.distribution.nodes.ConfigItemNode;
import com.install4j.distribution.nodes.ConfigNode;
import com.install4j.distribution.nodes.DefaultFileSetNode;
import com.install4j.distribution.nodes.DirectoryNode2;
import com.install4j.distribution.nodes.FileAttributesNode;
import com.install4j.distribution.nodes.FileNode;
import com.install4j.distribution.nodes.InstallationDirectoryNode;
import com.install4j.distribution.nodes.NamedConfigNode;
import com.install4j.distribution.nodes.NamedNode;
import com.install4j.distribution.nodes.RootDirectoryNode;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreeModel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class FileTreeModel extends DefinitionTreeModel {
    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_ROOT = 2;
    public static final int TYPE_FILE = 3;
    /**
     * Maps (set id, root id, folder path) to a mount point id. readConfig fills it, and
     * toMountPoint reads it and adds the ids of new mount points.
     */
    private Map<NodeKey, String> nodeIds;

    public FileTreeModel(FileSetTreeEditor definitionTree) {
        super(definitionTree);
        // With populate false the tree holds only the default set node and its installation
        // directory node. That call does not touch nodeIds, so nodeIds can be assigned afterwards.
        rebuildTree(false);
        nodeIds = new HashMap<NodeKey, String>();
    }

    @Override
    public void synchronizeConfig() {
        FileSettings fileSettings = getConfig().getFileSettings();
        // The settings are cleared and rebuilt completely from the tree, so anything not reachable
        // from a node is dropped.
        fileSettings.clearAll();


        List<MountPoint> mountPoints = new ArrayList<MountPoint>();
        List<FileEntry> entries = new ArrayList<FileEntry>();
        List<FileSetRef> roots = new ArrayList<FileSetRef>();
        List<FileSet> fileSets = new ArrayList<FileSet>();

        collectFileSets(fileSets);

        collectDirectories(roots);

        // Mount points and entries are collected last. Each entry gets the id of its parent's
        // mount point as it is collected.
        collectFileEntries(mountPoints, entries);

        fileSettings.addFileSets(fileSets);
        fileSettings.addRoots(roots);
        fileSettings.addMountPoints(mountPoints);
        fileSettings.addEntries(entries);
    }

    private void collectFileSets(List<FileSet> fileSets) {
        ConfigTreeNode rootNode = getRootNode();
        // The loop starts at 1 because child 0 is the default set node, which holds no FileSet.
        // Every other child is cast to ConfigItemNode.
        for (int i = 1, count = rootNode.getChildCount(); i < count; i++) {
            ConfigItemNode node = (ConfigItemNode) rootNode.getChildAt(i);
            FileSet fileSet = node.getFileSet();
            // Copies the node's name into the FileSet, so a rename made in the tree reaches the
            // config.
            fileSet.setName(node.getName());
            fileSets.add(fileSet);
        }
    }

    private void collectDirectories(List<FileSetRef> roots) {
        ConfigTreeNode rootNode = getRootNode();
        // Unlike collectFileSets, this loop includes index 0, so roots of the default set are
        // collected too.
        for(int i=0, count = rootNode.getChildCount(); i < count; i++) {
            NamedNode node = (NamedNode) rootNode.getChildAt(i);
            collectDirectoryEntries(roots, node);
        }
    }

    private void collectDirectoryEntries(List<FileSetRef> roots, NamedNode node) {
        for(int i=0, count = node.getChildCount(); i < count; i++) {
            ConfigTreeNode child = (ConfigTreeNode) node.getChildAt(i);
            // Only ConfigHolder children count as roots. Any other child of a set node is skipped.
            if (child instanceof ConfigHolder) {
                ConfigHolder subNode = (ConfigHolder) child ;
                FileSetRef root = subNode.getConfig();
                // Links the root to its owning set. This is the same value populateNode compares
                // when it places roots on the next read.
                root.setFileSetId(node.getConfig());
                roots.add(root);
            }
        }
    }

    private void collectFileEntries(List<MountPoint> mountPoints, List<FileEntry> entries) {
        Enumeration e = getRootNode().preorderEnumeration();
        // Skips the invisible root node itself. The walk is preorder, so each folder is visited
        // before the nodes inside it.
        e.nextElement();
        while (e.hasMoreElements()) {
            ConfigTreeNode node = (ConfigTreeNode) e.nextElement();
            // A tree path runs root, set, root-level node, then folders. Length 4 or more, as in
            // root/set/rootDir/lib, means the node lies below a root-level node.
            if (node.getPath().length > 3) {
                if (node instanceof FileAttributesNode) {
                    // A folder node always becomes a mount point, even when no entry lies inside
                    // it, so its attributes are kept.
                    toMountPoint(mountPoints, node);
                } else if (node instanceof ConfigNode) {
                    collectFileEntry(mountPoints, entries, (ConfigNode) node);
                }
            } else {
                // At depth 3 or less, the only node that becomes a mount point is an installation
                // directory node with custom attributes.
                if (node instanceof InstallationDirectoryNode && ((InstallationDirectoryNode)node).hasCustomAttributes()) {
                    toMountPoint(mountPoints, node);
                }
            }
        }
    }

    @Override
    public void readConfig() {
        // Clears old ids first so keys from an earlier config cannot match this one.
        nodeIds.clear();
        FileSettings fileSettings = getConfig().getFileSettings();
        // Set and root nodes must exist before mount points are resolved, because getFileNode
        // finds them by root id.
        rebuildTree(true);
        for (MountPoint mountPoint : fileSettings.getMountPoints()) {
            String parentId = mountPoint.getParentId();
            String path = mountPoint.getPath(false);
            ConfigTreeNode fileNode = getFileNode(mountPoint);
            // Index 1 of the path is the set node. The default set is not a ConfigItemNode, so it
            // gets the set id "".
            Object setNode = fileNode.getPath()[1];
            String setId = setNode instanceof ConfigItemNode ? ((ConfigItemNode) setNode).getFileSet().getId() : "";
            // The key uses the set id, the raw parent id and the path. toMountPoint
            // looks up ids by an equal key.
            nodeIds.put(new NodeKey(setId, parentId, path), mountPoint.getId());
        }
        for (FileEntry entry : fileSettings.getEntries(false)) {
            // The entry's mount point id is looked up in the settings. The node found or created
            // for it becomes the entry's parent.
            ConfigTreeNode parentNode = getFileNode(fileSettings.findMountPoint(entry.getMountPoint()));
            
            // The two more specific entry kinds are tested before the general FileEntry case.
            // Every other file entry becomes a plain FileNode.
            switch ((Object) entry) {
                case DirEntry dirEntry -> addDirectoryNode(dirEntry, parentNode);

                case CompilerVariableEntry itemEntry -> addItemNode(itemEntry, parentNode);

                case FileEntry fileEntry -> addEntryNode(fileEntry, parentNode);

                default -> {
                }
            }
        }
        // Called once after all nodes are added, so the view is expanded and refreshed as a whole.
        expandAll();
        allNodesChanged();
    }

    private void rebuildTree(boolean populate) {
        ConfigTreeNode rootNode = getRootNode();
        // The default set node is always added first, so it sits at index 0. collectFileSets and
        // getDefaultNode rely on that position.
        rootNode.removeAllChildren();
        DefaultFileSetNode defaultFileSetNode = new DefaultFileSetNode();
        rootNode.add(defaultFileSetNode);
        populateNode(defaultFileSetNode, populate);
        if (populate) {
            // Each file set in the config becomes a set node after the default one, in config
            // order, with its roots already added.
            for (FileSet dynamicFile : getConfig().getFileSettings().getFileSets()) {
                ConfigItemNode node = new ConfigItemNode(dynamicFile);
                populateNode(node, true);
                rootNode.add(node);
            }
        }
        nodeStructureChanged(rootNode);
    }

    private void populateNode(NamedNode parentNode, boolean populate) {
        // The installation directory node is added before any root. An empty-path root inserted at
        // index 0 later in this method still goes ahead of it.
        if (parentNode instanceof DefaultFileSetNode) {
            parentNode.add(new InstallationDirectoryNode());
        }
        if (populate) {
            FileSettings fileSettings = getConfig().getFileSettings();
            for (FileSetRef root : fileSettings.getRoots()) {
                // A root belongs to this set node when its file set id equals the node's config
                // value, the value collectDirectoryEntries stores.
                if (root.getFileSetId().equals(parentNode.getConfig())) {
                    // An empty-path root is placed first among the set's children. Roots with a
                    // path are appended in the order of the settings.
                    if (root.getPath(false).isEmpty()) {
                        parentNode.insert(new RootDirectoryNode(root), 0);
                    } else {
                        parentNode.add(new NamedConfigNode(root));
                    }
                }
            }
        }
    }

    @Override
    protected String getDefaultNodeName(Object data) {
        // Supplies the initial name for a new node: the file set's configured name, a fixed
        // placeholder path for a root, or "New Folder" for anything else.
        if (data instanceof FileSet) {
            FileSet dynamicFile = (FileSet) data;
            return dynamicFile.getConfiguredName(false);
        } else if (data instanceof FileSetRef) {
            return "${installer:myRootDir}";
        } else {
            return "New Folder";
        }
    }

    @Override
    protected ConfigTreeNode createNode(String name, Object data) {
        // There are three cases. A FileSetRef takes the name as its path. Any other non-FileSet
        // data becomes a plain folder node. A FileSet becomes a set node.
        if (!(data instanceof FileSet)) {
            if (data instanceof FileSetRef) {
                FileSetRef root = (FileSetRef) data;
                root.setPath(name);
                return new NamedConfigNode(root);
            } else {
                return new FileAttributesNode(name);
            }
        } else {
            FileSet fileSet = (FileSet) data;
            fileSet.setName(name);
            ConfigItemNode rootNode = new ConfigItemNode(fileSet);
            // A new set starts with one root node that refers to the set's root and id.
            FileSetRef rootDir = new FileSetRef(fileSet.getRoot(), fileSet.getId());
            rootNode.add(new RootDirectoryNode(rootDir));
            return rootNode;
        }
    }

    private ConfigTreeNode getFileNode(MountPoint mountPoint) {

        // Despite the variable's name, it holds the mount point's relative path.
        String permissions = mountPoint.getPath(false);

        // Splits on both slash and backslash and drops empty tokens. For example, "lib//ext\x"
        // yields lib, ext and x.
        StringTokenizer st = new StringTokenizer(permissions, "/\\");

        ConfigTreeNode node = findRootNode(mountPoint.getParentId());
        // With an empty path the attributes go on the root-level node itself, provided it is a
        // folder node. Otherwise an empty path returns that node unchanged.
        if (node instanceof FileAttributesNode && !st.hasMoreTokens()) {
            applyFileAttributes(mountPoint, (FileAttributesNode) node);
        } else {
            // A path such as "lib/ext" walks or creates lib and then ext. Only ext, the last
            // segment, receives the mount point's attributes.
            while (st.hasMoreTokens()) {
                String part = st.nextToken();
                boolean last = !st.hasMoreTokens();
                node = getOrAddChildNode(node, part, last, mountPoint);
            }
        }
        return node;
    }

    private ConfigTreeNode findRootNode(String rootNodeId) {
        // An empty id, or an id that no set's root matches, falls back to the default node.
        if (!rootNodeId.isEmpty()) {
            int count = root.getChildCount();
            for (int i = 0; i < count; i++) {
                NamedNode setNode = (NamedNode) root.getChildAt(i);
                // Only direct children of each set node are searched. Sets are tried in order, and
                // the first match wins.
                ConfigTreeNode found = findChildById(rootNodeId, setNode);
                if (found != null) {
                    return found;
                }
            }
        }
        return getDefaultNode();
    }

    private ConfigTreeNode findChildById(String rootNodeId, NamedNode fileSetNode) {
        for (int i = 0, count = fileSetNode.getChildCount(); i < count; i++) {
            ConfigTreeNode node = (ConfigTreeNode) fileSetNode.getChildAt(i);

            if (node instanceof ConfigHolder) {
                ConfigHolder holder = (ConfigHolder) node;
                FileSetRef config = holder.getConfig();
                if (config.getId().equals(rootNodeId)) {
                    return node;
                }
            }
        }
        return null;
    }

    private ConfigTreeNode getDefaultNode() {
        // Returns child 0 of the default set node. That is the installation directory node unless
        // an empty-path root was inserted ahead of it.
        return (ConfigTreeNode) this.root.getChildAt(0).getChildAt(0);
    }

    private void addDirectoryNode(DirEntry directoryEntry, ConfigTreeNode parent) {
        parent.add(new DirectoryNode2(directoryEntry));
        // Each add is followed by a notification naming the parent, so the view learns of the
        // inserted child.
        childNodeAppended(parent);
    }

    private void addEntryNode(FileEntry entry, ConfigTreeNode parent) {
        parent.add(new FileNode(entry));
        childNodeAppended(parent);
    }

     private void addItemNode(CompilerVariableEntry entry, ConfigTreeNode parent) {
        parent.add(new CompilerVariableNode(entry));
        childNodeAppended(parent);
    }
    
    private ConfigTreeNode getOrAddChildNode(ConfigTreeNode parent,
            String childName, boolean last, MountPoint mountPoint) {
        // An equivalent existing child is reused, and the cast assumes it is a folder node.
        // Segments that are not last keep the attributes they already had.
        FileAttributesNode dirNode = (FileAttributesNode) findOrAddChild(parent,
                new FileAttributesNode(childName));
        if (last) {
            applyFileAttributes(mountPoint, dirNode);
        }
        return dirNode;
    }

    private void applyFileAttributes(MountPoint mountPoint, FileAttributesNode dirNode) {
        dirNode.setPermissions(mountPoint.getPermissions());
        dirNode.setEnabled(mountPoint.isEnabled());
    }

    private ConfigTreeNode findOrAddChild(ConfigTreeNode parent, ConfigTreeNode child) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            ConfigTreeNode node = (ConfigTreeNode) parent.getChildAt(i);
            // Reuses an existing child so that mount points sharing a path prefix share folder
            // nodes. In that case the candidate node is discarded.
            if (node.isEquivalent(child)) {
                return node;
            }
        }
        parent.add(child);
        childNodeAppended(parent);
        return child;
    }

    private MountPoint toMountPoint(List<MountPoint> mountPoints, ConfigTreeNode node) {
        // Path index 1 is the set node and index 2 the root-level node, so the node must lie at
        // depth 2 or deeper.
        NamedNode parent = (NamedNode) node.getPath()[1];
        String setId;
        if (parent instanceof ConfigItemNode) {
            setId = ((ConfigItemNode) parent).getFileSet().getId();
        } else {
            setId = "";
        }
        String parentId;

        ConfigTreeNode rootLevelNode = (ConfigTreeNode) node.getPath()[2];
        if (rootLevelNode instanceof ConfigHolder) {
            ConfigHolder holder = (ConfigHolder) rootLevelNode;
            parentId = holder.getConfig().getId();
        } else {
            parentId = "";
        }
        String path;
        if (node instanceof FileAttributesNode) {
            FileAttributesNode dirNode = (FileAttributesNode) node;
            // For a folder node the path is its full path below the root. For example, folder ext
            // under lib gives a key such as (S, R, "lib/ext").
            path = dirNode.getFullPath();
        } else {
            path = "";
        }
        // A mount point already built in this pass with the same root id and path is returned. A
        // folder and the entries inside it therefore share one mount point. The set id is not
        // compared here.
        for (MountPoint mountPoint : mountPoints) {
            if (mountPoint.getParentId().equals(parentId) && mountPoint.getPath(false).equals(path)) {
                return mountPoint;
            }
        }
        NodeKey key = new NodeKey(setId, parentId, path);
        String id = nodeIds.get(key);
        // The id comes from nodeIds and may be null for a folder first seen in this pass. The id
        // the new mount point then carries is recorded under the key, so the next write reuses it.
        MountPoint mountPoint = new MountPoint(getConfig(), id);
        if (id == null) {
            nodeIds.put(key, mountPoint.getId());
        }
        mountPoint.setParentId(parentId);
        mountPoint.setPath(path);
        // Only folder nodes carry an enabled flag and permissions. Other nodes leave the mount
        // point's own values.
        if (node instanceof FileAttributesNode) {
            FileAttributesNode dirNode = (FileAttributesNode) node;
            mountPoint.setEnabled(dirNode.getEnabled());
            mountPoint.setPermissions(dirNode.getPermissions());
        }
        mountPoints.add(mountPoint);
        return mountPoint;
    }

    private void collectFileEntry(List<MountPoint> mountPoints, List<FileEntry> entries, ConfigNode node) {
        // The entry is mounted at its parent's mount point, which is created if this pass has not
        // built it yet.
        MountPoint mountPoint = toMountPoint(mountPoints, (ConfigTreeNode)node.getParent());
        FileEntry cfg = node.getConfig();
        // Writes the id into the entry's own config object, which is then added to the list
        // unchanged otherwise.
        cfg.setMountPoint(mountPoint.getId());
        entries.add(cfg);
    }

    /**
     * Lookup key for nodeIds. equals compares all three strings, and hashCode combines the same
     * three, so equal keys hash alike.
     */
    private static class NodeKey {
        private String setId;
        private String parentId;
        private String path;

        private NodeKey(String setId, String parentId, String path) {
            this.setId = setId;
            this.parentId = parentId;
            this.path = path;
        }

        @Override
        public boolean equals(Object obj) {
            NodeKey that = (NodeKey) obj;
            return this.path.equals(that.path) && this.parentId.equals(that.parentId) && this.setId.equals(that.setId);
        }

        @Override
        public int hashCode() {
            return 29*(29*parentId.hashCode() + path.hashCode()) + setId.hashCode();
        }
    }

}
