/*
 * Flat checkable entry wrapping one value, with one icon for every state and an owner ElementTree
 * that is marked dirty and told of changes. Static helpers build items from parallel lists and
 * collect the checked values back in list order.
 */
package com.welneria.internal.gui.tree;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class CheckableItem<T> implements CheckableNode2
{
   public static List<Icon> createIconList(Icon icon, int size)
   {
      // Virtual list of the given size that returns the same icon at every index, suitable as the
      // icons argument below.
      return new AbstractList<Icon>()
      {
         public Icon iconAt(int index)
         {
            return icon;
         }

         @Override
         public int size()
         {
            return size;
         }

         @Override
         public Icon get(int index)
         {
            return iconAt(index);
         }
      };
   }

   public static <T> List<CheckableItem<T>> createItems(List<T> datas, List<T> selected, ElementTree model)
   {
      return createItemsWithIcons(datas, null, selected, model);
   }

   /**
    * When icons is not null it needs at least as many entries as datas, matched by index. Checked
    * state comes from selected.contains, so equals decides it.
    */
   public static <T> List<CheckableItem<T>> createItemsWithIcons(List<T> datas, List<Icon> icons, List<T> selected, ElementTree model)
   {
      List<CheckableItem<T>> items = new ArrayList<CheckableItem<T>>(datas.size());
      for (int i = 0; i < datas.size(); i++)
      {
         T d = datas.get(i);
         boolean sel = selected.contains(d);
         Icon icon = icons== null ? null : icons.get(i);
         items.add(new CheckableItem<T>(model, d, icon, sel));
      }
      return items;
   }

   public static <T> List<T> getSelectedValues(List<CheckableItem<T>> items)
   {
      List<T> selected = new ArrayList<>();
      // A null list yields an empty result.
      if (items != null)
      {
         for (CheckableItem<T> item : items)
            if (item.isSelected())
               selected.add(item.getValue());
      }
      return selected;
   }
   private T value;
   private Icon icon;
   private boolean selected;
   private boolean changeable = true;
   private ElementTree owner;

   public CheckableItem(ElementTree model, T value, Icon icon, boolean selected)
   {
      this.owner = model;
      this.value = value;
      this.icon = icon;
      this.selected = selected;
   }

   public Icon getOpenIcon()
   {
      return icon;
   }

   public Icon getClosedIcon()
   {
      return icon;
   }

   public Icon getLeafIcon()
   {
      return icon;
   }

   /**
    * The value must not be null, since toString is called on it.
    */
   public String getText()
   {
      return getValue().toString();
   }

   public boolean isBold()
   {
      return false;
   }

   public void setChangeable(boolean changeable)
   {
      this.changeable = changeable;
   }

   @Override
   public boolean isChangeable()
   {
      return changeable;
   }

   public boolean isSelected()
   {
      return selected;
   }

   public boolean isEnabled()
   {
      return true;
   }

   public boolean isPartial()
   {
      return false;
   }

   public T getValue()
   {
      return value;
   }

   public void setSelected(boolean selected, boolean cascade)
   {
      // The cascade flag is ignored. The owner is marked dirty on every call but notified only on
      // a real change.
      boolean changed = this.selected != selected;
      this.selected = selected;

      owner.setDirty(true);
      if (changed)
         owner.fireChange(this);
   }
}
