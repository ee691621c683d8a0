/*
 * Moves and copies selected tree nodes by drag and drop or by clipboard paste, recording undoable
 * edits through the owning panel. createTransferable packages the selected nodes plus their
 * expanded descendants and sets the dragging flag. canImport and importData then validate the
 * target, resolve name clashes and insert the nodes at the target index. exportDone removes moved
 * originals from their old parent. For a drag move, importData keeps its add edit in pendingEdit
 * and exportDone pairs it with the remove edit, so importData must run before exportDone.
 */
package com.install4j.definitiontree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.welneria.internal.gui.clipboard.ClipboardHandler;
import com.welneria.internal.gui.clipboard.ObjectTransferable;
import com.install4j.Dialogs;
import com.install4j.b.d.b.d.undo.NodesAddEdit;
import com.install4j.b.d.b.d.undo.NodesRemoveEdit;
import com.install4j.b.d.b.d.undo.PairEdit;

public class TreeTransferHandler extends ClipboardHandler {

  /**
   * Built from the panel's class and flavor name; canImport accepts only data offered in this
   * flavor.
   */
  private DataFlavor flavor;

  private DefinitionTreePanel handler;

  /**
   * Set by createTransferable and reset by exportDone; while it is true, canImport and
   * isDraggedParent read dragData.
   */
  private boolean dragging = false;

  /**
   * The exported nodes and their expanded subset, kept until exportDone finishes.
   */
  private NodeListPair dragData;

  /**
   * Add edit from a drag-move import, held until exportDone pairs it with the remove edit and then
   * clears it.
   */
  private NodesAddEdit pendingEdit;

  public TreeTransferHandler(DefinitionTreePanel handler) {
    this.handler = handler;
    // The MIME subtype carries the panel's flavor name, so panels that report different names get
    // different flavors.
    flavor = new DataFlavor(handler.getClass(), "application/x-install4j." + handler.getDataFlavorName());
  }

  @Override
  protected JComponent getComponent() {
    return findAvailableFlavor();
  }

  @Override
  protected DataFlavor[] getFlavors() {
    return new DataFlavor[] {flavor};
  }

  @Override
  protected DataFlavor getPrimaryFlavor() {
    return flavor;
  }

  /**
   * True only while an export started by this handler has not yet reached exportDone.
   */
  public boolean canPaste() {
    return dragging;
  }

  @Override
  protected Transferable createTransferable(JComponent c) {
    JTree availableTree = findAvailableFlavor();
    TreePath[] selectionPaths = availableTree.getSelectionPaths();
    // An empty selection exports nothing.
    if (selectionPaths == null || selectionPaths.length == 0)
      return null;

    List<ConfigTreeNode> copiedNodes = new ArrayList<>(selectionPaths.length);
    List<ConfigTreeNode> expandedNodes = new ArrayList<>();
    for (TreePath selectionPath : selectionPaths) {
      // A single path that cannot be dragged cancels the whole export.
      if (!handler.canBeDragged(selectionPath))
        return null;
      ConfigTreeNode sourceNode = (ConfigTreeNode) selectionPath.getLastPathComponent();
      // The node itself goes into the list, not a copy, so the same instance is later inserted at
      // the target.
      ConfigTreeNode copiedNode = sourceNode;
      copiedNodes.add(copiedNode);
      // Expansion state is captured here so expandPaths can restore it after insertion.
      collectExpanded(copiedNode, expandedNodes);
    }
    dragData = new NodeListPair(copiedNodes, expandedNodes);
    dragging = true;
    return new ObjectTransferable(dragData, flavor);
  }

  /**
   * Adds n if it is expanded, then recurses only into expanded children, so nodes below a
   * collapsed child are never visited.
   */
  private void collectExpanded(ConfigTreeNode n, List<ConfigTreeNode> expandedNodes) {
    JTree availableTree = findAvailableFlavor();
    if (availableTree.isExpanded(new TreePath(n.getPath())))
      expandedNodes.add(n);
    for (int i = 0; i < n.getChildCount(); i++) {
      ConfigTreeNode child = (ConfigTreeNode) n.getChildAt(i);
      if (availableTree.isExpanded(new TreePath(child.getPath()))) {
        expandedNodes.add(child);
        collectExpanded(child, expandedNodes);
      }
    }
  }

