/*
 * Files tab of a component: a checkbox tree over the project's distribution tree, plus a scope
 * choice between all files and selected files. One FileTreeModel is cached per component and
 * reused until the distribution tree's last-modified time is later than the cache timestamp.
 * updateView puts that model onto the single shared CheckBoxTree. Tree events go through
 * TreeChangeListener: each selection becomes an undo edit, and each modification writes the file
 * set back into the component's properties.
 */
package com.install4j.component.editor;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.PanelStyles;
import com.welneria.internal.gui.TreeUtils;
import com.welneria.internal.gui.tree.CheckBoxTree;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.undo.UndoableEnumRadioGroup;
import com.install4j.config.files.ComponentProperties;
import com.install4j.config.tree.Component2;
import com.install4j.dialog.TreeSelectionEdit;
import com.install4j.definitiontree.ConfigPanelBase;
import com.install4j.definitiontree.FolderNode;
import com.install4j.distribution.chooser.FileTreeModel;
import com.install4j.distribution.chooser.FileTreeNode;
import com.install4j.distribution.chooser.SelectionListener;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.install4j.componenteditor.ComponentTreePanel;
import com.install4j.componenteditor.ComponentsPage;
import com.install4j.designer.tree.FileSetTreeEditor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class FilesPanel extends ConfigPanelBase<Component2, ComponentTreePanel> {
    public final static String FILES_TREE_NAME = "filesTree";

    private UndoableEnumRadioGroup<FileScope> scopeCombo;
    private FileTreeModel treeModel;
    private CheckBoxTree tree;
    private BaseScrollPane scrollPane;
    /**
     * Weak keys let an entry go once its component is no longer referenced elsewhere.
     */
    private WeakHashMap<Component2, CachedTreeState> cache = new WeakHashMap<>();

    public FilesPanel(ComponentsPage parent) {
        super(parent);
    }

    @Override
    public void updateView() {
        final Component2 config = getConfig();
        updateTree(config);
        // The getter maps isAllFiles to ALL or SELECTED. The setter ignores its argument and
        // instead reads whether ALL is selected in the group.
        scopeCombo.bind(() -> config.getProperties().isAllFiles() ? FileScope.ALL : FileScope.SELECTED, (fileScope) -> {
            config.getProperties().setAllFiles(scopeCombo.isSelected(FileScope.ALL));
        });
    }

    private void updateTree(Component2 config) {
        ComponentProperties properties = config.getProperties();


        // The distribution tree supplies both the root to load from and the change time used to
        // judge the cache.
        FileSetTreeEditor fileSetTreeEditor = getProject().getModule(DistributionTreeStep.class).getTree();
        FolderNode root = (FolderNode) fileSetTreeEditor.getTreeModel().getRoot();
        long lastModifiedTime = fileSetTreeEditor.getLastModifiedTime();

        boolean newTree = false;
        CachedTreeState cachedTreeState = cache.get(config);
        // a cached tree is stale once the distribution tree has changed after it was built
        if (cachedTreeState != null && cachedTreeState.timestamp < lastModifiedTime) {
            // Example: an entry stamped 150 while the distribution tree reports 200 gives 150 <
            // 200, so it is dropped and rebuilt; an entry stamped 200 is kept.
            cachedTreeState = null;
        }
        // This must run before the model is swapped. It reads the expanded nodes of the tree still
        // showing the previous component and stores them in that component's model.
        collectSelectedPaths();
        // No usable cache, so a fresh model with its own listener is built, stamped with the
        // current change time and stored for this component.
        if (cachedTreeState == null) {
            newTree = true;
            FileTreeModel cachedTree = new FileTreeModel(getProject(), new TreeChangeListener(), true, true);
            cachedTreeState = new CachedTreeState(cachedTree, lastModifiedTime);
            cache.put(config, cachedTreeState);
        }
        treeModel = cachedTreeState.tree;
        tree.setModel(treeModel);
        // The model gets its tree only after setModel, the same order initState uses.
        treeModel.setTree(tree);
        if (newTree) {
            // A fresh model loads the component's file set from the distribution root, while a
            // cached model skips the reload and only finishes loading.
            treeModel.reload(properties, root, true, null, false);
        } else {
            treeModel.finishLoading((FileTreeNode) null);
        }

    }

    private void collectSelectedPaths() {
        List<FileTreeNode> expandedNodes = new ArrayList<>();
        Object rootNode = treeModel.getRoot();
        // If the current model has no root there is nothing to read, so an empty list of expanded
        // nodes is stored.
        Enumeration<TreePath> expandedPaths = rootNode == null ? null : tree.getExpandedDescendants(new TreePath(rootNode));
        while (expandedPaths != null && expandedPaths.hasMoreElements()) {
            Object node = expandedPaths.nextElement().getLastPathComponent();
            // Only FileTreeNode entries are kept; other node types on an expanded path are
            // ignored.
            if (node instanceof FileTreeNode) {
                expandedNodes.add((FileTreeNode) node);
            }
        }
        treeModel.setExpandedNodes(expandedNodes);
    }

    private void onTreeModified() {
        ComponentProperties properties = getConfig().getProperties();
        // Each modification copies the tree's current checked set into the component properties
        // before marking the panel modified.
        treeModel.applyFileSet(properties);
        modified();
    }

    @Override
    protected void initState() {
        super.initState();
        // The anonymous subclass gives SELECTED a longer description; ALL falls back to the
        // superclass text.
        scopeCombo = new UndoableEnumRadioGroup(FileScope.values(), this::createListener, getProject()) {
            protected String describeScope(FileScope scope) {
                if (scope == FileScope.SELECTED) {
                    return "Selected files in the distribution tree";
                } else {
                    return super.describeElement(scope);
                }
            }

            @Override
            protected String describeElement(Enum runAsScope) {
                return describeScope((FileScope) runAsScope);
            }
        };


        // Initial model, which is used only until the first updateView swaps in the cached model
        // for a component.
        treeModel = new FileTreeModel(getProject(), new TreeChangeListener(), true, true);
        tree = new CheckBoxTree(treeModel);
        tree.setName(FILES_TREE_NAME);
        treeModel.setTree(tree);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        scrollPane = new BaseScrollPane(tree);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();
        setLayout(new MigLayout("insets 0, wrap", "[grow]"));
        scopeCombo.addTo(this);
        add(scrollPane, "grow, pushy");
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        // Links the tree to the SELECTED radio button through PanelStyles.dependsOn.
        PanelStyles.dependsOn(tree, scopeCombo.getButton(FileScope.SELECTED));
    }

    /**
     * Pairs a model with the distribution tree change time it was built from.
     */
    private static class CachedTreeState {
        private FileTreeModel tree;
        private long timestamp;

        private CachedTreeState(FileTreeModel tree, long timestamp) {
            this.tree = tree;
            this.timestamp = timestamp;
        }
    }

    public enum FileScope {
        ALL("All files in the distribution tree"),
        SELECTED("Selected files:"),
        ;

        private final String label;

        FileScope(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private class TreeChangeListener implements ModificationListener, SelectionListener {
        @Override
        public void modified() {
            onTreeModified();
        }

        @Override
        public void nodeSelected(FileTreeNode node) {
            // Each file node toggle becomes one undo edit, named after its new check state.
            getProject().getUndoManager().addEdit(new TreeSelectionEdit(node, node.isSelected() ? "Selected file from distribution tree" : "Deselected file from distribution tree",
                    createListener(), tree, getProject()));
        }
    }
}
