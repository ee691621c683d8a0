/*
 * Copies, cuts and pastes bean config rows of a selector table through the system clipboard.
 * Export collects the selected rows' configs, remembers their ids in importedIds and tags the
 * payload with the first config's type flavor; a move then removes the rows and posts an undo
 * edit. Import finds a matching flavor on the clipboard, maps it to a category root, re-roots each
 * config, adds it as a row, posts an undo edit and selects the pasted range. importedIds links the
 * two sides: it survives only a move and is cleared after every import, so configs are treated as
 * kept only when pasting right after a cut.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.clipboard.ClipboardHandler;
import com.welneria.internal.gui.clipboard.ObjectTransferable;
import com.welneria.internal.gui.columns.ConfigurableTable;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.table.RowRemoveChange;
import com.melmedor.undo.table.RowsAddChange;
import com.install4j.Dialogs;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigBeans;
import com.install4j.config.beans.ConfigType;
import com.install4j.ui.MainFrame;
import com.jidesoft.grid.ExpandableRow;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.Nullable;

public abstract class ElementTransferHandler<S extends BeanTreeTableSelector> extends ClipboardHandler {
    protected S view;
    /**
     * Ids of the rows last exported; cleared when the export is not a move and after each import.
     */
    private List<String> importedIds = new ArrayList<>();
    /**
     * True while a paste adds rows; reset after the undo edit is posted and again in importData's
     * finally.
     */
    private boolean importing;

    protected ElementTransferHandler(S view) {
        this.view = view;
    }

    public S getView() {
        return view;
    }

    public boolean isImporting() {
        return importing;
    }

    @Override
    protected JComponent getComponent() {
        return view.getTable();
    }

    @Override
    protected DataFlavor getPrimaryFlavor() {
        // The first entry of getFlavors serves as the default flavor.
        return getFlavors()[0];
    }

    @Override
    protected void exportSelection(boolean isUserAction) {
        // Only user-initiated exports consult canExport.
        if (isUserAction && !canExport()) {
            return;
        }
        super.exportSelection(isUserAction);
    }

    protected boolean canExport() {
        return true;
    }

    @Override
    protected Transferable createTransferable(JComponent component) {
        // Editing is stopped so the copied configs include pending edits.
        view.getEditorContext().stopEditing();

        importedIds.clear();
        int[] indices = view.getSelectedIndices();
        List<BeanConfig> elements = new ArrayList<>(indices.length);
        for (int index : indices) {
            PropertyRow propertyRow = (PropertyRow) view.getRowAt(index);
            BeanConfig serverEvent = propertyRow.getProperty();
            elements.add(serverEvent);
            importedIds.add(serverEvent.getId());
        }
        // In the uninstall phase the order is reversed: selected rows 2, 3 and 4 are stored as 4,
        // 3, 2.
        if (view.getSelectedPhase() == BeanMode.UNINSTALL) {
            Collections.reverse(elements);
        }
        ElementClipboardData clipboardData = new ElementClipboardData(elements);
        // An empty selection falls back to the default flavor; otherwise the first config's type
        // picks the flavor, which decides the category on paste.
        return new ObjectTransferable(clipboardData, elements.isEmpty() ? getPrimaryFlavor() : elements.getFirst().getConfigType().getDataFlavor());
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // A move removes the selected rows now and posts one undo edit for all of them; any other
        // action forgets the ids.
        if (action == TransferHandler.MOVE) {
            List<DataTablePanel.RemovedRow<PropertyRow>> removed = view.removeSelectedRows();
            final UndoConfigHandler undoConfigHandler = view.getEditorContext().getWindow();
            undoConfigHandler.getUndoManager().postEdit(
                    new RowRemoveChange(removed, view, view.getViewActivator(),
                            view.getUndoRemovedText(removed.size(), removed.stream().map(DataTablePanel.RemovedRow::getRow).collect(Collectors.toList())),
                            undoConfigHandler));
            view.getEditorContext().modified();
        } else {
            importedIds.clear();
        }
        refreshEnabled();
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support) {
        if (!canImportFlavors(support))
            return false;
        return true;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport support) {
        // The flavor is looked up on the system clipboard, not on the TransferSupport. The first
        // available flavor wins; it is the clipboard's own, whose name tells the config type.
        view.hideExpansionPopup();

        DataFlavor flavor = findSupportedFlavor();
        if (flavor != null) {
            try {
                // Any failure during the paste is printed and reported as false; the ids and the
                // flag are reset either way.
                return importFlavor(flavor);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                importedIds.clear();
                importing = false;
            }
        }
        return false;
    }

    private DataFlavor findSupportedFlavor() {
        // An unavailable clipboard, signalled by IllegalStateException, yields null silently;
        // other failures are printed and also yield null.
        try {
            // DataFlavor.equals ignores the name, so every config type's flavor equals the others.
            for (DataFlavor flavor : Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors()) {
                if (List.of(getFlavors()).contains(flavor)) {
                    return flavor;
                }
            }
        } catch (IllegalStateException e) {
            // nop
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private boolean importFlavor(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException, ClassNotFoundException {
        // No category root for the flavor's config type means this view cannot take the paste.
        ExpandableRow rootNode = view.getCategoryRoot(ConfigType.forFlavor(flavor));
        if (rootNode == null) {
            return false;
        }

        // The selection is cleared before rows are added.
        view.setSelectedElement(null);

        importing = true;

        MainFrame frame = view.getMainFrame();
        ProjectConfig config = frame.getProject();
        ElementClipboardData clipboardData = (ElementClipboardData) Toolkit.getDefaultToolkit()
                .getSystemClipboard()
                .getData(flavor);

        List<PropertyRow> elements = new ArrayList<>();
        List<BeanConfig> configs = clipboardData.getElements();
        PropertyModifier modifier = createModifier();
        // Read before any row is added and handed to the undo edit.
        boolean noSync = frame.isModifiedSaved();
        for (BeanConfig beanConfig : configs) {
            // The second argument is false only for configs whose original id was among the rows
            // last cut here.
            beanConfig.setRoot(config, !importedIds.contains(beanConfig.getOriginalId()));
            // Configs whose bean cannot be created are reported and skipped; the rest pass through
            // the modifier and become rows.
            if (beanConfig.canInstantiate() && beanConfig.getOrInstantiateBean() == null) {
                Dialogs.showInfoDialog(frame, "Custom code error", "Cannot instantiate " +
                        beanConfig.getConfigType().getName(false) + " of class " +
                        beanConfig.getBeanClassName() + ".\nPlease check your custom code.", JOptionPane.ERROR_MESSAGE);
                continue;
            }
            PropertyRow pasted = createElement(beanConfig, rootNode, modifier);
            if (pasted != null)
                elements.add(pasted);
        }
        // Gets the full clipboard list, including configs skipped above.
        ConfigBeans.processPasted(configs);
        onElementsImported(elements);

        final UndoConfigHandler undoConfigHandler = view.getEditorContext().getWindow();
        // Posted even when no row was added.
        undoConfigHandler.getUndoManager().postEdit(
                new RowsAddChange(elements, rootNode, view, view.getViewActivator(),
                        view.getPastedText(elements), undoConfigHandler, noSync));
        importing = false;

        if (!elements.isEmpty()) {
            PropertyRow leadRow = null;
            // Install and custom phases take the first pasted row for leadRow and the last for
            // anchorRow; uninstall swaps them; any other phase leaves the selection alone.
            PropertyRow anchorRow = switch (view.getActionPhase(rootNode)) {
                case INSTALL, CUSTOM -> {
                    leadRow = elements.getFirst();
                    yield elements.getLast();
                }
                case UNINSTALL -> {
                    leadRow = elements.getLast();
                    yield elements.getFirst();
                }
                default -> null;
            };

            if (anchorRow != null) {
                ConfigurableTable table = view.getTable();
                int leadIndex = table.getRowIndex(leadRow);
                int anchorIndex = table.getRowIndex(anchorRow);
                final ListSelectionModel selectionModel = table.getSelectionModel();
                // The selection spans both rows; the selection model's anchor is put on leadRow's
                // index and its lead on anchorRow's.
                selectionModel.setSelectionInterval(leadIndex, anchorIndex);
                selectionModel.setAnchorSelectionIndex(leadIndex);
                selectionModel.setLeadSelectionIndex(anchorIndex);
            }
        }
        return true;
    }

    protected PropertyRow createElement(BeanConfig config, ExpandableRow parent, PropertyModifier modifier) {
        // The modifier, when present, changes the config in place before the row is added.
        if (modifier != null)
            modifier.modify(config);
        return view.addElement(config, false, parent, false);
    }

    /**
     * Hook called with the added rows before the undo edit is posted; does nothing by default.
     */
    protected void onElementsImported(List<PropertyRow> elements) {

    }

    @Nullable
    protected PropertyModifier createModifier() {
        return null;
    }
}
