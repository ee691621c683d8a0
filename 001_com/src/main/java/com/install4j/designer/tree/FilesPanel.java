/*
 * A wizard dialog that adds a new entry to the distribution tree or edits an existing one.
 * setEntry starts a session, the type step picks an EntryType, and that type's pages and entry
 * replace the step list through rebuildSteps and populate. The pages write their input into the
 * one shared entry through canAdvance, and validateAndCommit runs all of them before the finished
 * page is shown. updateTree then places the result next to the tree selection, replacing the
 * selected node when an entry was edited, and records an undo edit for every node it inserts.
 */
package com.install4j.designer.tree;

import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.wizard.WizardDialog;
import com.welneria.internal.wizard.WizardStepListener;
import com.install4j.Dialogs;
import com.install4j.api.Util;
import com.install4j.config.files.CompilerVariableEntry;
import com.install4j.config.files.DirEntry;
import com.install4j.config.files.FileEntry;
import com.install4j.ui.MainFrame;
import com.install4j.distribution.nodes.CompilerVariableNode;
import com.install4j.distribution.nodes.ConfigNode;
import com.install4j.distribution.nodes.DirectoryNode2;
import com.install4j.distribution.nodes.FileAttributesNode;
import com.install4j.distribution.nodes.FileNode;
import com.install4j.distribution.nodes.NamedConfigNode;
import com.install4j.distribution.nodes.NamedNode;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.b.d.b.d.undo.AddNodeEdit;
import com.install4j.b.d.b.d.undo.ValueChangeEdit;
import com.install4j.editor.variables.VariableChooserButton;
import com.install4j.distribution.entry.editor.DistributionEntryTypeStep;
import com.install4j.distribution.entry.editor.FinishedPage;