  @Override
  protected void exportDone(JComponent source, Transferable data, int action) {
    // Cleared first so that any later import is treated as a paste and not as this handler's own
    // drag.
    dragging = false;

    if (data == null) {
      return;
    }

    // Only a MOVE removes the originals; after a COPY they stay where they were.
    if (action == MOVE && dragData != null) {
      List<ConfigTreeNode> list = dragData.getFirstList();
      ConfigTreeNode first = list.getFirst();
      TreeNode previousNode = handler.getPreviousSelectedNode(list);
      ConfigTreeNode parent = (ConfigTreeNode) first.getParent();
      // The smallest child index among the moved nodes under the first node's parent. For example,
      // nodes at 4 and 2 give 2. It is read before removal, because removing nodes shifts the
      // indexes.
      int index = list.stream().mapToInt(parent::getChildIndex).min().orElse(0);
      for (ConfigTreeNode dragNode : list) {
        getTreeModel().removeNodeFromParent(dragNode);
      }

      NodesRemoveEdit removeEdit = handler.createNodesRemovedEdit(list, parent, index);
      // When not busy, the remove and add edits are recorded as one pair only if the parent
      // differs or the indexes are more than one apart. For example, removal at index 3 and
      // insertion at index 4 under the same parent records nothing and does not mark the panel
      // modified.
      if (!isBusy()) {
        if (removeEdit.getParentNode() != (pendingEdit.getParentNode()) || Math.abs(removeEdit.getIndex() - pendingEdit.getIndex()) > 1) {
          // Edits go to the undo manager only when the panel supplies a view activator.
          if (getAvailableFlavor()) {
            handler.getFrame().getUndoManager().addEdit(new PairEdit(removeEdit, pendingEdit, handler, handler.getUndoDraggedText(list.size()), handler.createViewActivator(), handler.getFrame()));
          }
          handler.modified();
        }
      } else {
        // In the busy case the add edit was already recorded by importData, so only the removal is
        // added, and selection returns to the node before the moved ones.
        if (getAvailableFlavor()) {
          handler.getFrame().getUndoManager().addEdit(removeEdit);
        }
        handler.selectNode(previousNode);
        handler.modified();
      }
      pendingEdit = null;
    }
    dragData = null;
  }

  private boolean getAvailableFlavor() {
    // Gates undo registration on the panel providing a view activator.
    return handler.createViewActivator() != null;
  }

  @Override
  public boolean canImport(TransferHandler.TransferSupport support) {
    // The import is rejected when the flavor is wrong, there is no target node, the data can't be
    // read, or the panel refuses any node at that index.
    if (!support.isDataFlavorSupported(flavor)) {
      return false;
    }
    TreeTransferHandler.DropTarget2 dropTarget = getDropTarget(support);
    if (dropTarget.getNode() == null) {
      return false;
    }
    NodeListPair data = getDragData(support);
    if (data == null) {
      return false;
    }
    for (ConfigTreeNode node : data.getFirstList()) {
      if (!handler.canBeDropped(node, dropTarget.getNode(), dropTarget.getIndex()))
        return false;
    }
    // Do not allow a non-leaf to be copied into a subnode of itself
    if (support.isDrop()) {
      boolean copyAllowed = true;
      for (ConfigTreeNode dragNode : data.getFirstList()) {
        // A COPY drop of a node that cannot be copied is turned into a MOVE, and copyAllowed
        // records that.
        if (support.getDropAction() == TransferHandler.COPY && !handler.canBeCopied(dragNode)) {
          support.setDropAction(TransferHandler.MOVE);
          copyAllowed = false;
        }
      }
      // During this handler's own drag, a folder may not land on itself or inside its own subtree,
      // because isNodeDescendant also counts the node itself.
      if (dragging) {
        for (ConfigTreeNode dragNode : dragData.getFirstList()) {
          if ((dragNode instanceof FolderNode) && dragNode.isNodeDescendant(dropTarget.getNode())) {
            return false;
          }
        }
      } else {
        // A drop that did not start from this handler is forced to COPY. It is rejected when some
        // node forbids copying.
        if (support.getDropAction() == TransferHandler.MOVE) {
          if (!copyAllowed)
            return false;
          support.setDropAction(TransferHandler.COPY);
        }
      }
    }
    return true;
  }

