/*
 * Provides the editing panel for the distribution tree: it supplies the tree model and renderer,
 * decides which nodes may be renamed, edited, deleted, dragged or dropped where, opens dialogs for
 * content entries and folder attributes, and words the undo entries. The content dialog,
 * folder-properties dialog and both file choosers are created on first use and reused by every
 * later call, so each call re-seeds them before showing them. lastModifiedTime is stamped by both
 * read() and modified(). setupActions must run before enableActions, setupControls and
 * setupAccelerators, because those read folderAction and rootAction, which only setupActions
 * assigns.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.OptionDialogs;
import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.melmedor.ExeApp;
import com.install4j.config.files.FileEntry;
import com.install4j.config.files.FileSet;
import com.install4j.config.files.FileSetRef;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreeCellRenderer;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.definitiontree.DefinitionTreePanel;
import com.install4j.definitiontree.FolderNode;
import com.install4j.definitiontree.RefreshableConfigNode;
import com.install4j.b.d.b.d.actions.NewContentAction;
import com.install4j.distribution.nodes.ConfigItemNode;
import com.install4j.distribution.nodes.ConfigNode;
import com.install4j.distribution.nodes.DefaultFileSetNode;
import com.install4j.distribution.nodes.FileAttributesNode;
import com.install4j.distribution.nodes.InstallationDirectoryNode;
import com.install4j.distribution.nodes.NamedConfigNode;
import com.install4j.distribution.nodes.NamedNode;
import com.install4j.wizard.concepts.DistributionTreeStep;
import com.install4j.filechooser.DirectoryChooserAdapter;
import com.install4j.filechooser.FileChooserAdapter;
import com.install4j.filechooser.FileTreePanel;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

public class FileSetTreeEditor extends DefinitionTreePanel implements ShowIdsOption {
    private NewFileSetAction folderAction;
    private NewRootAction rootAction;
    private Action addFilesAction;
    private Action addDirectoryAction;
    private FolderPropertiesDialog folderPropertiesDialog;
    private FilesPanel contentDialog;
    private FileChooserAdapter fileChooser;
    private DirectoryChooserAdapter folderChooser;
    /**
     * Starts far below any real clock value until read() or modified() stores the current time;
     * getLastModifiedTime returns it.
     */
    public long lastModifiedTime = Long.MIN_VALUE + 1;
    private JPopupMenu popupMenu;
    private DistributionTreeStep project;

    /**
     * The superclass receives the project's frame; the project itself is kept only so getProject
     * can return it.
     */
    public FileSetTreeEditor(DistributionTreeStep project) {
        super(project.getFrame());
        this.project = project;
    }

    public DistributionTreeStep getProject() {
        return project;
    }

    @Override
    protected String getIdsObjectName(boolean plural) {
        return plural ? "file sets" : "file set";
    }

    @Override
    protected String getDataFlavorName() {
        return "files";
    }

    @Override
    protected boolean isAddConfigListener() {
        return true;
    }

    /**
     * Runs after the superclass has reloaded the tree, then refreshes the content dialog only if
     * it was already created, so an open dialog does not show entries that no longer match the
     * reloaded data.
     */
    @Override
    public void read() {
        super.read();
        lastModifiedTime = System.currentTimeMillis();
        if (contentDialog != null) {
            contentDialog.refresh();
        }
    }
    
    /**
     * Creates the chooser once and reconfigures it on every call, so the filter, hidden-file flag
     * and name pattern from an earlier call never carry over.
     */
    public FileChooserAdapter getFileChooser(boolean showHidden, String defaultName) {
        if (fileChooser == null) {
            fileChooser = new FileChooserAdapter(getFrame());
        }

        configureChooser(fileChooser.getFileTreePanel(), showHidden, defaultName);

        return fileChooser;
    }

    public DirectoryChooserAdapter getFolderChooser(boolean showHidden, String defaultFolder) {
        if (folderChooser == null) {
            folderChooser = new DirectoryChooserAdapter(getFrame());
        }

        configureChooser(folderChooser.getFileTreePanel(), showHidden, defaultFolder);

        return folderChooser;
    }

    /**
     * Clears any file filter and uses the given name as the chooser's name pattern.
     */
    private void configureChooser(FileTreePanel fileTreePanel, boolean showHidden, String defaultFolder) {
        fileTreePanel.setFileFilter((FileFilter) null);
        fileTreePanel.setShowHidden(showHidden);
        fileTreePanel.setNamePattern(defaultFolder);
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    @Override
    public void modified() {
        super.modified();
        lastModifiedTime = System.currentTimeMillis();
    }

    /**
     * A null entry makes the shared content dialog open for a new entry rather than the one it
     * last edited.
     */
    @Override
    public void newContent() {
        FilesPanel contentDialog = getContentDialog();
        contentDialog.setEntry((FileEntry) null);
        contentDialog.showDialog((Window) getFrame());
    }

    /**
     * folderAction and rootAction are assigned in setupActions, so this needs setupActions to have
     * run first.
     */
    @Override
    public void enableActions(boolean enable) {
        super.enableActions(enable);
        folderAction.setEnabled(enable);
        rootAction.setEnabled(enable);
    }

    @Override
    protected DefinitionTreeModel createTreeModel() {
        return new FileTreeModel(this);
    }

    @Override
    protected DefinitionTreeCellRenderer createRenderer() {
        return new FileSetTreeRenderer(this, this, getFrame());
    }

    /**
     * Treats every content node as a ConfigNode and loads its config into the shared dialog for
     * editing.
     */
    @Override
    protected void editContentNode(RefreshableConfigNode refreshableConfigNode) {
        FilesPanel contentDialog = getContentDialog();
        contentDialog.setEntry(((ConfigNode) refreshableConfigNode).getConfig());
        contentDialog.showDialog((Window) getFrame());
    }

    /**
     * Acts only on FileAttributesNode selections; any other folder is ignored. The reused dialog
     * is seeded with the node's current override flag and Unix mode. Changes are applied only if
     * the dialog was not canceled and at least one value differs. For example, if the flag stays
     * on but the mode changes from 644 to 755, both setters run, one undoable edit holding old and
     * new values is added, and modified() stamps the time. If nothing changed, no edit is
     * recorded.
     */
    @Override
    protected void showFolderProperties(FolderNode selectedFolder) {
        if (selectedFolder instanceof FileAttributesNode nodeAttrs) {
            MainFrame owner = getFrame();
            if (folderPropertiesDialog == null) {
                folderPropertiesDialog = new FolderPropertiesDialog(owner);
            }

            boolean oldEnabled = nodeAttrs.getEnabled();
            folderPropertiesDialog.setOverrideEnabled(oldEnabled);
            String oldUnixMode = nodeAttrs.getPermissions();
            folderPropertiesDialog.setUnixMode(oldUnixMode);
            folderPropertiesDialog.setVisible(true);

            if (!folderPropertiesDialog.isCanceled()) {
                boolean newEnabled = folderPropertiesDialog.isOverrideEnabled();
                String newUnixMode = folderPropertiesDialog.getUnixMode();
                if (newEnabled != oldEnabled || !newUnixMode.equals(oldUnixMode)) {
                    nodeAttrs.setEnabled(newEnabled);
                    nodeAttrs.setPermissions(newUnixMode);
                    FileNodeChangeEdit fileNodeChangeEdit = new FileNodeChangeEdit(nodeAttrs, oldEnabled, newEnabled, oldUnixMode, newUnixMode, this, "Edited folder properties", createViewActivator(), owner);
                    owner.getUndoManager().addEdit(fileNodeChangeEdit);
                    modified();
                }
            }
        }
    }

    @Override
    protected boolean supportsEdit() {
        return true;
    }

    @Override
    protected boolean supportsFolderEdit() {
        return true;
    }

    /**
     * Installation roots (FileSetRef) and parents that are not NamedNodes follow the superclass
     * rule. Any other new node aimed at a NamedNode goes into that node's first child, so the
     * NamedNode must have at least one child.
     */
    @Override
    protected FolderNode replaceParentNodeForNewStandardNode(FolderNode parentNode, Object newNodeObject) {
        if (newNodeObject instanceof FileSetRef || !(parentNode instanceof NamedNode)) {
            return super.replaceParentNodeForNewStandardNode(parentNode, newNodeObject);
        } else {
            return (FolderNode) parentNode.getChildAt(0);
        }
    }

    @Override
    protected FolderNode getDefaultNode() {
        // Needs both the root and its first child to have children; it returns the first child of
        // the root's first child.
        return (FolderNode) ((ConfigTreeNode) getTreeModel().getRoot()).getChildAt(0).getChildAt(0);
    }

    /**
     * Example: a path of three components such as [root, root entry, child] is renameable only
     * when its last node is a NamedConfigNode or ConfigItemNode; any node four or more levels deep
     * is renameable whenever the superclass allows it.
     */
    @Override
    protected boolean canBeRenamed(TreePath treePath) {
        Object lastPathComponent = treePath.getLastPathComponent();
        // entries below the file set and installation root levels
        return super.canBeRenamed(treePath) && (lastPathComponent instanceof NamedConfigNode ||
                lastPathComponent instanceof ConfigItemNode ||
                treePath.getPathCount() > 3);
    }

    @Override
    protected boolean canBeEdited(TreePath treePath) {
        Object lastPathComponent = treePath.getLastPathComponent();
        // Named nodes and installation-root nodes are excluded from content editing on top of the
        // superclass checks.
        return super.canBeEdited(treePath) && !(lastPathComponent instanceof NamedConfigNode) && !(lastPathComponent instanceof NamedNode);
    }

    @Override
    protected boolean canBeDeleted(TreePath treePath) {
        Object lastPathComponent = treePath.getLastPathComponent();
        // The installation directory node and the default file set node cannot be deleted.
        return super.canBeDeleted(treePath) && !(lastPathComponent instanceof InstallationDirectoryNode) && !(lastPathComponent instanceof DefaultFileSetNode);
    }

    @Override
    protected boolean canBeDragged(TreePath treePath) {
        Object lastPathComponent = treePath.getLastPathComponent();
        // The same two nodes that cannot be deleted also cannot be dragged.
        return super.canBeDragged(treePath) && !(lastPathComponent instanceof InstallationDirectoryNode) && !(lastPathComponent instanceof DefaultFileSetNode);
    }

    /**
     * Under an installation root, only NamedNodes are accepted, and never at index 0. Under a file
     * set, only a node with no parent is accepted, again never at index 0. Under content or
     * attribute folders, only attribute folders or installation roots are accepted. In these three
     * cases the superclass check is not consulted; every other target is left to the superclass.
     */
    @Override
    protected boolean canBeDropped(ConfigTreeNode targetParentNode, ConfigTreeNode node, int childIndex) {
        if (targetParentNode instanceof NamedConfigNode) {
            return node instanceof NamedNode && childIndex > 0;
        } else if (targetParentNode instanceof ConfigItemNode) {
            return node.getParent() == null && childIndex > 0;
        } else if (targetParentNode instanceof RefreshableConfigNode || targetParentNode instanceof FileAttributesNode) {
            return node instanceof FileAttributesNode || node instanceof NamedConfigNode;
        }

        return super.canBeDropped(targetParentNode, node, childIndex);
    }

    public Action getAddFilesAction() {
        return addFilesAction;
    }

    public Action getAddDirectoryAction() {
        return addDirectoryAction;
    }

    /**
     * Opens the content dialog for a new entry with the given type preselected.
     */
    private void addContent(EntryType type) {
        FilesPanel contentDialog = getContentDialog();
        // The entry is reset before the type is preselected, so the preselection applies to a new
        // entry.
        contentDialog.setEntry((FileEntry) null);
        contentDialog.setNewEntryType(type);
        contentDialog.showDialog((Window) getFrame());
    }

    public NewFileSetAction getFolderAction() {
        return folderAction;
    }

    public NewRootAction getRootAction() {
        return rootAction;
    }

    /**
     * Creates the two node-creation actions and two add actions. Each add action opens the content
     * dialog through addContent with its own EntryType preselected.
     */
    @Override
    protected void setupActions() {
        super.setupActions();
        folderAction = new NewFileSetAction(this);
        rootAction = new NewRootAction(this);
        addFilesAction = new AbstractAction("Add Files ...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                addContent(EntryType.FILES);
            }
        };
        addFilesAction.putValue(Action.SHORT_DESCRIPTION, "Add single files to the distribution tree");
        addDirectoryAction = new AbstractAction("Add Directory ...") {
            @Override
            public void actionPerformed(ActionEvent e) {
                addContent(EntryType.DIRECTORY);
            }
        };
        addDirectoryAction.putValue(Action.SHORT_DESCRIPTION, "Add the contents of a directory to the distribution tree");
    }

    /**
     * Builds the menu that popup() shows for NamedNode selections; getRootAction is only non-null
     * here because setupActions has already run.
     */
    @Override
    protected void setupControls() {
        super.setupControls();

        popupMenu = new AppPopupMenu();
        popupMenu.add(getNewContentAction());
        popupMenu.add(getNewFolderAction());
        popupMenu.addSeparator();
        popupMenu.add(getRootAction());
        popupMenu.addSeparator();
        popupMenu.add(getRenameAction());
        popupMenu.add(getDeleteAction());
    }

    /**
     * A single lazily created dialog shared by newContent, editContentNode and addContent, and
     * refreshed by read().
     */
    private FilesPanel getContentDialog() {
        if (contentDialog == null) {
            contentDialog = new FilesPanel(getFrame(), this);
        }
        return contentDialog;
    }

    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();

        ExtendedTree tree = getTree();
        // Binds the root and folder actions to the tree so their shortcuts work there.
        ActionBindings.registerAction(0, tree, rootAction);
        ActionBindings.registerAction(0, tree, folderAction);
    }

    /**
     * Selections ending at a NamedNode get this class's menu; all others get the superclass menu.
     */
    @Override
    protected void popup(Point location, TreePath selectedPath) {
        if (selectedPath.getLastPathComponent() instanceof NamedNode) {
            popupMenu.show(getTree(), location.x, location.y);
        } else {
            super.popup(location, selectedPath);
        }
    }

    @Override
    protected boolean isContentRenameable() {
        return false;
    }

    /**
     * Only an explicit YES answer creates the file set, with an ID, directly under the tree root;
     * any other answer leaves the tree unchanged.
     */
    public void confirmAddFileSet() {
        if (OptionDialogs.selectOption(getFrame(),
                "<html>File sets can be used for the following purposes:<br><br>" +
                        "<table border=0><tr><td valign=top>&bull;</td><td><b>Defining platform-specific files.</b><br>" +
                        "You can exclude file sets in the media file wizard.</td></tr><tr><td valign=top>&bull;</td><td>" +
                        "<b>Including alternative files in the installer.</b><br>You have to programmatically select in the installer " +
                        "which file set should be installed.</td></tr><tr><td valign=top>&bull;</td><td><b>Defining sets of optional files.</b><br>" +
                        "You can programmatically prevent file sets from being installed in the installer.</td></tr></table>" +
                        "<br>To define user-selectable installation components, please see the \"Installation components\" step.<br><br>" +
                        "Do you wish to proceed?", ExeApp.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, Answer.YES, Answer.NO, false) == Answer.YES) {
            newStandardNodeWithId(new FileSet(getFrame().getProject2()), (FolderNode) getTreeModel().getRoot());
        }
    }

    public void confirmAddRoot() {
        if (OptionDialogs.selectOption(getFrame(),
                "<html>If you add a new installation root, you have to do one of the following:<br><br>" +
                        "<table border=0><tr><td valign=top>&bull;</td><td>Enter an absolute path that you know that exists when the files " +
                        "are installed.</tr><tr><td valign=top>&bull;</td><td>" +
                        "Enter an installer variable (a variable with prefix \"installer:\" such as <b>${installer:rootDir}</b><br>" +
                        " that you resolve yourself in the installer, e.g. with a customizable location screen.</td><tr>" +
                        "<td valign=top>&bull;</td><td>Enter one of the predefined installer system variables, " +
                        "such as <b>${installer:sys.userHome}</b>.<br>These variables are available from the variable chooser.</td></table><br>" +
                        "If an installation root cannot be bound at runtime, the contained files will not be installed.<br><br>" +
                        "Do you wish to proceed?", ExeApp.APP_NAME, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, Answer.YES, Answer.NO, false) == Answer.YES) {
            // The new root goes under the NamedNode nearest to the selected node. The path is
            // scanned from the selected node back toward the root, so selecting [root, A, folder,
            // file] yields A. With no selection, the root's first child is used.
            TreePath selectionPath = getTree().getSelectionPath();
            NamedNode selectedNamedNode = null;
            if (selectionPath != null) {
                Object[] path = selectionPath.getPath();
                for (int i = path.length - 1; i >= 0; i--) {
                    if (path[i] instanceof NamedNode) {
                        selectedNamedNode = (NamedNode) path[i];
                        break;
                    }
                }
            } else {
                selectedNamedNode = (NamedNode) ((FolderNode) getTreeModel().getRoot()).getChildAt(0);
            }
            newStandardNode(new FileSetRef(getFrame().getProject2()), selectedNamedNode);
        }
    }

    /**
     * The flag is set explicitly in both branches, so a reused text field never keeps the value
     * from a previous node; only installation-root names offer installer runtime variables.
     */
    @Override
    protected void prepareEditorTextField(JTextField textField, Object boundNode) {
        if (boundNode instanceof NamedConfigNode) {
            textField.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);
        } else {
            textField.putClientProperty("showInstallerRuntimeVariables", Boolean.FALSE);
        }
    }

    @Override
    protected NewContentAction createNewContentAction() {
        // The generic new-content action is replaced by AddFilesAction for this tree.
        return new AddFilesAction(this);
    }

    @Override
    protected String getUndoAddedFolderText(FolderNode folderNode) {
        // The text is chosen by node type: installation roots are checked first, then file sets,
        // and everything else counts as a plain folder.
        if (folderNode instanceof NamedConfigNode) {
            return "Added installation root to distribution tree";
        } else if (folderNode instanceof ConfigItemNode) {
            return "Added file set to distribution tree";
        } else {
            return "Added folder to distribution tree";
        }
    }

    @Override
    protected String getUndoAddedText(ConfigTreeNode configTreeNode) {
        return "Added entry to distribution tree";
    }

    @Override
    protected String getUndoRenameFolderText(ConfigTreeNode folderNode) {
        if (folderNode instanceof NamedConfigNode) {
            return "Added installation root name in distribution tree";
        } else if (folderNode instanceof ConfigItemNode) {
            return "Edited file set name in distribution tree";
        } else {
            return "Edited folder name in distribution tree";
        }
    }

    @Override
    protected String getUndoRenameText(ConfigTreeNode configTreeNode) {
        return "Renamed entry in distribution tree";
    }

    @Override
    protected String getUndoRemovedText(int entryCount) {
        // The count appears only when it is above 1; for example, 3 gives "Removed 3 entries in
        // distribution tree", while 1 gives the singular text.
        return entryCount > 1 ? "Removed " + entryCount + " entries in distribution tree" : "Removed entry in distribution tree";
    }

    @Override
    protected String getUndoPastedText(int entryCount) {
        return entryCount > 1 ? "Pasted " + entryCount + " entries in distribution tree" : "Pasted entry in distribution tree";
    }

    @Override
    protected String getUndoDraggedText(int entryCount) {
        return entryCount > 1 ? "Dragged " + entryCount + " entries in distribution tree" : "Dragged entry in distribution tree";
    }

}
