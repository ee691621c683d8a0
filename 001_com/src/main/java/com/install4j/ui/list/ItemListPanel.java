/*
 * Shows config items in a horizontally wrapping single-selection list next to a vertical toolbar,
 * with new, edit, delete, duplicate and rename actions that pass the selected row to the model.
 * Items are reordered or copied by dragging: the drag carries the row index, drag events keep the
 * renderer's drop marker at the slot under the pointer, and the drop turns that slot into a target
 * index for model.moveItem. createContent builds the actions that setupScroll adds to the popup
 * menu, so it must run first; registerCallbacks then wires the listeners and key bindings. Rows
 * are refreshed when a config is replaced or the ID display setting changes.
 */
package com.install4j.ui.list;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.ItemList;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.welneria.internal.util.StringUtils;
import com.melmedor.config.ConfigEvent;
import com.melmedor.config.ConfigListener;
import com.install4j.config.GlobalSettings;
import com.install4j.config.IdChangeListener;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ReportableConfig;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.IconPage;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public abstract class ItemListPanel<E extends ReportableConfig> extends IconPage implements ConfigListener,
        IdChangeListener, DragGestureListener, DropTargetListener, ListSelectionListener {
    public static final String NEW_ITEM = "newItem";
    public static final String EDIT_ITEM = "editItem";
    public static final String DELETE_ITEM = "deleteItem";
    public static final String COPY_ITEM = "copyItem";
    public static final String RENAME_ITEM = "renameItem";

    private static final KeyStroke NEW_KEY_STROKE = GuiConstants.NEW_KEY_STROKE;
    private static final KeyStroke DELETE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
    private static final KeyStroke ENTER_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private static final KeyStroke COPY_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_D, GuiConstants.MENU_SHORTCUT_MASK);
    private static final KeyStroke RENAME_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_R, GuiConstants.MENU_SHORTCUT_MASK);

    private ItemList<E> list;
    private ItemListModel<E> model;

    private BaseScrollPane scrollPane;
    private JPopupMenu popupMenu;
    private ItemAction newAction;
    private ItemAction editAction;
    private ItemAction deleteAction;
    private ItemAction copyAction;

    private ItemAction renameAction;

    public ItemListPanel(MainFrame frame) {
        super(frame);
    }

    @Override
    public void configChanged(ConfigEvent event) {
        // Only replacement events matter; the indices of the old and new config are handed to
        // fireRangeChanged as the old and new range ends.
        if (event.isReplaced()) {
            int min = indexOf((ProjectConfig) event.getOldConfig());
            int max = indexOf((ProjectConfig) event.getNewConfig());
            model.fireRangeChanged(min, max);
        }
    }

    protected abstract int indexOf(ProjectConfig configEntity);

    public JList getList() {
        return list;
    }

    public ItemListModel<E> getModel() {
        return model;
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        // locationToIndex returns the nearest cell, or -1 only for an empty list, in which case no
        // drag starts; the null cursor leaves the cursor choice to the drag source.
        int index = list.locationToIndex(event.getDragOrigin());
        if (index > -1) {
            event.startDrag(null, new ItemIndexTransferable(index));
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
        // The proposed drop action is accepted only if the drag offers INDEX_FLAVOR; the marker is
        // updated either way.
        if (acceptsFlavors(event.getCurrentDataFlavorsAsList())) {
            event.acceptDrag(event.getDropAction());
        } else {
            event.rejectDrag();
        }
        updateDropIndicator(event);
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
        // Only rejects, so a drag accepted on entry stays accepted.
        if (!acceptsFlavors(event.getCurrentDataFlavorsAsList())) {
            event.rejectDrag();
        }
        updateDropIndicator(event);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // Leaving the list clears the drop marker.
        updateDropIndicator(null);
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        boolean success = false;
        // Only drags from this same application that carry the index flavor are taken; all others
        // are rejected.
        if (acceptsFlavors(event.getCurrentDataFlavorsAsList()) && event.isLocalTransfer()) {
            event.acceptDrop(event.getDropAction());

            // Stays -1 if the transfer data cannot be read.
            int fromIndex = -1;
            try {
                fromIndex = (Integer) event.getTransferable().getTransferData(ItemIndexTransferable.INDEX_FLAVOR);
            } catch (UnsupportedFlavorException | IOException e) {
                // ignore
            }
            int toIndex = getDropIndex(event.getLocation());
            boolean copy = event.getDropAction() == DnDConstants.ACTION_COPY;
            // The drop index is a slot between cells, so a forward move subtracts one: dragging
            // row 1 to slot 4 gives target 3, and moveItem then places the item just before the
            // old row 4.
            if (!copy && toIndex > fromIndex) {
                toIndex--;
            }
            success = model.moveItem(fromIndex, toIndex, copy);
            // Only an accepted drop is completed here; rejectDrop already completes a rejected one.
            event.dropComplete(success);
        } else {
            event.rejectDrop();
        }
        // The marker is cleared whether or not the drop succeeded.
        updateDropIndicator(null);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The new action stays enabled; the four actions that work on the selected row are enabled
        // only while a row is selected.
        boolean b = list.getSelectedIndex() > -1;
        editAction.setEnabled(b);
        deleteAction.setEnabled(b);
        copyAction.setEnabled(b);
        renameAction.setEnabled(b);
    }

    @Override
    protected void onEnabledChanged(boolean flag) {
        super.onEnabledChanged(flag);
        // The list is repainted so its cells pick up the new enabled state.
        list.repaint();
    }

    public void selectIndex(int index) {
        list.setSelectedIndex(index);
    }

    protected abstract String getItemTypeName();

    protected abstract ItemListModel<E> createModel();

    protected abstract ItemCellRenderer createCellRenderer();

    @Override
    protected void createContent() {
        super.createContent();
        // Each action reads the selected index when it fires; every action but the new one starts
        // disabled until valueChanged sees a selection.
        newAction = new ItemAction(Icons.NEW, "New " + StringUtils.capitalize(getItemTypeName()),
                "Create a new " + getItemTypeName(), NEW_KEY_STROKE, NEW_ITEM) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.addNewItem();
            }
        };
        editAction = new ItemAction(Icons.EDIT, "Edit " + StringUtils.capitalize(getItemTypeName()), "Edit the currently " +
                "selected " + getItemTypeName(), ENTER_KEY_STROKE, EDIT_ITEM) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.editItem(list.getSelectedIndex());
            }
        };
        editAction.setEnabled(false);
        deleteAction = new ItemAction(Icons.DELETE, "Delete " + StringUtils.capitalize(getItemTypeName()),
                "Delete the currently selected " + getItemTypeName(), DELETE_KEY_STROKE, DELETE_ITEM) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.confirmDelete(list.getSelectedIndex());
            }
        };
        deleteAction.setEnabled(false);
        copyAction = new ItemAction(Icons.COPY, "Duplicate " + StringUtils.capitalize(getItemTypeName()),
                "Create a copy of the currently selected " + getItemTypeName(), COPY_KEY_STROKE, COPY_ITEM) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.duplicateItem(list.getSelectedIndex());
            }
        };
        copyAction.setEnabled(false);

        renameAction = new ItemAction(Icons.RENAME, "Rename " + StringUtils.capitalize(getItemTypeName()),
                "Rename the currently selected " + getItemTypeName(), RENAME_KEY_STROKE, RENAME_ITEM) {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.renameItem(list.getSelectedIndex());
            }
        };
        renameAction.setEnabled(false);
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        list = new ItemList<>();
        // With horizontal wrap and a visible row count of -1, cells flow left to right and wrap at
        // the width of the viewport.
        list.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        model = createModel();
        list.setModel(model);
        list.setCellRenderer(createCellRenderer());
        list.setVisibleRowCount(-1);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Drags are recognized on the list with this panel as listener, and the list is also a
        // drop target handled by this panel, both for copy and move.
        DragSource dragSource = DragSource.getDefaultDragSource();
        Toolkit.getDefaultToolkit().createDragGestureRecognizer(MouseDragGestureRecognizer.class, dragSource,
                list, DnDConstants.ACTION_COPY_OR_MOVE, this);

        new DropTarget(list, DnDConstants.ACTION_COPY_OR_MOVE, this);
        scrollPane = new BaseScrollPane(list) {
            @Override
            public void updateUI() {
                super.updateUI();
                setBorder(UIManager.getBorder("ScrollPane.border"));
            }
        };
        // The popup reuses the same action objects, so its items follow the selection-based
        // enabled state.
        popupMenu = new AppPopupMenu();
        popupMenu.add(editAction);
        popupMenu.add(renameAction);
        popupMenu.addSeparator();
        popupMenu.add(deleteAction);
        popupMenu.add(copyAction);
    }

    @Override
    protected void registerCallbacks() {
        super.registerCallbacks();
        getFrame().addConfigListener(this);
        GlobalSettings.getInstance().addIdChangeListener(this);
        list.addListSelectionListener(this);
        // The popup trigger comes on press on some platforms and on release on others, so both
        // events are checked.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                showPopup(event);
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                showPopup(event);
            }

            @Override
            public void mouseClicked(MouseEvent event) {
                int row = list.getSelectedIndex();
                // A double-click edits only when the clicked cell is the selected one, so a click
                // in empty space, which locationToIndex maps to the nearest cell, opens nothing.
                if (event.getClickCount() == 2 && list.locationToIndex(event.getPoint()) == row) {
                    model.editItem(row);
                }
            }
        });
        // afterBuild is called here explicitly, after all listeners are registered.
        afterBuild();
    }

    @Override
    protected void afterBuild() {
        super.afterBuild();
        // Each action is registered on the list for the WHEN_FOCUSED condition.
        List<ItemAction> actions = new ArrayList<>();

        actions.add(newAction);
        actions.add(editAction);
        actions.add(renameAction);
        actions.add(deleteAction);
        actions.add(copyAction);
        for (ItemAction action : actions) {
            addActionButton(action);
        }
    }

    private void addActionButton(ItemAction action) {
        ActionBindings.register(JComponent.WHEN_FOCUSED, list, action);
    }

    @Override
    public void idDisplaySettingChanged() {
        // All rows are refreshed so the ID text drawn by the renderer follows the new setting.
        getModel().refreshContents();
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();

        // The list takes all free space in the first column, and the button column grows only
        // vertically.
        setLayout(new MigLayout("insets 0", "[grow][]", "[grow]"));
        add(scrollPane, "grow");
        add(createButtonPanel(), "growy");
    }

    private Box createButtonPanel() {
        // The toolbar order differs from the popup: new, delete and duplicate, a spacer, then edit
        // and rename.
        ToolBarBuilder toolBarBuilder = new ToolBarBuilder(false);

        toolBarBuilder.appendButton(newAction, ToolBarBuilder.LEADING_PRIORITY);
        toolBarBuilder.appendButton(deleteAction, ToolBarBuilder.LEADING_PRIORITY);
        toolBarBuilder.appendButton(copyAction, ToolBarBuilder.LEADING_PRIORITY);
        toolBarBuilder.appendSpacer(ToolBarBuilder.LEADING_PRIORITY);
        toolBarBuilder.appendButton(editAction, ToolBarBuilder.LEADING_PRIORITY);
        toolBarBuilder.appendButton(renameAction, ToolBarBuilder.LEADING_PRIORITY);
        return toolBarBuilder.createVerticalBox();
    }

    private void showPopup(MouseEvent event) {
        if (!event.isPopupTrigger()) {
            return;
        }
        int index = list.locationToIndex(event.getPoint());
        // The point must lie inside the cell, since locationToIndex also returns the nearest cell
        // for points outside any cell; the row is selected first so the popup's actions work on
        // it.
        if ((index > -1) && list.getCellBounds(index, index).contains(event.getPoint())) {
            list.setSelectedIndex(index);
            popupMenu.show(list, event.getX(), event.getY());
        }
    }

    private boolean acceptsFlavors(List<DataFlavor> flavorList) {
        for (DataFlavor flavor : flavorList) {
            // Flavors are compared by identity, so only the exact INDEX_FLAVOR instance counts,
            // not an equal flavor.
            if (flavor == ItemIndexTransferable.INDEX_FLAVOR) {
                return true;
            }
        }
        return false;
    }

    private void updateDropIndicator(DropTargetDragEvent event) {
        // A null event clears the marker. Otherwise the marked item is the one left of the slot,
        // and slot 0 marks item 0 instead: slot 3 marks item 2 with insertBefore false, slot 0
        // marks item 0 with insertBefore true.
        Object ownerEntry = null;
        boolean insertBefore = false;
        if (event != null) {
            int proposedIndex = getDropIndex(event.getLocation());
            ownerEntry = model.getElementAt(Math.max(0, proposedIndex - 1));
            insertBefore = proposedIndex == 0;
        }
        ((ItemCellRenderer) list.getCellRenderer()).setDropTarget(ownerEntry, insertBefore);
        list.repaint();
    }

    private int getDropIndex(Point p) {
        int proposedIndex = list.locationToIndex(p);
        Rectangle cellBounds = list.getCellBounds(proposedIndex, proposedIndex);
        // Holds the x coordinate of the cell's middle: for a cell at x 100 with width 80 it is
        // 140, so a point at 150 gives the next slot and one at 140 gives the cell's own index.
        int halfWidth = cellBounds.x + cellBounds.width / 2;

        if (p.getX() <= halfWidth) {
            return proposedIndex;
        } else {
            return proposedIndex + 1;
        }
    }

}
