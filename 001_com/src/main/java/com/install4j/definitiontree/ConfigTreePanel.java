/*
 * Tree panel for config nodes that hands each selection change to its DefinitionPanel handler,
 * which then shows an empty, multi-selection or single-node view. It also reports modifications to
 * the same handler. Editing from the base tree panel is switched off, while content renaming stays
 * on.
 */
package com.install4j.definitiontree;

import java.awt.Dimension;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public abstract class ConfigTreePanel extends DefinitionTreePanel {
    private final static Dimension PREFERRED_SIZE = new Dimension(200, 300);

    private DefinitionPanel handler;

    public ConfigTreePanel(DefinitionPanel handler) {
        super(handler.getProject());
        this.handler=handler;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        super.valueChanged(e);
        // The current editor is released before anything for the new selection is shown.
        handler.releaseEditor();
        final TreePath[] selections = getTree().getSelectionPaths();
        if (selections == null || selections.length == 0) {
            handler.showNoSelection();
        } else if (selections.length > 1) {
            handler.showMultiSelection();
        } else {
            // Exactly one path is selected here, and its last component is cast to ConfigTreeNode,
            // so every node in this tree must be one.
            handler.populateContent((ConfigTreeNode)selections[0].getLastPathComponent());
        }
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        setPreferredSize(PREFERRED_SIZE);
    }

    @Override
    protected boolean supportsEdit() {
        return false;
    }

    @Override
    protected boolean supportsFolderEdit() {
        return false;
    }

    @Override
    protected void editContentNode(RefreshableConfigNode configNode) {
    }

    @Override
    protected void showFolderProperties(FolderNode configNode) {
    }

    @Override
    protected boolean isContentRenameable() {
        return true;
    }

    @Override
    public void modified() {
        handler.markModified();
    }
}
