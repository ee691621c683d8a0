/*
 * Shows configuration entries as a tree of folders and content nodes, and lets the user add,
 * rename, edit, delete, cut, copy, paste and drag them, pushing undoable edits onto the frame's
 * undo support as it goes. The constructor builds the parts in a fixed order: first the actions
 * and transfer handler, then the tree, cell editor and popup menus that refer to them, then the
 * layout, listeners and key bindings. Each selection change passes through selectionChanged, which
 * turns actions on or off through overridable hooks. A name is checked for uniqueness among its
 * siblings, either by validate for in-place edits or through the renameParentNode and
 * renameEditNode fields while a name-and-id dialog is open. Subclasses supply the model, renderer,
 * content editing and undo texts.
 */
package com.install4j.definitiontree;

import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.ValidatedEditor;
import com.welneria.internal.gui.clipboard.CopyAction;
import com.welneria.internal.gui.clipboard.CutAction;
import com.welneria.internal.gui.clipboard.PasteAction;
import com.welneria.internal.gui.view.View2;
import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.welneria.internal.gui.quicksearch.QuickSearchAction;
import com.welneria.internal.gui.quicksearch.QuickSearchSupport;
import com.melmedor.config.ConfigEvent;
import com.melmedor.config.ConfigListener;
import com.melmedor.undo.ViewItemAction;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.ComponentConfig;
import com.install4j.config.GlobalSettings;
import com.install4j.config.IdChangeListener;
import com.install4j.dialog.NameAndIdDialog;
import com.install4j.b.d.b.d.actions.DeleteAction;
import com.install4j.b.d.b.d.actions.EditAction;
import com.install4j.b.d.b.d.actions.NewContentAction;
import com.install4j.b.d.b.d.actions.NewFolderAction;
import com.install4j.b.d.b.d.actions.RenameAction;
import com.install4j.b.d.b.d.undo.AddNodeEdit;
import com.install4j.b.d.b.d.undo.ConfigRenameEdit;
import com.install4j.b.d.b.d.undo.NodeRenameEdit;
import com.install4j.b.d.b.d.undo.NodesAddEdit;
import com.install4j.b.d.b.d.undo.NodesRemoveEdit;
import com.install4j.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DropMode;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DefinitionTreePanel extends JPanel implements ValidatedEditor.Validator, QuickSearchSupport,
        ConfigListener, NameAndIdDialog.UniquenessChecker, IdChangeListener, TreeSelectionListener {

    public static final String TREE_NAME = "definitionTree";

    private DefinitionTreeModel treeModel;
    private ExtendedTree tree;
    private DefinitionTreeCellRenderer renderer;
    private DefinitionTreeCellEditor editor;
    private BaseScrollPane scpFiles;
    private EditAction editAction;
    private DeleteAction deleteAction;
    private NewContentAction newContentAction;
    private NewFolderAction newFolderAction;
    private RenameAction renameAction;
    private QuickSearchAction quickSearchAction;
    private MainFrame frame;
    private JPopupMenu folderPopupMenu;
    private JPopupMenu contentPopupMenu;
    /**
     * Set only while a name-and-id dialog is open, in renameCurrentNode and newStandardNodeWithId,
     * and reset to null in finally blocks. The dialog's uniqueness callback, isNameUnique(String,
     * Object), reads them to learn which level to compare against and which node to exclude.
     */
    private DefaultMutableTreeNode renameEditNode;
    private DefaultMutableTreeNode renameParentNode;
    /**
     * Created first in setupActions, because setupControls, the popup menus, selectionChanged and
     * the clipboard getters all go through it.
     */
    private TreeTransferHandler transferHandler;

    /**
     * The order of these calls matters: the tree and menus need the actions, and
     * setupEventHandlers and setupAccelerators need the tree. Subclass overrides of these methods
     * and of the abstract factories run here, before the subclass's own constructor body.
     */
    public DefinitionTreePanel(MainFrame frame) {
        this.frame = frame;

        setupActions();
        setupControls();
        setupComponent();
        setupEventHandlers();
        setupAccelerators();
    }

    public abstract void newContent();

    protected abstract DefinitionTreeModel createTreeModel();

    protected abstract DefinitionTreeCellRenderer createRenderer();

    protected abstract void editContentNode(RefreshableConfigNode configNode);

    protected abstract void showFolderProperties(FolderNode folderNode);

    protected abstract boolean supportsEdit();

    protected abstract boolean supportsFolderEdit();

    protected abstract boolean isContentRenameable();

    /**
     * Called when the global show-ids setting changes. Firing nodeChanged on every node below the
     * root makes the renderer repaint with or without ids.
     */
    @Override
    public void idDisplaySettingChanged() {
        updateAllNodes();
    }

    public boolean isShowIds() {
        return GlobalSettings.getInstance().isShowIds();
    }

    protected abstract NewContentAction createNewContentAction();

    protected abstract String getIdsObjectName(boolean plural);

    protected abstract String getDataFlavorName();

    public MainFrame getFrame() {
        return frame;
    }

    public DefinitionTreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void startQuickSearchFromAction() {
        tree.startQuickSearchFromAction();
    }

    /**
     * Walks every node in the tree, not only the siblings, so an id must be unique across the
     * whole panel. The entry being edited is skipped by identity (!=) so that it never clashes
     * with its own current id.
     */
    @Override
    public boolean isIdUnique(String id, Object configData) {
        Enumeration children = treeModel.getRootNode().depthFirstEnumeration();
        while (children.hasMoreElements()) {
            Object obj = children.nextElement();
            if (obj instanceof ConfigDataProvider) {
                ComponentConfig componentData = ((ConfigDataProvider)obj).getConfigData();
                if (componentData != configData) {
                    if (componentData.getId().equals(id))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null both when nothing is selected and when more than one path is selected.
     */
    public ConfigTreeNode getSelectedNode() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths != null && paths.length == 1) {
            return (ConfigTreeNode)paths[0].getLastPathComponent();
        }
        return null;
    }

    /**
     * Ignores configData and uses the level and node stored in renameParentNode and
     * renameEditNode. It works only while one of the dialog-driven flows has set those fields.
     */
    @Override
    public boolean isNameUnique(String name, Object configData) {
        return isNameUnique(name, renameParentNode, renameEditNode);
    }

    /**
     * Editing is stopped before the model reloads, so the editor does not stay attached to a node
     * that is being replaced. The action states are then recomputed for whatever selection
     * remains.
     */
    public void read() {
        tree.stopEditing();
        treeModel.readConfig();

        selectionChanged(tree.getSelectionPaths());
    }

    /**
     * Fires nodeChanged for every node including the root, whereas updateAllNodes skips the root.
     */
    public void update() {
        Enumeration e = ((DefaultMutableTreeNode)treeModel.getRoot()).depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
            treeModel.nodeChanged(node);
        }
    }

    /**
     * Cell-editor callback for an in-place rename. Surrounding whitespace is trimmed and written
     * back into the editor, so "  Docs " becomes "Docs". A blank name, or one already used on the
     * same level, restores oldName, shows a warning and returns false. It must run during an edit,
     * because it reads tree.getEditingPath().
     */
    @Override
    public boolean validate(ValidatedEditor edit, String newValue, Object oldName) {
        if (!newValue.equals(newValue.trim())) {
            newValue = newValue.trim();
            edit.setValue(newValue);
        }

        if (newValue.trim().isEmpty()) {
            Dialogs.showInfoDialog(getFrame(), "The name cannot be empty.", null, JOptionPane.WARNING_MESSAGE);
            edit.setValue(oldName);
            return false;
        } else {
            // The node under edit and its parent define the level on which the name must be
            // unique.
            DefaultMutableTreeNode editingNode = (DefaultMutableTreeNode)tree.getEditingPath().getLastPathComponent();
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)editingNode.getParent();
            if (!isNameUnique(newValue, parent, editingNode)) {
                Dialogs.showInfoDialog(getFrame(), "An entry with that name already exists on that level.", null, JOptionPane.WARNING_MESSAGE);
                edit.setValue(oldName);
                return false;
            }

            // A name that is unchanged after trimming returns true without an undo edit and
            // without marking the project modified.
            if (!newValue.equals(oldName)) {
                ConfigTreeNode treeNode = (ConfigTreeNode)tree.getEditingPath().getLastPathComponent();
                String undoText = treeNode instanceof FolderNode ? getUndoRenameFolderText(treeNode) : getUndoRenameText(treeNode);
                ViewItemAction activator = createViewActivator();
                // The undo edit is recorded only when the panel sits inside a View2, but the
                // project is marked modified either way.
                if (activator != null)
                    frame.getUndoSupport().addEdit(new NodeRenameEdit(treeNode, (String)oldName, newValue, this, undoText, activator, frame));
                modified();
            }
            return true;
        }
    }

    /**
     * Compares with case-sensitive equals against folder names and against the configured names of
     * config-backed siblings. Children of any other node type are not compared, and current is
     * excluded by identity.
     */
    private boolean isNameUnique(String name, DefaultMutableTreeNode parent, DefaultMutableTreeNode current) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);
            if (node != current) {
                if (node instanceof FolderNode) {
                    if (((FolderNode)node).getName().equals(name))
                        return false;
                } else if (node instanceof ConfigDataProvider) {
                    if (((ConfigDataProvider)node).getConfigData().getConfiguredName(false).equals(name))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets every action to the same state. A later selectionChanged call overrides rename, edit,
     * delete, cut and copy again, so whichever call runs last decides.
     */
    public void enableActions(boolean action) {
        transferHandler.setActionsEnabled(action);

        editAction.setEnabled(action);
        deleteAction.setEnabled(action);
        newContentAction.setEnabled(action);
        newFolderAction.setEnabled(action);
        renameAction.setEnabled(action);
        quickSearchAction.setEnabled(action);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        selectionChanged(tree.getSelectionPaths());
    }

    /**
     * Rename and edit need exactly one selected path; short-circuiting keeps paths[0] from being
     * read when the array is null or empty. Delete needs every path to pass canBeDeleted. Cut and
     * copy also need every node to pass canBeCopied. For example, with two entries selected,
     * rename and edit are off and delete may stay on.
     */
    public void selectionChanged(TreePath[] paths) {
        boolean someSelected = paths != null && paths.length > 0;
        boolean singleSelected = paths != null && paths.length == 1;

        renameAction.setEnabled(someSelected && singleSelected && canBeRenamed(paths[0]));
        editAction.setEnabled(someSelected && singleSelected && canBeEdited(paths[0]));

        boolean deletable = someSelected && canBeDeleted(paths);
        deleteAction.setEnabled(deletable);
        boolean cutCopy = deletable && canBeCopied(paths);
        getCutAction().setEnabled(cutCopy);
        getCopyAction().setEnabled(cutCopy);

        transferHandler.refreshEnabled();
    }

    /**
     * Executes the specified function for each tree path and returns false if it returns false for any path.
     */
    protected boolean checkPaths(TreePath[] paths, PathChecker c) {
        // Stops at the first path that fails. An empty array yields true.
        for (TreePath path : paths)
            if (!c.check(path))
                return false;
        return true;
    }

    /**
     * Nothing can be renamed while the window holding the panel is not active. When it is active,
     * folders can always be renamed and content nodes only if the subclass allows it.
     */
    protected boolean canBeRenamed(TreePath treePath) {
        if (!getParentWindow().isActive()) return false;
        return isContentRenameable() || treePath.getLastPathComponent() instanceof FolderNode;
    }

    /**
     * Per-path hooks that allow everything by default. Subclasses narrow them to block deleting,
     * editing, dragging or dropping particular nodes.
     */
    protected boolean canBeDeleted(TreePath treePath) {
        return true;
    }

    protected boolean canBeEdited(TreePath treePath) {
        return supportsEdit();
    }

    protected boolean canBeDragged(TreePath treePath) {
        return true;
    }

    protected boolean canBeDropped(ConfigTreeNode source, ConfigTreeNode newParent, int newIndex) {
        return true;
    }

    public boolean isInDrag() {
        return transferHandler.canPaste();
    }

    public CopyAction getCopyAction() {
        return transferHandler.getClipboardCopyAction();
    }

    public CutAction getCutAction() {
        return transferHandler.getClipboardCutAction();
    }

    public PasteAction getPasteAction() {
        return transferHandler.getClipboardPasteAction();
    }

    public EditAction getEditAction() {
        return editAction;
    }

    public RenameAction getRenameAction() {
        return renameAction;
    }

    public DeleteAction getDeleteAction() {
        return deleteAction;
    }

    public NewContentAction getNewContentAction() {
        return newContentAction;
    }

    public NewFolderAction getNewFolderAction() {
        return newFolderAction;
    }

    public QuickSearchAction getQuickSearchAction() {
        return quickSearchAction;
    }

    /**
     * Only reload events rebuild the tree; all other config events are ignored here.
     */
    @Override
    public void configChanged(ConfigEvent configEvent) {
        if (!configEvent.isReload())
            return;
        read();
    }

    /**
     * Stopping the edit first commits any text still in the in-place editor, so the model does not
     * write stale names back to the configuration.
     */
    public void synchronizeConfig() {
        tree.stopEditing();
        treeModel.synchronizeConfig();
    }

    public void modified() {
        frame.setModified(true);
    }

    public ExtendedTree getTree() {
        return tree;
    }

    /**
     * Does nothing unless at least one selected path passes canBeDeleted, and asks for
     * confirmation first. The prompt says "entry" for one selected path and "entries" for several.
     */
    public void deleteSelectedNodes() {
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0)
            return;

        if (!canBeDeleted(paths))
            return;

        Answer res = Dialogs.showEnumDialog(this, "Confirm delete", "Really delete the selected " + (paths.length == 1 ? "entry" : "entries") + "?", Answer.YES, Answer.NO, JOptionPane.QUESTION_MESSAGE);
        if (res.isYes()) {
            // The parent and index of the first selected node are read before any removal, because
            // a removed node no longer has a parent. Only this position goes into the undo edit.
            ConfigTreeNode firstDeletedNode = (ConfigTreeNode)paths[0].getLastPathComponent();
            ConfigTreeNode parent = (ConfigTreeNode)firstDeletedNode.getParent();
            int index = parent.getIndex(firstDeletedNode);

            List<ConfigTreeNode> deletedNodes = new ArrayList<>();
            for (TreePath path : paths) {
                deletedNodes.add((ConfigTreeNode)path.getLastPathComponent());
            }

            // The node to select next is found while the deleted nodes are still attached, because
            // the sibling lookups need them in the tree.
            TreeNode selectAfterDelete = getPreviousSelectedNode(deletedNodes);

            for (ConfigTreeNode node : deletedNodes)
                treeModel.deleteNode(node);

            nodesRemoved(deletedNodes, parent, index);

            selectNode(selectAfterDelete);

            modified();
        }
    }

    /**
     * Builds the full path from the root, so the node must still be attached to the model.
     */
    public void selectNode(TreeNode treeNode) {
        tree.setSelectionPath(new TreePath(((ConfigTreeNode)treeNode).getPath()));
    }

    public TreeNode getPreviousSelectedNode(ConfigTreeNode removedNode) {
        return getPreviousSelectedNode(Collections.singletonList(removedNode));
    }

    /**
     * Prefers the next sibling of the last deleted node, then the previous sibling of the first,
     * then the first node's parent. For children A, B, C: deleting B picks C, deleting C picks B,
     * and deleting an only child picks its parent. The list must not be empty, because getFirst
     * and getLast throw on an empty list.
     */
    public TreeNode getPreviousSelectedNode(List<ConfigTreeNode> deletedNodes) {
        TreeNode treeNode = deletedNodes.getLast().getNextSibling();
        if (treeNode != null)
            return treeNode;
        treeNode = deletedNodes.getFirst().getPreviousSibling();
        if (treeNode != null)
            return treeNode;
        treeNode = deletedNodes.getFirst().getParent();
        if (treeNode != null)
            return treeNode;
        return null;
    }

    /**
     * Adapts the per-path hook to a whole selection through checkPaths.
     */
    private boolean canBeDeleted(TreePath[] paths) {
        return checkPaths(paths, this::canBeDeleted);
    }

    private boolean canBeCopied(TreePath[] paths) {
        return checkPaths(paths, (path) -> canBeCopied((ConfigTreeNode)path.getLastPathComponent()));
    }

    /**
     * Called after the nodes are already removed from the model. The edit carries the parent and
     * index captured earlier.
     */
    protected void nodesRemoved(List<ConfigTreeNode> removedNodes, ConfigTreeNode parent, int index) {
        frame.getUndoSupport().addEdit(createNodesRemovedEdit(removedNodes, parent, index));
    }

    @NotNull
    public NodesRemoveEdit createNodesRemovedEdit(List<ConfigTreeNode> removedNodes, ConfigTreeNode parent, int index) {
        return new NodesRemoveEdit(removedNodes, parent, index, this, getUndoRemovedText(removedNodes.size()), createViewActivator(), frame);
    }

    /**
     * Config-backed nodes are renamed through the name-and-id dialog, which can also change the
     * id. Any other node is edited in place in the tree.
     */
    public void renameCurrentNode() {
        TreePath treePath = tree.getSelectionPath();
        if (treePath == null)
            return;

        if (!canBeRenamed(treePath))
            return;

        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        if (treeNode instanceof ConfigDataProvider) {
            ComponentConfig config = ((ConfigDataProvider)treeNode).getConfigData();
            renameEditNode = treeNode;
            renameParentNode = (DefaultMutableTreeNode)treeNode.getParent();
            // The finally block clears the rename fields even if the dialog throws, so later
            // uniqueness checks do not see a stale level.
            try {
                String oldName = config.getConfiguredName(false);
                String oldId = config.getId();
                // Only a confirmed dialog updates the node's label, records the old and new name
                // and id for undo, and marks the project modified.
                if (renameConfigWithId(config, false)) {
                    String name = config.getConfiguredName(false);
                    String id = config.getId();

                    treeNode.setUserObject(name);
                    treeModel.nodeChanged(treeNode);

                    ConfigTreeNode node = (ConfigTreeNode)treeNode;
                    frame.getUndoSupport().addEdit(new ConfigRenameEdit(node, config, oldName, name, oldId, id, this, getUndoRenameText(node), createViewActivator(), frame));
                    modified();
                }
            } finally {
                renameEditNode = null;
                renameParentNode = null;
            }
        } else {
            renameStandardNode(treePath);
        }
    }

    /**
     * Folders open their properties when the subclass supports folder editing; nodeChanged then
     * repaints any change. Without folder editing, a folder is renamed only when the edit comes
     * from a button, so a double-click on it does nothing. Content nodes go to editContentNode
     * only if they are RefreshableConfigNode instances; other node types are ignored.
     */
    public void editCurrentNode(ActivationType type) {
        if (!supportsEdit())
            return;

        TreePath treePath = tree.getSelectionPath();
        if (treePath == null)
            return;

        if (!canBeEdited(treePath))
            return;

        if (treePath.getLastPathComponent() instanceof FolderNode) {
            if (supportsFolderEdit()) {
                FolderNode treeNode = (FolderNode)treePath.getLastPathComponent();
                showFolderProperties(treeNode);
                treeModel.nodeChanged(treeNode);
            } else {
                if (type == ActivationType.BUTTON)
                    renameCurrentNode();
            }
        } else if (treePath.getLastPathComponent() instanceof RefreshableConfigNode) {
            RefreshableConfigNode configNode = (RefreshableConfigNode)treePath.getLastPathComponent();
            editContentNode(configNode);
        }
    }

    /**
     * With no config data and rename set to true, the new folder goes straight into in-place
     * editing.
     */
    public void newFolder() {
        newStandardNode(null, null);
    }

    /**
     * renameParentNode is set to the level the node will land on, worked out the same way
     * newStandardNode will do it, so the dialog's uniqueness check compares against the right
     * siblings. The node is created only if the dialog is confirmed, and without a second in-place
     * rename.
     */
    protected void newStandardNodeWithId(ComponentConfig config, FolderNode parentNode) {
        if (parentNode == null) {
            this.renameParentNode = getInsertionParentNode(config, null);
        } else {
            this.renameParentNode = parentNode;
        }
        try {
            if (renameConfigWithId(config, true)) {
                newStandardNode(config, parentNode, false);
            }
        } finally {
            this.renameParentNode = null;
        }
    }

    /**
     * The add flag only inserts "new " into the prompt. The return value is the dialog's result,
     * which callers treat as confirmation.
     */
    private boolean renameConfigWithId(ComponentConfig config, boolean add) {
        return NameAndIdDialog.show(getParentWindow(), "Please enter a name for the " + (add ? "new " : "") + getIdsObjectName(false) + ":", config, this, false, getFrame(), isShowI18nInRename());
    }

    protected boolean isShowI18nInRename() {
        return false;
    }

    /**
     * Returns null when the panel is not inside a window.
     */
    protected Window getParentWindow() {
        return (Window)SwingUtilities.getAncestorOfClass(Window.class, this);
    }

    protected void newStandardNode(Object configData, FolderNode parentNode) {
        newStandardNode(configData, parentNode, true);
    }

    /**
     * Returns without change when no insertion folder can be found. The in-place rename is
     * deferred with invokeLater so that it starts after the selection and expansion have been
     * processed. The add edit and the modified flag are recorded at once, and any rename later
     * records its own edit through validate.
     */
    protected void newStandardNode(Object configData, FolderNode parentNode, boolean rename) {
        FolderNode folderNode = getInsertionParentNode(configData, parentNode);
        if (folderNode == null)
            return;
        TreePath treePath = treeModel.newStandardNode(folderNode, configData);
        prepareAddedNodePath(treePath);

        if (rename) {
            // rename the node
            SwingUtilities.invokeLater(() -> renameStandardNode(treePath));
        }
        nodeAdded((ConfigTreeNode)treePath.getLastPathComponent());
        modified();
    }

    /**
     * Make sure the added node is visible in the tree
     */
    public void prepareAddedNodePath(TreePath treePath) {
        prepareSelectedNodePath(treePath);
        // Only non-leaf nodes are expanded; leaves just become visible and selected.
        if (!((ConfigTreeNode)treePath.getLastPathComponent()).isLeaf())
            tree.expandPath(treePath);
    }

    public void prepareSelectedNodePath(TreePath treePath) {
        tree.makeVisible(treePath);
        tree.setSelectionPath(treePath);
    }

    public void prepareSelectedNode(ConfigTreeNode node) {
        prepareSelectedNodePath(new TreePath(node.getPath()));
    }

    protected void nodeAdded(ConfigTreeNode treeNode) {
        ViewItemAction activator = createViewActivator();
        if (activator != null) {
            frame.getUndoSupport().addEdit(new AddNodeEdit(treeNode, this, treeNode instanceof FolderNode ? getUndoAddedFolderText((FolderNode)treeNode) : getUndoAddedText(treeNode), activator, frame));
        }
    }

    /**
     * Returns null when the panel is not inside a View2. In that case nodeAdded and validate skip
     * their undo edits, while the remove and paste edits receive the null.
     */
    @Nullable
    public ViewItemAction createViewActivator() {
        View2 parentView = (View2)SwingUtilities.getAncestorOfClass(View2.class, this);
        if (parentView != null) {
            return ViewItemAction.forViewSelectorItem(parentView, frame);
        } else {
            return null;
        }
    }

    /**
     * A forced parent is used as given. Otherwise the path of the single selected node is scanned
     * from its last element toward the root for the nearest FolderNode, so a selected root/A/x
     * gives A. When the path holds no folder, null is passed on. With no selection at all, the
     * default node (the root) is used. Every result goes through
     * replaceParentNodeForNewStandardNode.
     */
    protected FolderNode getInsertionParentNode(Object configObject, FolderNode forceParent) {
        TreePath treePath = tree.getSelectionPath();
        if (forceParent == null) {
            if (treePath != null) {
                Object[] path = treePath.getPath();
                for (int i = path.length - 1; i >= 0; i--) {
                    if (path[i] instanceof FolderNode) {
                        forceParent = (FolderNode)path[i];
                        return replaceParentNodeForNewStandardNode(forceParent, configObject);
                    }
                }
                return replaceParentNodeForNewStandardNode(forceParent, configObject);
            } else {
                forceParent = getDefaultNode();
            }
        }
        return replaceParentNodeForNewStandardNode(forceParent, configObject);
    }

    /**
     * Hook that lets subclasses redirect new nodes to another folder, or return null to cancel the
     * insertion in newStandardNode. By default it returns the candidate unchanged.
     */
    protected FolderNode replaceParentNodeForNewStandardNode(FolderNode insertionParentCandidate, Object configObject) {
        return insertionParentCandidate;
    }

    protected void prepareEditorTextField(JTextField textField, Object configData) {
    }

    /**
     * Treats the model root as a folder; a root of any other type would fail this cast.
     */
    protected FolderNode getDefaultNode() {
        return (FolderNode)treeModel.getRoot();
    }

    /**
     * Starts the in-place editor and then selects all its text, so typing replaces the old name.
     * It relies on the cell editor installed in setupControls.
     */
    private void renameStandardNode(TreePath treePath) {
        tree.startEditingAtPath(treePath);
        JTextField textfield = ((DefinitionTreeCellEditor)tree.getCellEditor()).getTextField();
        textfield.setSelectionStart(0);
        textfield.setSelectionEnd(textfield.getText().length());
    }

    /**
     * The transfer handler is created before the other actions, and the new-content action comes
     * from the subclass factory.
     */
    protected void setupActions() {
        transferHandler = new TreeTransferHandler(this);
        editAction = new EditAction(this);
        deleteAction = new DeleteAction(this);
        newContentAction = createNewContentAction();
        newFolderAction = new NewFolderAction(this);
        renameAction = new RenameAction(this);
        quickSearchAction = new QuickSearchAction(this);
    }

    /**
     * With the root hidden and root handles shown, the root's children act as top-level rows. The
     * renderer and the editor each get their own createRenderer instance. Because of
     * setInvokesStopCellEditing, selection changes commit edits instead of dropping them, so
     * validate runs. The menus are built once here, so supportsEdit and isContentRenameable are
     * read only at construction.
     */
    protected void setupControls() {
        this.treeModel = createTreeModel();
        this.tree = new LeadSelectionTree(this.treeModel);
        this.tree.setName(TREE_NAME);
        this.tree.setTransferHandler(transferHandler);
        this.tree.setDragEnabled(true);
        this.tree.setDropMode(DropMode.INSERT);
        this.tree.setSelectionModel(new AnchorSelectionModel(tree));
        this.tree.setInvokesStopCellEditing(true);

        this.tree.setRootVisible(false);
        this.tree.setShowsRootHandles(true);

        this.tree.setRowHeight(BorderUtils.scale(18));

        this.renderer = createRenderer();
        this.editor = new DefinitionTreeCellEditor(this, createRenderer(), createTreeTextEditor());
        this.tree.setCellRenderer(renderer);
        this.tree.setCellEditor(editor);
        this.tree.setEditable(true);

        scpFiles = new BaseScrollPane(tree);

        folderPopupMenu = new AppPopupMenu();
        addNewContentActionsToContextMenu(folderPopupMenu);
        folderPopupMenu.add(newFolderAction);
        folderPopupMenu.addSeparator();
        if (supportsEdit())
            folderPopupMenu.add(editAction);
        folderPopupMenu.add(renameAction);
        folderPopupMenu.add(deleteAction);
        transferHandler.populateMenu(folderPopupMenu);

        contentPopupMenu = new AppPopupMenu();
        if (supportsEdit())
            contentPopupMenu.add(editAction);
        if (isContentRenameable())
            contentPopupMenu.add(renameAction);
        contentPopupMenu.add(deleteAction);
        transferHandler.populateMenu(contentPopupMenu);
    }

    /**
     * Swing calls updateUI from the JPanel constructor before editor is assigned, which is why the
     * null check is needed.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        if (editor != null)
            editor.refreshUI();
    }

    protected void addNewContentActionsToContextMenu(JPopupMenu menu) {
        menu.add(newContentAction);
    }

    protected DefinitionTreeCellEditor.TreeCellTextEditor createTreeTextEditor() {
        return new DefinitionTreeCellEditor.TreeCellTextEditor(this, true, isShowI18nInRename());
    }

    protected void setupComponent() {
        setLayout(new BorderLayout());
        add(scpFiles, BorderLayout.CENTER);
    }

    /**
     * The config listener is added only when a subclass opts in, while the id-display listener is
     * always registered with the global settings.
     */
    protected void setupEventHandlers() {
        if (isAddConfigListener())
            getFrame().addConfigListener(this);

        GlobalSettings.getInstance().addIdChangeListener(this);

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two events reports it.
                if (e.isPopupTrigger()) popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) popup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click passes MOUSE as the activation type, so folders without folder
                // editing are not renamed this way.
                if (e.getClickCount() == 2) {
                    if (! Install4JApplication.isEditingDisabled()) {
                        editCurrentNode(ActivationType.MOUSE);
                    }
                }
            }
        });

        tree.addTreeSelectionListener(this);
        // Sets the initial clipboard action states before any selection event has arrived.
        transferHandler.refreshEnabled();

    }

    protected boolean isAddConfigListener() {
        return false;
    }

    protected void setupAccelerators() {
        transferHandler.bindTo(tree);

        ActionBindings.register(0, tree, editAction);
        ActionBindings.register(0, tree, renameAction);
        ActionBindings.register(0, tree, deleteAction);
        ActionBindings.register(0, tree, newContentAction);
        ActionBindings.register(0, tree, newFolderAction);
        ActionBindings.register(0, tree, quickSearchAction);
    }

    /**
     * Opens a menu only when the click falls inside a node's row bounds. A node that is already
     * part of a multi-selection keeps the whole selection; otherwise it becomes the only selected
     * node.
     */
    private void popup(MouseEvent e) {
        Point point = e.getPoint();
        TreePath path = tree.getPathForLocation(point.x, point.y);
        if (path != null) {
            Rectangle bound = tree.getPathBounds(path);
            if (bound != null && bound.contains(point)) {
                if (!tree.isPathSelected(path))
                    tree.setSelectionPath(path);
                popup(point, path);
            }
        }
    }

    /**
     * The menu is chosen by the type of the clicked node alone, not by the rest of the selection.
     */
    protected void popup(Point point, TreePath selectionPath) {
        if (selectionPath.getLastPathComponent() instanceof FolderNode)
            folderPopupMenu.show(tree, point.x, point.y);
        else
            contentPopupMenu.show(tree, point.x, point.y);
    }

    /**
     * Recursively fires nodeChanged for every node below the root; the root itself is not
     * refreshed.
     */
    public void updateAllNodes() {
        updateNodes((DefaultMutableTreeNode)getTreeModel().getRoot());
    }

    private void updateNodes(DefaultMutableTreeNode parentNode) {
        if (parentNode.isLeaf())
            return;
        Enumeration children = parentNode.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
            getTreeModel().nodeChanged(childNode);
            updateNodes(childNode);
        }
    }

    /**
     * Any Throwable from refreshing the tree UI after the model is cleared is swallowed, so clear
     * does not fail on it.
     */
    public void clear() {
        treeModel.clear();
        try {
            tree.updateUI();
        } catch (Throwable ignored) {
            // errors while refreshing the UI are ignored
        }
    }

    /**
     * Maps a node, for example one held by an undo edit, onto the equivalent node in the current
     * tree after the model may have rebuilt its nodes. The first match in depth-first order wins,
     * and the input is returned unchanged when nothing matches.
     */
    public ConfigTreeNode refreshNode(ConfigTreeNode treeNode) {
        Enumeration children = getTreeModel().getRootNode().depthFirstEnumeration();
        while (children.hasMoreElements()) {
            ConfigTreeNode node = (ConfigTreeNode)children.nextElement();
            if (treeNode.isEquivalentForRefresh(node))
                return node;
        }
        return treeNode;
    }

    /**
     * Keeps the order and size of the list, with unmatched nodes passed through as they are.
     */
    public List<ConfigTreeNode> refreshNodes(List<ConfigTreeNode> nodes) {
        return nodes.stream().map(this::refreshNode).collect(Collectors.toList());
    }

    public boolean canBeCopied(ConfigTreeNode treeNode) {
        return true;
    }

    @NotNull
    public NodesAddEdit createNodesPastedEdit(List<ConfigTreeNode> pastedNodes, ConfigTreeNode parent, int index) {
        return new NodesAddEdit(pastedNodes, parent, index, this, getUndoPastedText(pastedNodes.size()), createViewActivator(), frame);
    }

    protected String getUndoAddedFolderText(FolderNode folderNode) {
        return "Added folder";
    }

    protected String getUndoAddedText(ConfigTreeNode addedNode) {
        return "Added node";
    }

    protected String getUndoRenameFolderText(ConfigTreeNode folderNode) {
        return "Renamed folder";
    }

    protected String getUndoRenameText(ConfigTreeNode treeNode) {
        return "Edited node";
    }

    /**
     * The count selects the wording: 3 gives "Removed 3 nodes", while 1 or 0 gives "Removed node".
     * The pasted and dragged texts below follow the same rule.
     */
    protected String getUndoRemovedText(int removeCount) {
        return removeCount > 1 ? "Removed " + removeCount + " nodes" : "Removed node";
    }

    protected String getUndoPastedText(int pasteCount) {
        return pasteCount > 1 ? "Pasted " + pasteCount + " nodes" : "Pasted node";
    }

    protected String getUndoDraggedText(int dragCount) {
        return dragCount > 1 ? "Dragged " + dragCount + " nodes" : "Dragged node";
    }

    /**
     * Through setInvokesStopCellEditing, this commits any pending in-place edit, which runs
     * validate.
     */
    public void stopEditing() {
        tree.stopEditing();
    }

    /**
     * Per-path test used by checkPaths; the canBeDeleted overload and lambdas are passed as
     * implementations.
     */
    public interface PathChecker {
        boolean check(TreePath path);
    }

}