  @Override
  public boolean importData(TransferHandler.TransferSupport support) {
    try {
      // A failed paste shows a warning dialog, while a failed drop just returns false.
      if (!canImport(support)) {
        if (!support.isDrop())
          Dialogs.showInfoDialog(findAvailableFlavor(), "Cannot paste clipboard contents at the selected node.", null, JOptionPane.WARNING_MESSAGE);
        return false;
      }
      NodeListPair data = getDragData(support);
      if (data == null)
        return false;
      List<ConfigTreeNode> list = data.getFirstList();
      if (list.isEmpty())
        return false;

      TreeTransferHandler.DropTarget2 dropTarget = getDropTarget(support);
      // For drops this is the user's drop action; for pastes it is always COPY.
      int action = dropTarget.getAction();
      if (!checkNamesUnique(list, dropTarget.getNode(), action))
        return false;

      JTree availableTree = findAvailableFlavor();
      // Cleared so that pasteNode leaves exactly the inserted nodes selected.
      availableTree.clearSelection();
      int nodeIndex = getInsertIndex(dropTarget);
      // Inserting in reverse order at one fixed index keeps the list order. For example, A and B
      // into index 2 puts B at 2 and then A at 2, giving A before B.
      for (int i = list.size() - 1; i >= 0; i--) {
        pasteNode(list.get(i), dropTarget, nodeIndex, action);
      }
      ConfigTreeNode nodeParent = dropTarget.getNode();
      NodesAddEdit undoEdit = handler.createNodesPastedEdit(list, nodeParent, nodeIndex);
      // Copies and busy imports are committed at once; a drag move waits for exportDone to pair
      // the edit with its removal.
      if (isBusy() || action == TransferHandler.COPY) {
        handler.getFrame().getUndoManager().addEdit(undoEdit);
        handler.modified();
      } else {
        pendingEdit = undoEdit;
      }
      expandPaths(data.getSecondList());
      return true;
    } catch (RuntimeException e) {
      e.printStackTrace();
      throw e;
    }
  }

  private int getInsertIndex(TreeTransferHandler.DropTarget2 dropTarget) {
    int nodeIndex = dropTarget.getIndex();
    // An index of -1 means append after the last child.
    if (nodeIndex == -1) {
      nodeIndex = dropTarget.getNode().getChildCount();
    }
    return nodeIndex;
  }

  private TreeTransferHandler.DropTarget2 getDropTarget(TransferHandler.TransferSupport support) {
    ConfigTreeNode targetNode;
    int nodeIndex;
    int action;
    // For a drop, the target is the node under the drop location and its child index, which is -1
    // when dropping onto the node itself.
    if (support.isDrop()) {
      JTree.DropLocation dropLocation = (JTree.DropLocation) support.getDropLocation();
      TreePath targetPath = dropLocation.getPath();

      ConfigTreeNode rootNode = (ConfigTreeNode) targetPath.getLastPathComponent();
      targetNode = rootNode;
      nodeIndex = dropLocation.getChildIndex();
      action = support.getDropAction();
    } else {
      JTree availableTree = findAvailableFlavor();
      TreePath selectionPath = availableTree.getSelectionPath();
      // For a paste: with no selection, nodes are appended to the root; with a folder selected,
      // they are appended inside it; otherwise they go into the parent at the selected node's
      // index, so they land before that node.
      if (selectionPath == null) {
        targetNode = handler.getTreeModel().getRootNode();
        nodeIndex = -1;
      } else {
        ConfigTreeNode selectedNode = (ConfigTreeNode) selectionPath.getLastPathComponent();
        if (selectedNode instanceof FolderNode) {
          targetNode = selectedNode;
          nodeIndex = -1;
        } else {
          targetNode = (ConfigTreeNode) selectedNode.getParent();
          nodeIndex = targetNode.getIndex(selectedNode);
        }
      }
      action = TransferHandler.COPY;
    }
    return new TreeTransferHandler.DropTarget2(targetNode, nodeIndex, action);
  }

