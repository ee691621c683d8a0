/*
 * Edits the tree of Windows start menu entries shown by the customizer: file links, URL links and
 * launcher nodes arranged in folders. New entries and edits of existing ones go through modal
 * dialogs that change a config object in place. When a dialog reports a confirmed change, the tree
 * records an undoable edit holding copies of the config from before and after. Launcher nodes
 * allow only their menu name to change, and deleting them excludes the launcher from menu
 * integration. A modified flag, set by modified() and cleared after read(), tracks changes since
 * the last load, and getHTML renders the tree for the project report.
 */
package com.install4j.runtime.beans.customizers.programgroup;

import com.install4j.Dialogs;
import com.install4j.b.d.b.d.actions.NewContentAction;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.definitiontree.ConfigTreeNode;
import com.install4j.definitiontree.DefinitionTreeCellRenderer;
import com.install4j.definitiontree.DefinitionTreeModel;
import com.install4j.definitiontree.DefinitionTreePanel;
import com.install4j.definitiontree.FolderNode;
import com.install4j.definitiontree.NamedNode;
import com.install4j.definitiontree.RefreshableConfigNode;
import com.install4j.dialog.DecoratedTextField;
import com.install4j.runtime.beans.screens.components.ProgramGroupEntryConfig;
import com.install4j.runtime.beans.screens.components.ProgramGroupFileConfig;
import com.install4j.runtime.beans.screens.components.ProgramGroupUrlConfig;
import com.install4j.runtime.beans.screens.components.ProgramGroupWithIconConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.undo.ConfigRegistryAdapter;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.InputDialog;
import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.util.ObjectCopier;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class ProgramGroupDefinitionTree extends DefinitionTreePanel {
    /**
     * Applied in setupComponent as the tree's default size within the customizer panel layout.
     */
    private static final Dimension PREFERRED_SIZE = new Dimension(200, 300);

    /**
     * Owning customizer; the frame of its view is the parent window handed to the base panel.
     */
    private ProgramGroupEntriesCustomizer customizer;

    /**
     * Null until setupActions runs; the accelerator and context menu hooks and the customizer's
     * toolbar read it afterwards.
     */
    private AddUrlEntryAction addUrlEntryAction;

    /**
     * Both dialogs are created on first use and reused afterwards, each call rebinding them to the
     * config being edited.
     */
    private ProgramGroupFileDialog fileDialog;
    private ProgramGroupUrlDialog urlDialog;

    /**
     * Set by modified(); cleared after read() and by resetModified().
     */
    private boolean modified;

    /**
     * Needs the customizer's view to be set already, since its frame is taken before the field is
     * assigned.
     */
    public ProgramGroupDefinitionTree(ProgramGroupEntriesCustomizer customizer) {
        super(customizer.getView().getFrame());
        this.customizer = customizer;
    }

    public ProgramGroupEntriesCustomizer getCustomizer() {
        return customizer;
    }

    public AddUrlEntryAction getAddUrlEntryAction() {
        return addUrlEntryAction;
    }

    @Override
    protected String getIdsObjectName(boolean selectedNodeOnly) {
        return null;
    }

    /**
     * Name that identifies this tree's transferred entries.
     */
    @Override
    protected String getDataFlavorName() {
        return "programGroupEntries";
    }

    /**
     * Starts a file link from a fresh config and inserts a node only if the dialog was confirmed
     * and reports a change, so opening and closing it without edits adds nothing. The dialog's
     * default folder is the node a new entry would be inserted under.
     */
    @Override
    public void newContent() {
        ProgramGroupFileConfig config = new ProgramGroupFileConfig();
        if (showFileDialog(config, getInsertionParentNode(null, null))) {
            newStandardNode(config, null, false);
        }
    }

    /**
     * The dialog works on the passed config itself, which is why editContentNode copies the config
     * before and after calling this. Returns true only when the dialog was not canceled and
     * reports a modification.
     */
    private boolean showFileDialog(ProgramGroupFileConfig config, FolderNode defaultFolder) {
        if (fileDialog == null) {
            fileDialog = new ProgramGroupFileDialog(this);
        }
        fileDialog.setConfig(config, defaultFolder);
        fileDialog.setVisible(true);
        return !fileDialog.isCanceled() && fileDialog.isModified();
    }

    /**
     * Same contract as showFileDialog, applied to URL configs.
     */
    private boolean showUrlDialog(ProgramGroupUrlConfig config, FolderNode defaultFolder) {
        if (urlDialog == null) {
            urlDialog = new ProgramGroupUrlDialog(this);
        }
        urlDialog.setConfig(config, defaultFolder);
        urlDialog.setVisible(true);
        return !urlDialog.isCanceled() && urlDialog.isModified();
    }

    @Override
    protected DefinitionTreeModel createTreeModel() {
        return new ProgramGroupTreeModel(this);
    }

    @Override
    protected DefinitionTreeCellRenderer createRenderer() {
        return new ProgramGroupTreeCellRenderer(this);
    }

    @Override
    protected boolean supportsEdit() {
        return true;
    }

    @Override
    protected boolean supportsFolderEdit() {
        return false;
    }

    /**
     * URL configs also sit in ProgramGroupFileNode, so the config type, not the node type, decides
     * which dialog opens. Launcher nodes take a different path that changes only their menu name.
     */
    @Override
    protected void editContentNode(RefreshableConfigNode contentNode) {
        if (contentNode instanceof ProgramGroupFileNode) {
            ProgramGroupEntryConfig config = ((ProgramGroupFileNode) contentNode).getConfig();
            if (config instanceof ProgramGroupUrlConfig) {
                // Copy taken before the dialog changes config; it becomes the state that undo
                // restores.
                ProgramGroupUrlConfig origConfig = new ProgramGroupUrlConfig();
                ObjectCopier.copy(config, origConfig);
                if (showUrlDialog((ProgramGroupUrlConfig) config, (FolderNode) contentNode.getParent())) {
                    // Second copy, used for redo. The node keeps config as its live object, so
                    // undo and redo copy values into it rather than replacing it.
                    ProgramGroupUrlConfig changedConfig = new ProgramGroupUrlConfig();
                    ObjectCopier.copy(config, changedConfig);
                    nodeChanged(contentNode, config, origConfig, changedConfig);
                }
            } else if (config instanceof ProgramGroupFileConfig) {
                ProgramGroupFileConfig origConfig = new ProgramGroupFileConfig();
                ObjectCopier.copy(config, origConfig);
                if (showFileDialog((ProgramGroupFileConfig)config, (FolderNode)contentNode.getParent())) {
                    ProgramGroupFileConfig changedConfig = new ProgramGroupFileConfig();
                    ObjectCopier.copy(config, changedConfig);
                    nodeChanged(contentNode, config, origConfig, changedConfig);
                }
            }
        } else if (contentNode instanceof ProgramGroupLauncherNode launcherNode) {
            String defaultName = launcherNode.getName();
            String newName = askForName(defaultName, contentNode);
            if (newName != null && !newName.trim().equals(defaultName)) {
                LauncherConfig launcherConfig = launcherNode.getConfig();
                launcherConfig.setMenuName(newName.trim());
                getTreeModel().nodeChanged(contentNode);
                // The undo entry keeps the old and new names as plain strings; undo writes the old
                // one back through setMenuName.
                getFrame().getUndoManager().addEdit(new ProgramGroupLauncherEdit(launcherConfig, defaultName, newName.trim(), "Edited start menu launcher name", createViewActivator(), this, getFrame()));
                modified();
            }
        }
    }

    /**
     * Shared tail of both edit branches: repaint the node, record an undo entry holding the live
     * config and both copies, then flag the change.
     */
    private void nodeChanged(RefreshableConfigNode contentNode, ProgramGroupEntryConfig config, ProgramGroupEntryConfig origConfig, ProgramGroupEntryConfig changedConfig) {
        getTreeModel().nodeChanged(contentNode);
        getFrame().getUndoManager().addEdit(new ProgramGroupEntryEdit(config, origConfig, changedConfig, "Edited start menu entry", createViewActivator(), this, getFrame()));
        modified();
    }

    /**
     * Requires the tree to sit inside an ElementEditorPanel, whose model is handed to the adapter
     * that undo uses to bring the edited item back into view.
     */
    @Override
    public ViewItemAction createViewActivator() {
        ElementEditorPanel parent = (ElementEditorPanel) SwingUtilities.getAncestorOfClass(ElementEditorPanel.class, this);
        return new ConfigRegistryAdapter(parent.getModel());
    }

    /**
     * Launcher nodes cannot be copied; every other node can.
     */
    @Override
    public boolean canBeCopied(ConfigTreeNode node) {
        return !(node instanceof ProgramGroupLauncherNode);
    }

    /**
     * The validator keeps the dialog open on an empty or duplicate name. The caller treats a null
     * result as cancel.
     */
    private String askForName(String defaultName, ConfigTreeNode item) {
        final InputDialog.InputValidator inputValidator = new InputDialog.InputValidator() {
            @Override
            public boolean isValidInputText(String input, InputDialog dialog) {
                // Validates the trimmed text, matching the trimmed value the caller stores.
                String inputText = input.trim();
                if (inputText.isEmpty()) {
                    Dialogs.showInfoDialog(dialog, "The name must not be empty", null, JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    if (checkNameExists(inputText, item, dialog)) {
                        return false;
                    }
                }
                return true;
            }

            // Scans only the siblings under the same parent and skips the node being renamed, so
            // keeping its own name is not a duplicate. The match is exact and case-sensitive.
            // Example: with siblings "Docs" and "App", renaming App to "Docs" is rejected, while
            // "docs" is accepted.
            private boolean checkNameExists(String inputText, ConfigTreeNode item, InputDialog dialog) {
                ConfigTreeNode parent = (ConfigTreeNode) item.getParent();
                boolean nameDefined = false;
                for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
                    ConfigTreeNode child = (ConfigTreeNode) parent.getChildAt(i);
                    if (child != item && child instanceof NamedNode && ((NamedNode) child).getName().equals(inputText)) {
                        nameDefined = true;
                        break;
                    }
                }
                if (nameDefined) {
                    Dialogs.showInfoDialog(dialog, "This name is already defined in the same folder", null, JOptionPane.WARNING_MESSAGE);
                    return true;
                }
                return false;
            }
        };
        DecoratedTextField tf = new DecoratedTextField(getFrame());
        tf.setMessage("Please enter a name for this launcher:");
        tf.setTitleText("Enter name");
        tf.setText(defaultName);
        tf.setValidator(inputValidator);
        return tf.showDialog();
    }

    /**
     * Left empty because supportsFolderEdit returns false.
     */
    @Override
    protected void showFolderProperties(FolderNode folder) {
    }

    /**
     * The URL action must exist before setupAccelerators and addNewContentActionsToContextMenu use
     * it.
     */
    @Override
    protected void setupActions() {
        super.setupActions();

        addUrlEntryAction = new AddUrlEntryAction(this);
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();

        setPreferredSize(PREFERRED_SIZE);
    }

    @Override
    protected void setupAccelerators() {
        super.setupAccelerators();
        // The URL shortcut works only while the tree itself has focus.
        ActionBindings.registerAccelerator(JComponent.WHEN_FOCUSED, getTree(), addUrlEntryAction);
    }

    @Override
    protected void addNewContentActionsToContextMenu(JPopupMenu menu) {
        super.addNewContentActionsToContextMenu(menu);
        // The URL entry follows the base class's new-content items in the context menu.
        menu.add(addUrlEntryAction);
    }

    /**
     * Generic renaming of content nodes is off; launcher names change through editContentNode
     * instead.
     */
    @Override
    protected boolean isContentRenameable() {
        return false;
    }

    /**
     * The base new-content action for this tree is the file link action; the customizer adds it to
     * its add menu through getNewContentAction.
     */
    @Override
    protected NewContentAction createNewContentAction() {
        return new AddFileEntryAction(this);
    }

    /**
     * Each removed launcher node has its launcher set to be excluded from the menu. The info
     * dialog appears at most once per removal, however many launchers were in it.
     */
    @Override
    protected void nodesRemoved(List<ConfigTreeNode> removedNodes, ConfigTreeNode removedFromParent, int removedFrom) {
        super.nodesRemoved(removedNodes, removedFromParent, removedFrom);
        boolean showWarning = false;
        for (ConfigTreeNode removedNode : removedNodes) {
            if (removedNode instanceof ProgramGroupLauncherNode) {
                ((ProgramGroupLauncherNode)removedNode).getConfig().setExcludeFromMenu(true);
                showWarning = true;
            }
        }
        if (showWarning) {
            Dialogs.showInfoDialog(this, "Launcher is now excluded", "The launcher is now excluded from menu integrations by default. This change can be reverted on the\n\n" +
                    "Executable Info->Menu Integration\n\nstep of the launcher wizard.", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Uses a separate renderer without a tree, which collects configs with extra properties while
     * the tree is written. Their numbered table is appended only if at least one was collected.
     */
    public String getHTML() {
        StringWriter out = new StringWriter();
        PrintWriter w = new PrintWriter(out);
        ProgramGroupTreeCellRenderer renderer = new ProgramGroupTreeCellRenderer(null);
        HtmlReport.writeTree(w, getTreeModel(), renderer, false);
        List<ProgramGroupEntryConfig> annotatedConfigs = renderer.getAnnotatedConfigs();
        if (!annotatedConfigs.isEmpty()) {
            addHTMLAnnotatedFileConfigs(w, annotatedConfigs);
        }
        return out.toString();
    }

    /**
     * Each collected config gets a header row numbered from 1 in list order, followed by a nested
     * table of its extra properties.
     */
    private void addHTMLAnnotatedFileConfigs(PrintWriter w, List<ProgramGroupEntryConfig> annotatedConfigs) {
        w.print("<p>&nbsp;</p>");
        w.print("<table class=\"simple\">");
        int count = 0;
        for (ProgramGroupEntryConfig annotatedConfig : annotatedConfigs) {
            ++count;
            w.print("<tr><th class=\"simple\"><b>Additional properties for <sup>(");
            w.print(count);
            w.print(")</sup>:</b></th></tr>");
            w.print("<tr><td class=\"simple\">");
            List<String[]> content = new ArrayList<>();
            // The type checks are independent, not exclusive, so a config that matches several
            // types adds rows from each. Text values are escaped before they are embedded in the
            // HTML.
            if (annotatedConfig instanceof ProgramGroupWithIconConfig) {
                ProgramGroupWithIconConfig progWithIconConfig = (ProgramGroupWithIconConfig) annotatedConfig;
                if (progWithIconConfig.getIconFile() != null) {
                    content.add(new String[]{"Icon file", StringEscaper.escape(progWithIconConfig.getIconFile().getPath())});
                }
            }
            // Arguments and run-as-administrator are listed only when arguments are non-empty; a
            // URL config always lists its URL and favicon flag.
            if (annotatedConfig instanceof ProgramGroupFileConfig) {
                ProgramGroupFileConfig fileConfig = (ProgramGroupFileConfig) annotatedConfig;
                if (!fileConfig.getArguments().isEmpty()) {
                    content.add(new String[]{"Arguments", StringEscaper.escape(fileConfig.getArguments())});
                    content.add(new String[]{"Run as administrator", HtmlReport.checkBoxHtml(fileConfig.isRunAsAdministrator())});
                }
            }
            if (annotatedConfig instanceof ProgramGroupUrlConfig) {
                ProgramGroupUrlConfig urlConfig = (ProgramGroupUrlConfig) annotatedConfig;
                content.add(new String[]{"URL", StringEscaper.escape(urlConfig.getUrl())});
                content.add(new String[]{"Use favicon", HtmlReport.checkBoxHtml(urlConfig.isFavicon())});
            }
            HtmlReport.writeTable(w, content, false);
            w.print("</td></tr>");
        }
        w.print("</table>");
    }

    /**
     * Counterpart of newContent for URL links, called by AddUrlEntryAction; insertion happens only
     * on a confirmed, changed dialog.
     */
    public void newUrlLink() {
        ProgramGroupUrlConfig urlConfig = new ProgramGroupUrlConfig();
        if (showUrlDialog(urlConfig, getInsertionParentNode(null, null))) {
            newStandardNode(urlConfig, null, false);
        }
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Sets the local flag, then lets the base class do its own change handling.
     */
    @Override
    public void modified() {
        modified = true;
        super.modified();
    }

    /**
     * The flag is cleared after the base read, so the freshly loaded state counts as unmodified.
     */
    @Override
    public void read() {
        super.read();
        resetModified();
    }

    public void resetModified() {
        modified = false;
    }

    @Override
    protected String getUndoAddedFolderText(FolderNode folder) {
        return "Added folder to start menu tree";
    }

    @Override
    protected String getUndoAddedText(ConfigTreeNode above) {
        return "Added entry to start menu tree";
    }

    @Override
    protected String getUndoRenameFolderText(ConfigTreeNode folder) {
        return "Edited folder name in start menu tree";
    }

    /**
     * One node gives the singular text; more include the count. Example: 3 gives "Removed 3
     * entries in start menu tree". The paste and drag texts below follow the same rule.
     */
    @Override
    protected String getUndoRemovedText(int numNodes) {
        return numNodes > 1 ? "Removed " + numNodes + " entries in start menu tree" : "Removed entry in start menu tree";
    }

    @Override
    protected String getUndoPastedText(int numNodes) {
        return numNodes > 1 ? "Pasted " + numNodes + " entries in start menu tree" : "Pasted entry in start menu tree";
    }

    @Override
    protected String getUndoDraggedText(int numNodes) {
        return numNodes > 1 ? "Dragged " + numNodes + " entries in start menu tree" : "Dragged entry in start menu tree";
    }

    /**
     * Undo entry for a file or URL link edit. It copies a stored copy into the live config held by
     * the node instead of swapping objects, so the node keeps its reference, then refreshes every
     * node.
     */
    private class ProgramGroupEntryEdit extends UndoableComponentEdit {
        private ProgramGroupEntryConfig config;
        private ProgramGroupEntryConfig originalConfig;
        private ProgramGroupEntryConfig changedConfig;

        public ProgramGroupEntryEdit(ProgramGroupEntryConfig config, ProgramGroupEntryConfig originalConfig, ProgramGroupEntryConfig changedConfig, String name, ViewItemAction itemToSelect, JComponent component, UndoConfigHandler undoConfigHandler) {
            super(name, itemToSelect, component, undoConfigHandler);
            this.config = config;
            this.originalConfig = originalConfig;
            this.changedConfig = changedConfig;
        }

        @Override
        protected void undoChange() {
            copyValues(originalConfig, config);
        }

        @Override
        protected void redoChange() {
            copyValues(changedConfig, config);
        }

        private void copyValues(ProgramGroupEntryConfig src, ProgramGroupEntryConfig target) {
            ObjectCopier.copy(src, target);
            ProgramGroupDefinitionTree.this.updateAllNodes();
        }
    }

    /**
     * Undo entry for a launcher rename; it writes the stored name back through setMenuName and
     * refreshes every node.
     */
    private class ProgramGroupLauncherEdit extends UndoableComponentEdit {
        private LauncherConfig launcherConfig;
        private final String oldMenuPath;
        private final String newMenuPath;

        public ProgramGroupLauncherEdit(LauncherConfig launcherConfig, String oldMenuPath, String newMenuPath, String name, ViewItemAction itemToSelect, JComponent component, UndoConfigHandler undoConfigHandler) {
            super(name, itemToSelect, component, undoConfigHandler);
            this.launcherConfig = launcherConfig;
            this.oldMenuPath = oldMenuPath;
            this.newMenuPath = newMenuPath;
        }

        @Override
        protected void undoChange() {
            applyMenuPath(oldMenuPath);
        }

        @Override
        protected void redoChange() {
            applyMenuPath(newMenuPath);
        }

        private void applyMenuPath(String menuPath) {
            launcherConfig.setMenuName(menuPath);
            ProgramGroupDefinitionTree.this.updateAllNodes();
        }
    }
}