import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class FilesPanel extends WizardDialog implements WizardStepListener, PropertyChangeListener {
    public static final String TYPE_KEY = "type";
    private final static String CONCEPT_ID = "install4j.concepts.files";

    /**
     * The type-selection step; the EntryType chosen there decides the pages and the entry class.
     */
    protected DistributionEntryTypeStep typeModel;
    /**
     * configured turns true once save has run; modified turns true on any property change of an
     * existing entry and, together with newEntry, decides whether updateTree touches the tree.
     */
    protected boolean configured = false;
    protected boolean modified = false;

    private FileEntry entry;
    private boolean newEntry;
    /**
     * Pages of the current type, or null while no type is applied; null marks the wizard
     * incomplete, so only the type step is listed.
     */
    private FileEntryHandler[] typeHandlers;
    /**
     * False until createTypeModel has run, so populate does not bind steps before typeModel
     * exists.
     */
    private boolean initialized = false;
    /**
     * Name of the step shown last; empty right after setEntry, which makes the next visit to the
     * type step jump to the first page.
     */
    private String lastType = "";
    private MainFrame config;
    private FileSetTreeEditor treeEditor;
    private List<File> files;
    /**
     * Name of an edited entry when editing began, null for a new entry; save puts it back, and the
     * undo edit receives it.
     */
    private String originalName;

    public FilesPanel(MainFrame config, FileSetTreeEditor treeEditor) {
        super(null, "");
        this.config = config;
        this.treeEditor = treeEditor;
        initialize();

        BalloonUtils.installBalloons(this);
    }

    public MainFrame getConfig() {
        return config;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        modified = true;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public FileEntry getEntry() {
        return entry;
    }

    public boolean isNewEntry() {
        return newEntry;
    }

    public JComponent createField(JTextField jTextField) {
        return VariableChooserButton.createButton(jTextField, getConfig());
    }

    public void refreshTypes() {
        EntryType entryType = typeModel.getEntryType();
        typeHandlers = entryType.createHandlers(this);
        // A new entry gets a fresh object on every call, so earlier page input is dropped; an
        // existing entry is kept unless the type now needs another class, e.g. switching DIRECTORY
        // to FILES replaces the DirEntry with a FileEntry.
        if (newEntry || entry == null || entry.getClass() != entryType.getEntryClass()) {
            entry = entryType.createEntry(getConfig().getProject2());
        }
        rebuildSteps();
    }

    public void reset() {
        entry = null;
        typeHandlers = null;
        setIncomplete(true);
        rebuildSteps();
        showFirstStep();
    }

    /**
     * Null begins a new entry, anything else edits that entry. Flags are cleared first, then the
     * type step is refreshed and shown, the pages are built, the steps are rebuilt from them, and
     * only then is the entry loaded into the pages.
     */
    public void setEntry(FileEntry entry) {
        this.entry = entry;
        this.newEntry = (entry == null);
        configured = false;
        modified = false;
        originalName = null;
        resetState();
        if (!newEntry) {
            assert entry != null;
            originalName = entry.getName();
        }
        typeModel.onRefresh();
        showStep(FilesPanel.TYPE_KEY);
        if (newEntry) {
            typeHandlers = null;
            setIncomplete(true);
            setWizardTitle("Add Files and Directories");
        } else {
            assert entry != null;
            // Only an existing entry is watched, so modified records edits made to it.
            entry.addPropertyChangeListener(this);
            refreshTypes();
            setWizardTitle("Modify Entry in the Distribution Tree");
        }
        rebuildSteps();
        applyHandlers();
        // Cleared last, so the next visit to the type step moves on to the first page.
        lastType = "";
    }

    /**
     * Preselects the type of a new entry on the type step. Call after {@code setEntry(null)},
     * which resets the type.
     */
    public void setNewEntryType(EntryType type) {
        typeModel.setEntryType(type);
    }

    /** Shows the dialog (modal) centred on the given window. */
    public void showDialog(Window parent) {
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /** Loads the edited entry into the pages again, after the tree was reloaded. */
    public void refresh() {
        applyHandlers();
    }

    public void applyHandlers() {
        // Incomplete is set whenever the pages are cleared or missing, which keeps this loop away
        // from a null array.
        if (!isIncomplete()) {
            for (FileEntryHandler typeHandler : typeHandlers) {
                typeHandler.onRefresh();
            }
        }
    }

    @Override
    public void stepChanged(String s) {
        if (s.equals(FilesPanel.TYPE_KEY)) {
            // With lastType empty, as after setEntry, an edited entry skips the type step and
            // opens its first page; a new entry has no pages yet and stays on the type step.
            if (lastType.isEmpty() && typeHandlers != null) {
                s = typeHandlers[0].getName();
                showStep(s);
                return;
            }
            typeModel.updateState();
        } else {
            // Reaching defineRest builds the pages for the chosen type, loads the entry into them
            // and moves on with advance; lastType keeps its earlier value.
            if (s.equals("defineRest")) {
                refreshTypes();
                applyHandlers();
                advance();
                return;
            }
            if (typeHandlers != null) {
                for (FileEntryHandler typeHandler : typeHandlers) {
                    if (typeHandler.getName().equals(s)) {
                        typeHandler.updateState();
                    }
                }
            }
        }
        lastType = s;
    }

    @Override
    public synchronized void save() {
        // An edited entry is not committed when dialogs are not interactive; save returns before
        // configured is set.
        if (modified && !Dialogs.isInteractive()) {
            return;
        }
        // On macOS an edited entry waits 300 ms before committing; an interrupt only ends the wait
        // early.
        if (modified && Util.isMacOS()) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
        }
        if (entry != null) {
            entry.removePropertyChangeListener(this);
            // The entry's name goes back to the one it had when setEntry ran.
            if (originalName != null) {
                entry.setName(originalName);
            }
        }
        configured = true;
        super.save();
    }

    /**
     * Runs the type step and then every page through canAdvance, which also writes each page's
     * input to the entry; the first failing check stops here, and the finished page is shown only
     * when all pass.
     */
    public void validateAndCommit() {
        if (!typeModel.canAdvance()) {
            return;
        }
        if (typeHandlers != null) {
            for (FileEntryHandler typeHandler : typeHandlers) {
                if (!typeHandler.canAdvance())
                    return;
            }
        }
        this.showStep(FinishedPage.pageName);
    }

    public void updateTree() {
        if (entry != null) {
            entry.removePropertyChangeListener(this);
        }
        // An existing entry that was not changed leaves the tree untouched.
        if (modified || newEntry) {
            JTree tree = this.treeEditor.getTree();
            FileTreeModel fileTreeModel = (FileTreeModel)tree.getModel();
            TreePath selectionPath = tree.getSelectionPath();
            int targetIndex = -1;
            ConfigTreeNode parentNode;
            ConfigTreeNode selectedNode;
            // Without a selection the entry is appended to the default node. A selected
            // FileAttributesNode or NamedConfigNode becomes the parent, and for a NamedNode its
            // first child does. Any other node gets a sibling at its own index, e.g. a selection
            // at index 2 puts the new node at 2 and moves the old one to 3.
            if (selectionPath == null) {
                parentNode = this.treeEditor.getDefaultNode();
                selectedNode = null;
            } else {
                selectedNode = (ConfigTreeNode)selectionPath.getLastPathComponent();
                if (selectedNode instanceof FileAttributesNode || selectedNode instanceof NamedConfigNode ) {
                    parentNode = selectedNode;
                } else {
                    if (selectedNode instanceof NamedNode) {
                        parentNode = (ConfigTreeNode)selectedNode.getChildAt(0);
                    } else {
                        parentNode = (ConfigTreeNode)selectedNode.getParent();
                        targetIndex = parentNode.getChildIndex(selectedNode);
                    }
                }
            }
            // Editing replaces the selected node: it is removed and the rebuilt node takes its
            // index, or is appended when the old node was the last child.
            if (!newEntry) {
                int nodeIndex = parentNode.getChildIndex(selectedNode);
                if (nodeIndex == parentNode.getChildCount() - 1) {
                    targetIndex = -1;
                }
                if (selectedNode != null) {
                    parentNode.remove(selectedNode);
                }
                fileTreeModel.nodesWereRemoved(parentNode, new int[]{nodeIndex}, new Object[]{selectedNode});
            }
            addEntries(parentNode, targetIndex);
            ConfigTreeNode targetNode;
            // Selects the node just placed: the last child after appending, otherwise the node at
            // the starting index, which for several files is the first one inserted, since
            // addFiles only advances its own copy of the index.
            if (targetIndex == -1) {
                targetNode = (ConfigTreeNode)parentNode.getChildAt(parentNode.getChildCount() - 1);
            } else {
                targetNode = (ConfigTreeNode)parentNode.getChildAt(targetIndex);
            }
            tree.setSelectionPath(new TreePath(targetNode.getPath()));
            this.treeEditor.modified();
        }
    }

    private void addEntries(ConfigTreeNode parentNode, int targetIndex) {
        // Only FILES checks for duplicates and can add several nodes; the other two kinds add one
        // node each.
        switch (typeModel.getEntryType()) {
            case DIRECTORY:
                // The entry is assumed to match the selected type: DIRECTORY needs a
                // DirEntry and VARIABLE a CompilerVariableEntry.
                DirectoryNode2 directoryNode = new DirectoryNode2((DirEntry)entry);
                insertNode(directoryNode, parentNode, targetIndex, false);
                break;
            case FILES:
                addFiles(parentNode, targetIndex);
                break;
            case VARIABLE:
                CompilerVariableNode compilerVariableNode = new CompilerVariableNode((CompilerVariableEntry)entry);
                insertNode(compilerVariableNode, parentNode, targetIndex, false);
                break;
        }
    }

    protected void initialize() {
        super.initialize();
        createTypeModel();
        initialized = true;
    }

    @Override
    protected void layoutPanel() {
        super.layoutPanel();
        setMinimumSize(new Dimension(600, 400));
    }

    @Override
    protected void populate() {
        setIncomplete(typeHandlers == null);
        addStepLabel(TYPE_KEY, "Select type");
        if (!isIncomplete()) {
            for (FileEntryHandler handler : typeHandlers) {
                addStepLabel(handler.getName(), handler.getTypeName());
                addStep(handler, handler.getName());
            }
        }
        // Binding waits for initialized, which is set after createTypeModel, because bindHandlers
        // adds typeModel as a step.
        if (initialized) {
            bindHandlers();
        }
    }

    @Override
    public String getId() {
        return CONCEPT_ID;
    }

    @Override
    protected boolean canShowStep(String key) {
        return super.canShowStep(key);
    }

    protected void createTypeModel() {
        typeModel = new DistributionEntryTypeStep(this);
        bindHandlers();
    }

    @Override
    protected boolean isSupported() {
        return true;
    }

    private void bindHandlers() {
        addStep(typeModel, TYPE_KEY);
        if (!isIncomplete()) {
            for (FileEntryHandler typeHandler : typeHandlers) {
                registerStep(typeHandler);
            }
        }
    }

    /**
     * Each path in files, which setFiles must have supplied, gets its own clone of the configured
     * entry, so all files share the page settings and differ only in their file; the returned
     * index places them one after another in list order.
     */
    private void addFiles(ConfigTreeNode parentNode, int targetIndex) {
        JTree tree = this.treeEditor.getTree();
        for (File file : files) {
            FileEntry clone = (FileEntry)entry.clone();
            clone.setFile(file.getPath());
            FileNode fileNode = new FileNode(clone);
            targetIndex = insertNode(fileNode, parentNode, targetIndex, true);
        }
        tree.expandPath(new TreePath(parentNode.getPath()));
    }

    /**
     * Returns the index for the next insertion: targetIndex plus one after inserting there (2
     * gives 3), -1 unchanged after appending, and the input unchanged when an equivalent node was
     * skipped.
     */
    private int insertNode(ConfigNode fileNode, ConfigTreeNode parentNode, int targetIndex, boolean testAlreadyPresent) {
        FileTreeModel fileTreeModel = (FileTreeModel)treeEditor.getTree().getModel();
        if (testAlreadyPresent && containsEquivalent(parentNode, fileNode)) {
            return targetIndex;
        }
        if (targetIndex >= 0) {
            parentNode.insert(fileNode, targetIndex);
            fileTreeModel.nodesWereInserted(parentNode, new int[]{targetIndex++});
        } else {
            parentNode.add(fileNode);
            fileTreeModel.nodesWereInserted(parentNode, new int[]{parentNode.getChildCount() - 1});
        }
        // A new entry records an add; an edited entry records a value change that also receives
        // originalName.
        if (newEntry) {
            config.getUndoManager().addEdit(new AddNodeEdit(fileNode, treeEditor, fileNode.getAddedMessage(), treeEditor.createViewActivator(), config));
        } else {
            config.getUndoManager().addEdit(new ValueChangeEdit(fileNode, treeEditor, fileNode.getConfig(), originalName, fileNode.getEditedMessage(), treeEditor.createViewActivator(), config));
        }
        return targetIndex;
    }

    /**
     * Equivalent means a child of exactly the same node class whose config's getFile(false) equals
     * that of the new node.
     */
    private boolean containsEquivalent(ConfigTreeNode parentNode, ConfigTreeNode node) {
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            ConfigTreeNode child = (ConfigTreeNode)parentNode.getChildAt(i);
            if (child.getClass() == node.getClass()) {
                if (child instanceof ConfigNode) {
                    if (((ConfigNode)child).getConfig().getFile(false).equals(((ConfigNode)node).getConfig().getFile(false))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void clearEntry() {
        this.entry = null;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }
}
