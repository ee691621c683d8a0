/*
 * Check node with fixed text and a tooltip, which HelpTreeCellRenderer shows in its help label
 * beside the text. Its selection behaviour comes from AbstractCheckNode.
 */
package com.welneria.internal.gui.tree;

import com.welneria.internal.annotations.Localizable;

import javax.swing.tree.DefaultTreeModel;

public class TooltipCheckNode extends AbstractCheckNode implements TooltipProvider
{
   private String text;
   @Localizable
   private String tooltip;

   public TooltipCheckNode(DefaultTreeModel model, boolean selected, String text, @Localizable String tooltip)
   {
      super(model, selected);
      this.text = text;
      this.tooltip = tooltip;
   }

   @Override
   protected String getNodeText()
   {
      return text;
   }
   
   @Override
   @Localizable
   public String getTooltip()
   {
      return tooltip;
   }
}
