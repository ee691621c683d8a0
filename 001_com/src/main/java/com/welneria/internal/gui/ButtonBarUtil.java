package com.welneria.internal.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * <p>Methods for supporting horizontal and vertical button-bars.
 */
public class ButtonBarUtil
{
   /**
    * These are bit flags; BOTH_GLUE is 3, with both bits set.
    */
   public static final int NO_GLUE = 0;
   public static final int LEADING_GLUE = 1;
   public static final int TRAILING_GLUE = 2;
   public static final int BOTH_GLUE = LEADING_GLUE | TRAILING_GLUE;
   /**
    * Spacer icon with a width of 0 and a height of 16.
    */
   public static final Icon SPACER_ICON = new EmptyIcon(0,16);
   public static final String BUTTON_EQUALIZE_PROPERTY = "buttonEqualize";

   public static final String ORIGINAL_ICON_PROPERTY = "originalIcon";
   private static final Dimension ZERO_SIZE = new Dimension(0,0);
   private static final Dimension NO_SIZE = new Dimension(0,0);

   /**
    * Use this method to ensure the default minimum button size constraints are removed for a button.
    */
   public static <T extends AbstractButton> T clearMinimumSize(T button)
   {
      // A null minimum size makes the button fall back to the minimum computed by its UI.
      button.setMinimumSize(null);
      return button;
   }

   private ButtonBarUtil()
   {
   }

   /**
    * Create a horizontal button bar from the given components. Leading and trailing glue are added according to the
    * given glue flags.
    */
   public static Box createHorizontalButtonBox(Component[] components, int glue)
   {
      Box box = Box.createHorizontalBox();
      fillBox(box, spacedButtons(components), Box.createHorizontalGlue(), Box.createHorizontalGlue(), glue);
      return box;
   }

   /**
    * Create a vertical button bar from the given components. Leading and trailing glue are added according to the
    * given glue flags.
    */
   public static Box createVerticalButtonBox(Component[] components, int glue)
   {
      Box box = Box.createVerticalBox();
      fillBox(box, equalizeButtons(components), Box.createVerticalGlue(), Box.createVerticalGlue(), glue);
      return box;
   }

   /**
    * Glue is added around the buttons only for the flags that are set; null entries are skipped.
    */
   private static void fillBox(Box box, Component[] components, Component leadingGlue, Component trailingGlue, int glueStyle)
   {
      if ((glueStyle & LEADING_GLUE) != 0)
      {
         box.add(leadingGlue);
      }
      for (Component button : components)
      {
         if (button != null)
         {
            box.add(button);
         }
      }
      if ((glueStyle & TRAILING_GLUE) != 0)
      {
         box.add(trailingGlue);
      }
   }

   /**
    * This methods iterates over a list of components, giving all the buttons equal dimensions. This is done by
    * calculating the widest button preferred-width, then forcing that width upon all buttons that honor
    * {@link #BUTTON_EQUALIZE_PROPERTY}.
    * 
    * @see #createVerticalButtonBox(Component[], int)
    * @see #createHorizontalButtonBox(Component[], int)
    */
   public static Component[] equalizeButtons(Component[] components)
   {
      return equalizeButtonsWithSpacing(components, NO_SIZE);
   }

   public static Component[] spacedButtons(Component[] components)
   {
      return equalizeButtonsWithSpacing(components, ZERO_SIZE);
   }

   /**
    * Each JButton is preceded by a rigid area of the given size. Example: buttons 80 and 120 wide
    * both become 120 wide for minimum, preferred and maximum size, each keeping its own height.
    * Buttons with the property set to FALSE keep their size, other components pass through, and
    * null entries are dropped.
    */
   private static Component[] equalizeButtonsWithSpacing(Component[] components, Dimension spaceWidth)
   {
      // Keep reference to larger dimension and pass as pref, min and max size to all
      int maxWidth = 0;
      List<Component> result = new LinkedList<Component>();
      List<JButton> buttons = new LinkedList<JButton>();
      for (Component component: components)
      {
         if (component instanceof JButton)
         {
            // Text buttons get their natural preferred size back
            JButton button = (JButton)component;
            // Cleared before measuring, so a text button is measured at its natural width rather
            // than a width set by an earlier pass.
            if (button.getText() != null && !button.getText().isEmpty())
            {
               button.setPreferredSize(null);
            }
            Boolean equalize = (Boolean)button.getClientProperty(BUTTON_EQUALIZE_PROPERTY);
            if (equalize == null || equalize)
            {
               maxWidth = Math.max(maxWidth, button.getPreferredSize().width);
               buttons.add(button);
            }
            result.add(Box.createRigidArea(spaceWidth));
         }
         if (component != null)
         {
            result.add(component);
         }
      }

      // Set minimum and preferred sizes after we know the widths
      for (JButton button : buttons)
      {
         Dimension dimension = button.getPreferredSize();
         dimension.width = maxWidth;
         button.setPreferredSize(dimension);
         button.setMinimumSize(dimension);
         button.setMaximumSize(dimension);
      }
      // The result usually holds more entries than the input, which gives a new array. If it is
      // shorter, the input array is reused with null after the last entry, which fillBox skips.
      return result.toArray(components);
   }

   public static <T extends AbstractButton> T noPadding(T button)
   {
      return addPadding(button, false);
   }

   /**
    * Example: a preferred size of 60x22 becomes a fixed 64x26. With add false, the button is left
    * unchanged.
    */
   public static <T extends AbstractButton> T addPadding(T button, boolean add)
   {
      if (add)
      {
         button.setMinimumSize(null);
         button.setMaximumSize(null);
         Dimension size = button.getPreferredSize();
         size.height += 4;
         size.width += 4;
         button.setPreferredSize(size);
         button.setMinimumSize(size);
         button.setMaximumSize(size);
      }
      return button;
   }

   /**
    * Add a spacer icon to a button so that it creates white space around the button
    */
   public static JButton applySpacerIcon(JButton button)
   {
      button.setIcon(BorderUtils.wrapIcon(SPACER_ICON));
      // A zero gap lets the spacer add height without adding horizontal space next to the text.
      button.setIconTextGap(0);
      return button;
   }
}