  private NodeListPair getDragData(TransferHandler.TransferSupport support) {
    try {
      // Any failure while reading the data is printed and turned into null, which callers treat as
      // nothing to import.
      return (NodeListPair) support.getTransferable().getTransferData(flavor);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  private boolean checkNamesUnique(List<ConfigTreeNode> list, ConfigTreeNode targetNode, int action) {
    for (ConfigTreeNode dragNode : list) {
      // Only named nodes are checked. The check is skipped for a move whose node already sits
      // under the target parent, because reordering within a level cannot create a clash.
      if ((dragNode instanceof NamedNode) && (!(isDraggedParent(targetNode) && dragNode.getParent() == targetNode) || (action == TransferHandler.COPY))) {
        NamedNode namedDragNode = (NamedNode) dragNode;
        String oldName = namedDragNode.getName();
        if (!isNameUnique(oldName, targetNode)) {
          // A copy is renamed to fit, while a clashing move is refused with a warning.
          if (action == TransferHandler.COPY) {
            namedDragNode.setName(makeUniqueName(oldName, targetNode));
          } else {
            Dialogs.showInfoDialog(handler.getFrame(), "Name is not unique", "An entry with the name \"" + oldName + "\" already exists on that level.", JOptionPane.WARNING_MESSAGE);
            return false;
          }
        }
      }
    }
    return true;
  }

  private boolean isNameUnique(String name, ConfigTreeNode nodeParent) {
    // Only NamedNode children are compared, with an exact, case-sensitive match.
    for (int i = 0; i < nodeParent.getChildCount(); i++) {
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) nodeParent.getChildAt(i);
      if ((childNode instanceof NamedNode) && ((NamedNode) childNode).getName().equals(name))
        return false;
    }
    return true;
  }

  protected String makeUniqueName(String name, ConfigTreeNode nodeParent) {
    // For example, "Setup" becomes "Copy of Setup", then "Copy (2) of Setup", "Copy (3) of Setup"
    // and so on, until a name is free among the target's children.
    String newName = "Copy of " + name;
    if (!isNameUnique(newName, nodeParent)) {
      int i = 2;
      do {
        newName = "Copy (" + (i++) + ") of " + name;
      } while (!isNameUnique(newName, nodeParent));
    }
    return newName;
  }

  private boolean isDraggedParent(ConfigTreeNode targetNode) {
    // True when the target is the current parent of any dragged node; outside a drag it is always
    // false.
    if (dragging) {
      for (ConfigTreeNode node : dragData.getFirstList()) {
        if (targetNode == node.getParent())
          return true;
      }
    }
    return false;
  }

  private void pasteNode(ConfigTreeNode n, TreeTransferHandler.DropTarget2 dropTarget, int index, int action) {
    ConfigTreeNode parent = dropTarget.getNode();
    // The node is told whether this is a copy before it enters the model.
    n.pasted(handler.getFrame().getContext(), action == TransferHandler.COPY);
    getTreeModel().insertNodeInto(n, parent, index);
    // handle selection
    JTree availableTree = findAvailableFlavor();
    // Each inserted node is added to the selection, so a multi-node paste ends with all of them
    // selected.
    availableTree.addSelectionPath(new TreePath(n.getPath()));
  }

  private void expandPaths(List<ConfigTreeNode> expandedNodes) {
    // Restores the expansion captured by collectExpanded, after the nodes have been inserted at
    // their new place.
    for (ConfigTreeNode n : expandedNodes) {
      findAvailableFlavor().expandPath(new TreePath(n.getPath()));
    }
  }

  private JTree findAvailableFlavor() {
    // The panel's tree, used for selection, expansion and as the dialog parent.
    return handler.getTree();
  }

  private DefinitionTreeModel getTreeModel() {
    return handler.getTreeModel();
  }

  /**
   * Holds the resolved target parent, the child index (-1 to append) and the transfer action for
   * one import.
   */
  private static class DropTarget2 {

    private ConfigTreeNode node;

    private int index;

    private int action;

    public DropTarget2(ConfigTreeNode node, int index, int action) {
      this.node = node;
      this.index = index;
      this.action = action;
    }

    public ConfigTreeNode getNode() {
      return node;
    }

    public int getIndex() {
      return index;
    }

    public int getAction() {
      return action;
    }
  }

}
