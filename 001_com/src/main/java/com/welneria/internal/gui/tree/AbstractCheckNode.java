/*
 * Tree node with its own checked flag whose selection can also be derived from its leaves and
 * spread into children and ancestors. When the model's tree is a CheckBoxTree with toggle
 * suppression and cascade selection, a parent counts as checked once every descendant leaf is. In
 * that case setSelected leaves the parent's flag alone and relies on selectChildren and
 * changeAncestors to carry the change. The model passed in must be a CheckTreeModel, because
 * getModel casts to it.
 */
package com.welneria.internal.gui.tree;

import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.welneria.internal.util.ModificationListener;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public abstract class AbstractCheckNode extends CheckableNode
{
   private boolean selected;

   public AbstractCheckNode(DefaultTreeModel model, boolean selected)
   {
      super(model, null);
      this.selected = selected;
   }

   @Override
   final public String getText()
   {
      return getNodeText();
   }
   
   @Override
   public boolean isSelected()
   {
      return selected;
   }

   protected abstract String getNodeText();

   @Override
   public boolean isBold()
   {
      return false;
   }

   @Override
   public boolean getToggleSelectedValue()
   {
      // Returns the value a click should apply. Under cascade, a parent whose leaves are all
      // checked reports as checked, so toggling it yields false even when its own flag is false.
      return !isEffectivelySelected();
   }

   private boolean isEffectivelySelected()
   {
      return selected || isTriState() && isSelectionRecursive() && isAllDescendantLeafNodesSelected();
   }

   @Override
   public boolean isLeaf()
   {
      // While collapsing is on, a checked node reports itself as a leaf, which hides its children.
      return isCollapseSelectedDescendants() && isSelected() || super.isLeaf();
   }

   public void setSelected(boolean selected, boolean recursive)
   {
      if (getModel() == null)
         return;

      CheckTreeModel ctm = getModel();

      // Compared before the flag is assigned, and against the effective state, so a recursive
      // parent already covered by its leaves counts as unchanged.
      boolean changed = isEffectivelySelected() != selected;
      ExtendedTree tree = ctm.getTree();

      // A recursive tri-state parent keeps its flag, because its state comes from its leaves.
      if (isLeaf() || !recursive || !isTriState())
         this.selected = selected;

      if (changed)
      {
         // clear cached state
         tree.getCellCache().clear();

         if (isCollapseSelectedDescendants() && selected)
         {
            TreePath tp = new TreePath(getPath());
            tree.collapsePath(tp);
         }      

         if (ctm.isReady())
         {
            selectChildren(selected, recursive);
            selectionChanged();
            ModificationListener ml = ctm.getModificationListener();
            if (ml != null)
               ml.modified();
         }
         // Runs even when the model is not ready, so ancestors refresh their derived state.
         changeAncestors();
      }
   }

   private boolean isTriState()
   {
      ExtendedTree tree = getModel().getTree();
      return tree instanceof CheckBoxTree && ((CheckBoxTree)tree).isToggleSuppressed();
   }

   private boolean isSelectionRecursive()
   {
      ExtendedTree tree = getModel().getTree();
      return tree instanceof CheckBoxTree && ((CheckBoxTree)tree).isCascadeSelection();
   }

   @Override
   public CheckTreeModel getModel()
   {
      return (CheckTreeModel)super.getModel();
   }

   @Override
   public Icon getClosedIcon()
   {
      return Icons.CLOSED_NODE;
   }

   @Override
   public Icon getOpenIcon()
   {
      return Icons.OPEN_NODE;
   }

   @Override
   public Icon getLeafIcon()
   {
      return Icons.CLOSED_NODE;
   }

   protected boolean isCollapseSelectedDescendants()
   {
      return true;
   }
}
