/*
 * A dialog that shows the classes of a ClassProvider as a filterable package tree and returns the
 * chosen entry as a slash-separated path. It listens to its provider, but change events only mark
 * the tree as stale. The next setVisible(true), or the synchronize button, fills it under a
 * cancelable progress dialog: from an empty root when a rebuild is needed, or otherwise into the
 * current model. The tree shows a TreeFilterPanel display model, so each new source model must
 * reach the filter panel before the tree. OK is enabled only for classes, or for packages too when
 * selectPackages is set.
 */
package com.welneria.internal.classtree;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.Icon2;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ProgressDialog;
import com.welneria.internal.gui.TreeActions;
import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.welneria.internal.gui.quicksearch.TreeFilterPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class ClassSelectionDialog extends BaseDialog2 implements ChangeListener2 {
    private static final int FRAME_WIDTH = 450;
    private static final int FRAME_HEIGHT = 450;

    public static final Icon synchronizeIcon = Icons.SYNC.getIcon();

    private static final com.welneria.internal.gui.Icon2 packageIcon = Icons.load("package.svg");
    private static final com.welneria.internal.gui.Icon2 classIcon = Icons.load("class.svg");

    private ClassProvider classProvider;

    private JLabel promptLabel;
    private JTree tree;
    private ClassTreeRenderer renderer;
    private BaseScrollPane treeSearch;
    private JButton synchronizeButton;
    private TreeFilterPanel treeFilter;

    /**
     * rebuildTree asks the next sync to start from an empty model, and syncPending asks for a sync
     * at the next show. synchronize clears both flags.
     */
    private boolean rebuildTree;
    private boolean syncPending;
    /**
     * Set by doOk and cleared at each show, so a null value means the dialog was closed without
     * OK.
     */
    private String selectedPath;
    @Nls
    private String prompt;

    private boolean selectPackages;
    private String helpId;

    public ClassSelectionDialog(Window parent, @Nls String prompt, boolean selectPackages, String helpId) {
        super(parent);
        this.prompt = prompt;
        this.selectPackages = selectPackages;
        this.helpId = helpId;
        initDialog();
    }

    @Override
    protected String getHelpId() {
        return helpId;
    }

    @Override
    protected String getTitleText() {
        return selectPackages ? Messages2.getString("select.class.or.package.title") : Messages2.getString("select.class.title");
    }

    @Override
    protected JComponent createCenterPanel() {
        // Lays out two columns, the tree and then its toolbar, and rows for the prompt, the tree
        // with the disabled hint label, and the filter field.
        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap", "[grow]1[]", "[]rel[grow]rel[]"));
        panel.add(promptLabel, "spanx");
        panel.add(treeSearch, "grow");
        panel.add(TreeActions.createToolBar(tree), "aligny top");
        JLabel startSearchLabel = new JLabel(Messages2.getString("tree.start.search.label"));
        startSearchLabel.setEnabled(false);
        panel.add(startSearchLabel);
        panel.add(new JLabel(Messages2.getString("filter.label")), "newline, split 2");
        panel.add(treeFilter, "growx");
        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == synchronizeButton) {
            // The button always clears and refills the tree, while change events cause a rebuild
            // only when they require one.
            synchronize(true);
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void onChange(ChangeEvent2 event) {
        // Only sets flags; nothing is scanned until the dialog is shown or synchronize is clicked.
        // A later event that needs no rebuild does not cancel an earlier rebuild request.
        syncPending = true;
        if (event.requiresRebuild()) {
            rebuildTree = true;
        }
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // syncIfNeeded runs any pending scan before super.setVisible shows the dialog.
            selectedPath = null;
            syncIfNeeded();
            tree.requestFocusInWindow();
        }
        super.setVisible(b);
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public void setClassProvider(ClassProvider classProvider) {
        // Setting a provider equal to the current one changes nothing and keeps the tree. A null
        // provider detaches the old one, and the next scan leaves the tree empty.
        if (classProvider != null && classProvider.equals(this.classProvider)) {
            return;
        }
        if (this.classProvider != null) {
            this.classProvider.removeListener(this);
        }
        this.classProvider = classProvider;
        if (classProvider != null) {
            this.classProvider.addListener(this);
        }
        // Forces a full rebuild at the next show. refreshModel also blanks the tree to an empty
        // root right away.
        rebuildTree = true;
        syncPending = true;
        refreshModel();
    }

    public ClassProvider getClassProvider() {
        return classProvider;
    }

    public ClassTreeRenderer getRenderer() {
        return renderer;
    }

    public void refreshModel() {
        // tree is null until setupControls has run, and then there is nothing to reset.
        if (tree != null) {
            DefaultTreeModel model = new DefaultTreeModel(new ClassTreeNode());
            applyModel(model);
        }
    }

    private void applyModel(DefaultTreeModel model) {
        // The filter receives the source model first, then the tree switches to the filter's
        // display model, and finally the current filter text is applied to it.
        treeFilter.setTreeModel(model);
        tree.setModel(treeFilter.getDisplayTreeModel());
        treeFilter.applyFilter();
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        promptLabel = new JLabel(prompt);
        DefaultTreeModel model = new DefaultTreeModel(new ClassTreeNode());
        tree = new ExtendedTree(model);
        renderer = new ClassTreeRenderer();
        renderer.setPackageIcon(packageIcon);
        renderer.setClassIcon(classIcon);
        tree.setCellRenderer(renderer);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        treeSearch = new BaseScrollPane(tree);
        treeFilter = new TreeFilterPanel(tree, model, null);
        // Matching starts at the beginning of names, is case-sensitive, and allows wildcards.
        treeFilter.setFromStart(true);
        treeFilter.setCaseSensitive(true);
        treeFilter.setWildcardEnabled(true);
        synchronizeButton = new JButton(Messages2.getString("synchronize.action"), synchronizeIcon);
        // OK starts disabled, and updateOkButton re-evaluates it on every selection change.
        getOkButton().setEnabled(false);
    }

    @Override
    protected void addAdditionalButtons(JPanel panel) {
        super.addAdditionalButtons(panel);
        panel.add(synchronizeButton, "tag left, h " + ButtonSizes.BUTTON_HEIGHT + "!, sgy buttons");
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        tree.addTreeSelectionListener(e -> {
            updateOkButton();
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click counts only on the row that is already selected and allowed, so a
                // double click elsewhere does not confirm.
                if (e.getClickCount() == 2 && isAcceptableClick(e)) {
                    doOk();
                }
            }
        });
        synchronizeButton.addActionListener(this);
    }

    private void syncIfNeeded() {
        if (syncPending) {
            synchronize(rebuildTree);
        }
    }

    private boolean isAcceptableClick(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        TreePath current = tree.getSelectionPath();
        if (current != null && current.equals(path)) {
            ClassTreeNode node = (ClassTreeNode) current.getLastPathComponent();
            // A package node qualifies only when selectPackages is set.
            return selectPackages || !node.isPackage();
        }
        return false;
    }

    private void updateOkButton() {
        boolean enabled = false;
        TreePath path = tree.getSelectionPath();
        if (path != null) {
            ClassTreeNode node = (ClassTreeNode) path.getLastPathComponent();
            enabled = selectPackages || !node.isPackage();
        }
        getOkButton().setEnabled(enabled);
    }

    @Override
    protected void doOk() {
        StringBuilder path = new StringBuilder();
        TreePath treePath = tree.getSelectionPath();
        if (treePath != null) {
            // Starts at index 1 to skip the hidden root, so the path root, java, util, List gives
            // "java/util/List". With no selection, the result is "".
            for (int i = 1; i < treePath.getPathCount(); i++) {
                if (!path.isEmpty()) {
                    path.append('/');
                }
                path.append(treePath.getPathComponent(i).toString());
            }
        }
        selectedPath = path.toString();
        super.doOk();
    }

    private void synchronize(boolean clear) {
        final CancelFlag cancelFlag = new CancelFlag();
        // Without clear, the scan fills the tree's current model in place, which is cast to
        // DefaultTreeModel.
        final DefaultTreeModel model = clear ? new DefaultTreeModel(new ClassTreeNode()) : (DefaultTreeModel) tree.getModel();

        Runnable runnable = () -> {
            if (classProvider != null) {
                // With no provider, the model stays as it is.
                classProvider.populateModel(model, clear, cancelFlag);
            }
        };
        ProgressDialog dlg = new ProgressDialog(BaseFrame.getActiveFrame(), Messages2.getString("please.wait.title"), false,
                Messages2.getString("scanning.classpath.label"), null, true, null, runnable);
        dlg.setCancelHandler(() -> {
            cancelFlag.setCanceled(true);
        });
        dlg.setCancelable(true);
        // The steps below read the filled model once setVisible returns.
        dlg.setVisible(true);

        // Only a fresh model has to be installed, because an in-place fill already reaches the
        // tree.
        if (clear) {
            applyModel(model);
        }
        // Walks down a chain of only-children and expands the last node. For example, root, com,
        // acme with two children opens acme; a root with zero or two or more children is expanded
        // itself.
        expandSingleChain((DefaultMutableTreeNode) model.getRoot());
        // Both flags are cleared even after a cancel, so a canceled scan is not repeated at the
        // next show.
        rebuildTree = false;
        syncPending = false;
    }

    private void expandSingleChain(DefaultMutableTreeNode root) {
        DefaultMutableTreeNode current = root;
        while (current.getChildCount() == 1) {
            current = (DefaultMutableTreeNode) current.getChildAt(0);
        }
        tree.expandPath(new TreePath(current.getPath()));
    }
}
