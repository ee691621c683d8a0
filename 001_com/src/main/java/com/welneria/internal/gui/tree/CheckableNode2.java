/*
 * Contract for items the check-box renderer draws: check state, icons, text, weight and
 * changeability.
 */
package com.welneria.internal.gui.tree;

import javax.swing.Icon;

public interface CheckableNode2
{
   public boolean isSelected();
   public void setSelected(boolean flag, boolean cascade);
   
   public Icon getOpenIcon();
   public Icon getClosedIcon();
   public Icon getLeafIcon();
   public String getText();
   public boolean isBold();
   public boolean isChangeable();
   public boolean isEnabled();
   
   /**
    * The renderer hands this to the label; by default it is the plain text.
    */
   default Object getDisplayValue()
   {
      return getText();
   }
}
