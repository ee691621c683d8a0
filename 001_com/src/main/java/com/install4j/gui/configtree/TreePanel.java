/*
 * Panel with a caption label, a scrolling tree over a model supplied by the subclass, and a go-to
 * button shown only when a selection handler is given. setData rebuilds the model and expands
 * every node. Selecting a path enables the go-to action; running the action collects the items
 * from the selected node down through first children and passes them to the handler. With a
 * handler, a popup trigger over a row selects that row and shows a menu holding the same action.
 */
package com.install4j.gui.configtree;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.gui.tree.ConfigTree;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreePanel<D> extends JPanel {
    private ShowIdsOption context;
    private SelectionConsumer handler;
    private TreeModelBase2<D> model;
    private ConfigTree tree;
    private BaseScrollPane scrollPane;
    private JPopupMenu popupMenu;
    private GoToAction gotoAction;
    private JButton gotoButton;
    private StyledLabel label;

    /**
     * createModel and getLabelText are called from this constructor, so subclass fields are not
     * yet initialised when they run. The handler may be null, which leaves out the button and the
     * popup menu.
     */
    public TreePanel(ShowIdsOption context, SelectionConsumer handler) {
        this.context = context;
        this.handler = handler;
        createComponents();
        layoutComponents();
        addListeners();
    }

    public void setLabelText(String text) {
        StyledLabelBuilder.setStyledText(label, text);
        revalidate();
    }

    public ConfigTree getTree() {
        return tree;
    }

    @NotNull
    protected abstract TreeModelBase2<D> createModel();

    private void createComponents() {
        label = new StyledLabel(getLabelText());
        model = createModel();
        tree = new ConfigTree(model, context);
        tree.setVisibleRowCount(getVisibleRowCount());
        scrollPane = new BaseScrollPane(tree);
        gotoAction = new GoToAction(this);
        gotoButton = new JButton(gotoAction);
        popupMenu = new JPopupMenu();
        popupMenu.add(gotoAction);
    }

    /**
     * Number of rows the tree asks to show before scrolling; subclasses may override it.
     */
    protected int getVisibleRowCount() {
        return 10;
    }

    public void notifySelection() {
        ArrayList<TreeItem> selectedItems = getSelectedItems();
        if (selectedItems != null) {
            handler.accept(selectedItems);
        }
    }

    /**
     * Returns null when nothing is selected. Otherwise it starts at the selected node, so for a
     * chain A, B, C with A selected the result is [C, B, A]. Every node met is cast to NodeSource.
     */
    @Nullable
    public ArrayList<TreeItem> getSelectedItems() {
        final TreePath selectionPath = tree.getSelectionPath();
        if (selectionPath == null) {
            return null;
        }
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
        ArrayList<TreeItem> items = new ArrayList<>();
        // follow the chain of first children down to the leaf, then return the items leaf first
        while (selectedNode != null) {
            items.add(((NodeSource)selectedNode).getItem());
            if (selectedNode.getChildCount() == 0) {
                selectedNode = null;
            } else {
                selectedNode = (DefaultMutableTreeNode) selectedNode.getChildAt(0);
            }
        }
        Collections.reverse(items);
        return items;
    }

    private void layoutComponents() {
        setLayout(new MigLayout("insets 0", "[grow]", "[][grow][]"));
        add(label);
        add(scrollPane, "newline, grow");
        // The button is added only when there is a handler to receive the selection.
        if (handler != null) {
            add(gotoButton, "newline, align right");
        }
    }

    @NotNull
    protected abstract String getLabelText();

    private void addListeners() {
        // Keeps the go-to action enabled exactly while a path is selected.
        tree.addTreeSelectionListener(e -> {
            gotoAction.setEnabled(tree.getSelectionPath() != null);
        });
        if (handler != null) {
            // All three mouse events are checked because the event that reports a popup trigger
            // differs between platforms.
            tree.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    handlePopup(e);
                }

                @Override
                public void mousePressed(MouseEvent e) {
                    handlePopup(e);
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    handlePopup(e);
                }
            });
        }
    }

    /**
     * The row under the cursor is selected first, so the menu's go-to action works on the clicked
     * row; a click outside any row shows no menu.
     */
    private void handlePopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            final TreePath pathForLocation = tree.getPathForLocation(e.getX(), e.getY());
            if (pathForLocation != null) {
                tree.setSelectionPath(pathForLocation);
                popupMenu.show(tree, e.getX(), e.getY());
            }
        }
    }

    /**
     * depthFirstEnumeration covers every node of the rebuilt model, so each path is expanded
     * before the view scrolls back to the top. A null list is passed on to rebuild as is.
     */
    public void setData(@Nullable List<D> data) {
        model.rebuild(data);
        Enumeration<?> e = model.getRootNode().depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            tree.expandPath(new TreePath(node.getPath()));
        }
        scrollToTop();
    }

    private void scrollToTop() {
        tree.scrollRectToVisible(BorderUtils.TOP_LEFT_RECTANGLE);
    }

    /**
     * Fires nodeChanged for every node so the tree repaints and re-measures each row.
     */
    public void refreshNodes() {
        Enumeration<?> e = model.getRootNode().depthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            model.nodeChanged(node);
        }
    }

    public void resetTree() {
        model.rebuild(null);
        try {
            tree.updateUI();
        } catch (Throwable t) {
        }
    }

    public boolean isEmpty() {
        return getNodeCount() == 0;
    }

    /**
     * Counts only the root's direct children, so isEmpty is true when the root has none.
     */
    public int getNodeCount() {
        return model.getRootNode().getChildCount();
    }

    public boolean hasSelection() {
        return tree.getSelectionPath() != null;
    }

    /**
     * Does nothing when the tree shows no rows; otherwise it scrolls to the top and selects row 0.
     */
    public void selectFirst() {
        if (tree.getRowCount() > 0) {
            scrollToTop();
            tree.setSelectionRow(0);
        }
    }
}
