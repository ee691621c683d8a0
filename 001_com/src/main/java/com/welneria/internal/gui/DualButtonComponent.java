/*
 * Builds a pair of identically styled FlatLaf buttons: the first is returned as the primary
 * component and the second as the secondary component. It also offers static factories for compact
 * text, icon and shortcut buttons. Only the secondary button receives an action listener. When
 * none is passed and the instance itself implements ActionListener, the instance is used.
 * MarginButton replaces its border on each UI update with a FlatBorder that does not count as a
 * cell editor border while its insets are measured.
 */
package com.welneria.internal.gui;

import com.formdev.flatlaf.extras.components.FlatButton;
import com.formdev.flatlaf.ui.FlatBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class DualButtonComponent extends DualComponentBase
{
   private JButton firstButton;
   private JButton secondButton;

   /**
    * The tooltip is the prefix followed by the shortcut text. The bound shortcut calls
    * fireActionPerformed, so the keystroke reaches the same listeners as a click. The accelerator
    * must be non-null because its key code and modifiers are read here.
    */
   public static MarginButton createShortcutButton(String caption, JComponent context, KeyStroke accelerator, String tooltipPrefix, ActionListener listener)
   {
      MarginButton button = createTextButton(caption);
      button.addActionListener(listener);

      button.setToolTipText(tooltipPrefix + ActionBindings.getShortcutText(accelerator));
      ActionBindings.bindShortcut(0, button, context, button::fireActionPerformed, accelerator.getKeyCode(), accelerator.getModifiers());
      return button;
   }

   /**
    * One pixel top and bottom, five pixels left and right, shared by every button passed through
    * applyStyle.
    */
   private static final Insets MARGIN = new Insets(1, 5, 1, 5);

   /**
    * Create a text button with a small margin and no focus painting.
    */
   public static MarginButton createTextButton(String caption)
   {
      return applyStyle(new MarginButton(caption));
   }

   public static MarginButton createIconButton(Icon icon)
   {
      return applyStyle(new MarginButton(icon));
   }

   /**
    * Mutates and returns the same button, so the factories can return its result directly.
    */
   public static MarginButton applyStyle(MarginButton button)
   {
      button.setMargin(MARGIN);
      button.setFocusPainted(false);
      return button;
   }

   public DualButtonComponent(String caption, ActionListener actionListener)
   {
      firstButton = createTextButton(caption);
      secondButton = createTextButton(caption);
      bindListener(actionListener);
   }

   public DualButtonComponent(Icon icon, ActionListener actionListener)
   {
      firstButton = createIconButton(icon);
      secondButton = createIconButton(icon);
      bindListener(actionListener);
   }

   /**
    * A non-null listener always wins. A null listener falls back to this instance only if a
    * subclass implements ActionListener; otherwise the secondary button gets no listener at all.
    */
   private void bindListener(ActionListener actionListener)
   {
      if (actionListener == null && this instanceof ActionListener)
      {
         secondButton.addActionListener((ActionListener)this);
      }
      else if (actionListener != null)
      {
         secondButton.addActionListener(actionListener);
      }
   }

   public JButton getSecondaryButton()
   {
      return secondButton;
   }

   /**
    * Only the preferred size is set, so layouts that use minimum or maximum sizes may still size
    * the two buttons differently.
    */
   public void setButtonSize(Dimension dimension)
   {
      firstButton.setPreferredSize(dimension);
      secondButton.setPreferredSize(dimension);
   }

   @Override
   public void updateBothUI()
   {
      firstButton.updateUI();
      secondButton.updateUI();
   }

   /**
    * The arguments are ignored; the same button instance is returned for every value.
    */
   @Override
   protected Component getSecondaryComponent(Object value, boolean isSelected)
   {
      return secondButton;
   }

   /**
    * Like the secondary component, one shared instance is returned whatever the value, selection
    * or focus.
    */
   @Override
   protected Component getPrimaryComponent(Object value, boolean isSelected, boolean hasFocus)
   {
      return firstButton;
   }

   public static class MarginButton extends FlatButton
   {
      public MarginButton(String caption)
      {
         setText(caption);
      }

      public MarginButton(Icon icon)
      {
         setIcon(icon);
      }

      /**
       * The border is set after super.updateUI because a look-and-feel update installs a new
       * border; a fresh FlatBorder is created on each call.
       */
      @Override
      public void updateUI()
      {
         super.updateUI();
         // Border that is never treated as a cell editor border while its insets are computed
         setBorder(new FlatBorder()
         {
            // True only while getBorderInsets is running; the finally block resets it even if the
            // superclass throws.
            boolean inBorderInsets;

            @Override
            public Insets getBorderInsets(Component c, Insets insets)
            {
               inBorderInsets = true;
               try
               {
                  return super.getBorderInsets(c, insets);
               }
               finally
               {
                  inBorderInsets = false;
               }
            }

            // Returns false during inset computation so the insets are those of a plain button; at
            // all other times it defers to FlatBorder.
            @Override
            protected boolean isCellEditor(Component c)
            {
               if (!inBorderInsets)
               {
                  return super.isCellEditor(c);
               }
               return false;
            }
         });

      }

      /**
       * A public override, so callers outside the button hierarchy, such as the shortcut binding
       * in createShortcutButton, can notify its listeners.
       */
      @Override
      public void fireActionPerformed(ActionEvent event)
      {
         super.fireActionPerformed(event);
      }
   }
}
