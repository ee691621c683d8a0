/*
 * Lets the user pick one RootedConfig from a filterable tree of a project's configuration.
 * setupControls creates the model, wraps it in a filter field and builds the tree on the filter's
 * display model. setupEventHandlers uses that tree, so it must run after setupControls.
 * selectConfig rebuilds the model for a project and restores any tree state saved for that
 * project's file, and hiding the dialog saves the state again, so expansion is remembered per
 * project file. Subclasses decide which configs are valid choices and whether the dialog may open.
 */
package com.install4j.gui.tree;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.TreeFilterField;
import com.welneria.internal.gui.TreeStateUtil;
import com.melmedor.config.RootedConfig;
import com.install4j.Install4JApplication;
import com.install4j.config.ProjectConfig;
import com.install4j.dialog.ShowIdsOption;
import com.jidesoft.tree.FilterableTreeModel;
import com.jidesoft.tree.QuickTreeFilterField;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class ConfigTreeDialog<M extends ConfigTreeModel<ProjectConfig>> extends BaseDialog2 implements ShowIdsOption {
    /**
     * Keyed by project config file, so a saved state is restored only when a project with the same
     * file is selected again; reset clears the map.
     */
    private Map<File, TreeStateUtil.TreeState> treeStateByFile = new HashMap<File, TreeStateUtil.TreeState>();
    private M model;
    private ConfigTree tree;
    private BaseScrollPane scrollPane;
    private TreeFilterField filterField;
    /**
     * Holds the project last passed to selectConfig. It is null before the first call and after
     * reset, and while it is null, hiding the dialog saves no state.
     */
    private ProjectConfig selectedConfig;

    protected ConfigTreeDialog(Window parent) {
        super(parent);
    }

    protected abstract M createModel();
    protected abstract boolean isValidSelection(RootedConfig config);
    // returning false keeps the dialog from being shown
    protected abstract boolean canShow();

    @Override
    public abstract boolean isShowIds();

    /**
     * Returns the tree's selected config once setVisible returns, or null if the dialog was
     * canceled.
     */
    public RootedConfig showDialog() {
        setVisible(true);
        if (!isCanceled()) {
            return getSelectedItem();
        }
        return null;
    }

    protected ConfigTree createTree() {
        // The tree is built on the filter's display model rather than on the raw model, so
        // filtering changes what it shows. This needs filterField, so it works only after
        // setupControls has created it.
        return new ConfigTree(getFilterableModel(), this);
    }

    protected FilterableTreeModel getFilterableModel() {
        return filterField.getDisplayTreeModel();
    }

    protected M getConfigModel() {
        return model;
    }

    protected ConfigTree getTree() {
        return tree;
    }

    protected JScrollPane getScrollPane() {
        return scrollPane;
    }

    protected QuickTreeFilterField getFilterField() {
        return filterField;
    }

    /**
     * A null project empties the tree. The OK button is refreshed last because the rebuild and the
     * restore both change the selection.
     */
    protected void selectConfig(ProjectConfig config) {
        this.selectedConfig = config;

        model.rebuild(config);

        // Any error thrown while refreshing the tree UI is swallowed, so the state restore and the
        // OK button update still run.
        try {
            tree.updateUI();
        } catch (Throwable ignored) {
        }

        if (config != null) {
            TreeStateUtil.TreeState treeState = treeStateByFile.get(config.getConfigFile());
            if (treeState != null) {
                treeState.restore(tree, new ConfigTree.ConfigTreePathResolver());
            }
        }

        updateOkButton();
    }

    /**
     * Forgets every saved tree state and empties the tree.
     */
    public void reset() {
        treeStateByFile.clear();
        selectConfig(null);
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        model = createModel();
        filterField = new TreeFilterField(model) {
            @Override
            public void applyFilter(String filter) {
                super.applyFilter(filter);
                // Filter text that is not blank expands every node so that matches are visible.
                // Clearing the filter collapses the top-level nodes, except the branch that holds
                // the selection.
                if (!filter.trim().isEmpty()) {
                    ConfigTreeDialog.this.expandAll();
                } else {
                    ConfigTreeDialog.this.collapseUnselected();
                }
            }
        };

        filterField.setHideEmptyParentNode(true);
        filterField.setKeepAllChildren(true);

        tree = createTree();
        // The filter field is attached only after the tree exists, because createTree itself reads
        // the filter's display model.
        filterField.setTree(tree);

        scrollPane = new BaseScrollPane(tree);
    }

    private void expandAll() {
        // Depth-first order visits children before their parents, and each path that is not yet
        // expanded is expanded.
        Enumeration enumeration = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
            TreePath treePath = new TreePath(node.getPath());
            if (!tree.isExpanded(treePath)) {
                tree.expandPath(treePath);
            }
        }
    }

    /**
     * Only direct children of the root are checked. A child whose subtree holds the selection
     * stays open, while a selected top-level node is itself collapsed. With no selection, every
     * top-level node collapses.
     */
    private void collapseUnselected() {
        TreePath selectedPath = tree.getSelectionPath();
        Enumeration enumeration = ((DefaultMutableTreeNode) tree.getModel().getRoot()).children();
        while (enumeration.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
            TreePath path = new TreePath(node.getPath());
            if (!isProperAncestor(path, selectedPath)) {
                tree.collapsePath(path);
            }
        }
    }

    private boolean isProperAncestor(TreePath path, TreePath selectedPath) {
        if (selectedPath == null) {
            return false;
        }
        if (path.equals(selectedPath)) {
            return false;
        }
        return path.isDescendant(selectedPath);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // A double click accepts the dialog only when the selected node passes
                // isValidSelection, and never while Install4JApplication.isTest() is true.
                if (event.getClickCount() == 2 && isValidSelection(tree.getSelectedConfig()) && !Install4JApplication.isTest()) {
                    doOk();
                }
            }
        });
        // Keeps the OK button enabled only while the current selection passes isValidSelection.
        tree.addTreeSelectionListener(e -> updateOkButton());
    }

    protected TreeStateUtil.TreeState getTreeState() {
        return tree.createTreeState();
    }

    protected RootedConfig getSelectedItem() {
        return tree.getSelectedConfig();
    }

    private void updateOkButton() {
        getOkButton().setEnabled(isValidSelection(tree.getSelectedConfig()));
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The filter text is reset each time the dialog is shown. If canShow refuses, the
            // method returns early and the superclass is never asked to show the dialog.
            filterField.setText("");
            if (!canShow()) {
                return;
            }
        } else if (selectedConfig != null) {
            // The tree state is saved only when selectConfig has been given a project before the
            // dialog is hidden.
            treeStateByFile.put(selectedConfig.getConfigFile(), getTreeState());
        }

        super.setVisible(visible);
    }
}
