/*
 * Shows a RegistryTreeModel in a filterable tree above a detail pane and returns the payload of
 * the chosen ValueNode. Subclasses supply the model, the header text and the copy suffix, and can
 * override hooks for detail formatting, filter matching and layout. setupControls has to run
 * before createCenterPanel and setupEventHandlers, because it creates the model, tree, filter
 * panel, split pane and detail component that those two use. selectOne and selectMany set the
 * selection mode, show the dialog and then read the tree selection unless the dialog was canceled.
 * Each selection change refreshes the OK button, the detail text and the tree's scroll position.
 */
package com.welneria.internal.gui.registry;

import com.welneria.internal.AppServices;
import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.welneria.internal.gui.quicksearch.TreeCellRenderer2;
import com.welneria.internal.gui.quicksearch.TreeFilterPanel;
import com.welneria.internal.gui.quicksearch.TreeFilterPanel.NodeFilter;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RegistryDialog<T> extends BaseDialog2 implements NodeFilter, TreeSelectionListener {

    /**
     * Names given to the tree and split pane components in setupControls.
     */
    public static final String TREE_NAME = "registryTree";
    public static final String SPLIT_PANE_NAME = "registrySplitPane";

    protected static final EmptyBorder EMPTY_BORDER = new EmptyBorder(0, 2, 0, 0);
    /**
     * A zero-size rectangle at the origin, passed to scrollRectToVisible to bring the detail text
     * back to its top-left corner.
     */
    private static final Rectangle EMPTY_RECT = new Rectangle(0, 0, 0, 0);
    private static final int FRAME_WIDTH = 500;
    private static final int FRAME_HEIGHT = 550;

    /**
     * All six fields are created in setupControls and stay null until it has run.
     */
    private ExtendedTree tree;
    private JTextComponent detailText;
    private JideSplitPane splitPane;
    private TreeFilterPanel filterPanel;
    private RegistryTreeModel model;
    private BaseScrollPane detailScroll;

    protected RegistryDialog(Window parent) {
        super(parent);
    }

    /**
     * Text added after the quoted node text when the selection is copied with Ctrl+Shift+C.
     */
    protected abstract String getItemSuffix();

    /**
     * Called once, from setupControls; the model it returns is handed to the filter panel together
     * with the tree.
     */
    protected abstract RegistryTreeModel createModel();

    @Override
    protected void initDialog() {
        super.initDialog();
    }

    protected RegistryTreeModel getModel() {
        return model;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        updateOkButton();
        onValueSelected(getSelectedItem());
        detailText.setText(formatDetail(getSelectedLabel()));
        detailText.setCaretPosition(0);
        detailText.scrollRectToVisible(EMPTY_RECT);
        TreePath path = e.getPath();
        if (path != null) SwingUtilities.invokeLater(() -> tree.scrollPathToVisible(path));
    }

    @Localizable
    private String getSelectedLabel() {
        // Nothing selected gives empty text, which clears the detail pane.
        RegistryNode node = getSelectedNode();
        if (node == null) return "";
        return node.getLabel();
    }

    protected void updateOkButton() {
        // OK is enabled only when the selected node is a ValueNode; a folder leaf or an empty
        // selection disables it.
        getOkButton().setEnabled(getSelectedItem() != null);
    }

    /**
     * Hook for the detail pane; by default the node's label is shown unchanged.
     */
    protected String formatDetail(String label) {
        return label;
    }

    /**
     * True selects a HintComponent instead of a MultiLineLabel for the detail pane; it is read
     * only once, in setupControls.
     */
    protected boolean useCompactDetail() {
        return false;
    }

    private static final int DETAIL_COLUMNS = 5;

    /**
     * Receives null when the selection is empty or is not a ValueNode.
     */
    protected void onValueSelected(ValueNode<T> item) {
        // NOP
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        // The model has to exist before the filter panel is built, since the panel receives it
        // along with the tree and this dialog as its node filter.
        model = createModel();
        tree = new ExtendedTree();
        tree.setName(TREE_NAME);
        filterPanel = new TreeFilterPanel(tree, model, this);

        // Ctrl+Shift+C copies the selected entry to the clipboard
        ActionBindings.bind(JComponent.WHEN_FOCUSED, tree, tree, e -> {
            // Example: a selected node whose text is x, with suffix s, puts "x" s on the
            // clipboard. The node's toString is used, not its detail label. Nothing is copied when
            // no row is selected.
            TreePath path = tree.getSelectionPath();
            if (path != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("\"")
                .append(path.getLastPathComponent())
                .append("\" ")
                .append(getItemSuffix());
                StringSelection selection = new StringSelection(sb.toString());
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
            }
        }, KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

        // Single selection is the default; selectMany switches to multiple selection before
        // showing the dialog.
        setSelectionMultiple(false);
        // The root is hidden, so its children appear as top-level rows with expand handles.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(createRenderer());

        splitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        splitPane.setName(SPLIT_PANE_NAME);
        if (useCompactDetail()) {
            detailText = new HintComponent().withColumns(DETAIL_COLUMNS).build();
        } else {
            detailText = new MultiLineLabel().withColumns(DETAIL_COLUMNS);
        }
        detailText.setBorder(EMPTY_BORDER);
        // The detail scroll pane is built even when isDetailShown is false; it is only added to
        // the layout in createCenterPanel.
        detailScroll = new BaseScrollPane(detailText);
        detailScroll.setBorder(BorderFactory.createEmptyBorder());
        detailScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        detailScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        BorderUtils.applyTo(detailScroll);
        // The filter starts hidden; subclasses can reveal it through setFilterVisible.
        filterPanel.setFilterVisible(false);
    }

    private void setSelectionMultiple(boolean multiple) {
        // Discontiguous mode lets several unrelated nodes be selected for selectMany.
        tree.getSelectionModel().setSelectionMode(multiple ?
            TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION :
            TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    protected boolean isAutoExpand() {
        return false;
    }

    @Override
    public boolean accepts(DefaultMutableTreeNode node) {
        // accepted only if it is a LeafNode whose text matches
        return node instanceof LeafNode && acceptsText(node.toString());
    }

    protected CellRenderer createRenderer() {
        return new CellRenderer();
    }

    protected ExtendedTree getTree() {
        return tree;
    }

    protected void setFilterVisible(boolean visible) {
        filterPanel.setFilterVisible(visible);
    }

    /**
     * Text test used by accepts. It returns false by default, so no node passes the filter until a
     * subclass supplies its own test.
     */
    protected boolean acceptsText(String text) {
        return false;
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // This dialog is the selection listener that drives valueChanged.
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double-clicking a value node selects it and confirms. Other nodes, empty space and
                // silent mode keep the tree's default double-click behaviour.
                if (e.getClickCount() != 2 || AppServices.getInstance().isSilentMode()) return;
                // The path under the click point, or null over empty space.
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path == null || !(path.getLastPathComponent() instanceof ValueNode)) return;
                // The clicked path is selected explicitly so that doOk reads this node.
                tree.setSelectionPath(path);
                doOk();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // The text field gets focus only when the filter row is part of the layout;
                // otherwise the tree gets focus.
                if (isFilterShown()) {
                    filterPanel.getTextField().requestFocus();
                } else {
                    tree.requestFocus();
                }
            }
        });
    }

    @Override
    protected void setupComponent() {
        super.setupComponent();
        // OK starts disabled and is enabled only once a ValueNode is selected.
        getOkButton().setEnabled(false);
    }

    protected JideSplitPane getSplitPane() {
        return splitPane;
    }

    @Override
    protected JComponent createCenterPanel() {
        // With wrap and a single growing column, each component added here gets its own row.
        JPanel ret = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
        JPanel treePanel = createTreePanel(true);
        // The tree panel is added with the "vary" constraint and the detail panel with "flexible";
        // without a detail pane the split pane holds only the tree.
        splitPane.add(treePanel, "vary");
        if (isDetailShown()) splitPane.add(createDetailPanel(), "flexible");
        ret.add(splitPane, "grow, push");
        // Hook for adding rows below the split pane.
        customizePanel(ret);
        return ret;
    }

    protected boolean isDetailShown() {
        return true;
    }

    protected void customizePanel(JPanel ret) {
        // NOP
    }

    protected JPanel createTreePanel(boolean search) {
        // Rows from top to bottom: the optional header, the scrolling tree, the optional disabled
        // search hint, then the filter label and field sharing one row through "split 2".
        JPanel treePanel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]"));
        JPanel headerPanel = createHeaderPanel();
        // A subclass can return null from createHeaderPanel to leave the header out.
        if (headerPanel != null) treePanel.add(headerPanel);
        treePanel.add(new BaseScrollPane(tree), "push, grow");
        if (search) treePanel.add(createSearchLabel());
        if (isFilterShown()) {
            treePanel.add(new JLabel(Messages2.getMessage("filter.label")), "split 2");
            treePanel.add(filterPanel, "growx, wrap");
        }
        return treePanel;
    }

    protected JPanel createHeaderPanel() {
        JPanel ret = new JPanel(new MigLayout("insets 0, fillx", "[]", "[nogrid]"));
        ret.add(new JLabel(getHeaderText()));
        return ret;
    }

    @Nls
    protected abstract String getHeaderText();

    protected boolean isFilterShown() {
        return true;
    }

    protected JLabel createSearchLabel() {
        JLabel lbl = new JLabel(Messages2.getMessage("tree.start.search.label"));
        // Disabled so that the hint is drawn greyed out.
        lbl.setEnabled(false);
        return lbl;
    }

    @Override
    public void setVisible(boolean b) {
        // Each time the dialog is shown the filter text is cleared, and tree focus is requested
        // after the pending events.
        if(b){
            filterPanel.setText("");
            EventQueue.invokeLater(() -> tree.requestFocus());
        }
        super.setVisible(b);
    }

    protected JPanel createDetailPanel() {
        JPanel ret = new JPanel(new BorderLayout(0, 0));
        setupDetailPanel(ret, detailScroll);
        return ret;
    }

    protected void setupDetailPanel(JPanel ret, JScrollPane detailScroll) {
        // Titled border around a 3-pixel margin on each side.
        ret.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(getDetailTitle()),
            BorderUtils.createMargin(3, 3, 3, 3)));
        ret.add(detailScroll, BorderLayout.CENTER);
    }

    @Nls
    protected String getDetailTitle() {
        return Messages2.getMessage("description.title");
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    /**
     * The selection is read as soon as setVisible(true) returns. The result is null on cancel,
     * when nothing is selected, or when the selection is a folder leaf.
     */
    public T selectOne() {
        setSelectionMultiple(false);
        setVisible(true);
        if (isCanceled()) return null;
        return getSelectedValue();
    }

    @NotNull
    public Collection<T> selectMany() {
        setSelectionMultiple(true);
        setVisible(true);
        if (isCanceled()) return Collections.emptyList();
        return collectSelectedValues();
    }

    @NotNull
    private Collection<T> collectSelectedValues() {
        return collectSelectedNodes().stream().map(ValueNode::getPayload).collect(Collectors.toList());
    }

    @NotNull
    private Collection<ValueNode<T>> collectSelectedNodes() {
        return getSelectedNodes().stream().
                filter(n -> n instanceof ValueNode).
                map(this::toValueNode).
                filter(Objects::nonNull).
                collect(Collectors.toList());
    }

    protected T getSelectedValue() {
        ValueNode<T> item = getSelectedItem();
        if (item != null) {
            return item.getPayload();
        }
        return null;
    }

    private ValueNode<T> getSelectedItem() {
        return toValueNode(getSelectedNode());
    }

    @Nullable
    private ValueNode<T> toValueNode(RegistryNode node) {
        // The cast to ValueNode<T> is unchecked, so a payload of another type fails only where it
        // is used as T.
        if(node instanceof ValueNode) {
            return (ValueNode<T>) node;
        }
        return null;
    }

    private RegistryNode getSelectedNode() {
        // getSelectionPath gives only the first selected path, so in multiple mode this is one
        // node among several. Every tree node is assumed to be a RegistryNode, and the cast fails
        // otherwise.
        TreePath selectionPath = tree.getSelectionPath();
        if(selectionPath != null) {
            return (RegistryNode) selectionPath.getLastPathComponent();
        }
        return null;
    }

    private Collection<RegistryNode> getSelectedNodes() {
        // JTree returns null here, not an empty array, when nothing is selected.
        TreePath[] selectionPaths = tree.getSelectionPaths();
        if(selectionPaths != null) {
            return Arrays.stream(selectionPaths).map(p -> (RegistryNode) p.getLastPathComponent()).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Tree cell renderer that uses folder icons for open and closed nodes.
     */
    public static

    class CellRenderer extends TreeCellRenderer2 {
        public CellRenderer() {
            setOpenIcon(Icons.OPEN_FOLDER);
            setClosedIcon(Icons.CLOSED_FOLDER);
        }
    }
}
