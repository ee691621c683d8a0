/*
 * Tree model that also carries the tree it drives and the listener told about check changes; nodes
 * read both through it. Passing a CheckBoxTree to setTree also turns on toggle suppression, but
 * only when the argument's static type selects that overload.
 */
package com.welneria.internal.gui.tree;

import com.welneria.internal.gui.quicksearch.ExtendedTree;
import com.welneria.internal.util.ModificationListener;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class CheckTreeModel extends DefaultTreeModel
{
   private ExtendedTree checkTree;
   private ModificationListener modificationListener;

   public CheckTreeModel(TreeNode root, ModificationListener modificationListener)
   {
      super(root);
      this.modificationListener = modificationListener;
   }
   
   public ExtendedTree getTree()
   {
      return checkTree;
   }

   public void setTree(ExtendedTree tree)
   {
      this.checkTree = tree;
   }

   public void setTree(CheckBoxTree checkbox)
   {
      this.checkTree = checkbox;
      checkbox.setToggleSuppressed(true);
   }

   public ModificationListener getModificationListener()
   {
      return modificationListener;
   }

   public boolean isReady()
   {
      // Always true, so nodes always cascade and notify.
      return true;
   }
}
