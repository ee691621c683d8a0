/*
 * A JPanel on a CardLayout that switches cards by name and keeps keyboard focus inside the panel
 * when the visible card changes. Focus goes to the target named by a FocusTargetProvider card, or
 * otherwise to the next component in traversal order.
 */
package com.welneria.internal.gui;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FocusCardPanel extends JPanel
{
   private CardLayout cardLayout = new CardLayout();
   public FocusCardPanel()
   {
      setLayout(cardLayout);
   }

   /**
    * Show the named card. If focus was within this panel and the visible card changed, focus is moved into the new
    * card.
    */
   public void showCard(String name)
   {
      // Focus and the visible card are captured before switching; afterwards the old card is
      // already hidden and focus may have left.
      boolean focusOwner = BorderUtils.isFocusOwnerWithin((Component)this);
      JComponent visibleComponent = getVisibleCard();

      cardLayout.show(this, name);
      if (focusOwner && getVisibleCard() != visibleComponent)
      {
         restoreFocus();
      }

      // Every card switch also makes the panel non-opaque.
      setOpaque(false);
   }

   public void restoreFocus()
   {

      // A card that provides no target, or returns null, falls back to transferFocus.
      JComponent visibleCard = getVisibleCard();
      JComponent focusTarget = null;
      if (visibleCard instanceof FocusTargetProvider)
      {
         focusTarget = ((FocusTargetProvider)visibleCard).getFocusTarget();
      }

      if (focusTarget != null)
      {
         focusTarget.requestFocusInWindow();
      }
      else
      {
         transferFocus();
      }
   }

   /**
    * Returns the first visible child, or null for an empty panel. The result is cast to
    * JComponent, so every card must be one.
    */
   private JComponent getVisibleCard()
   {
      for (Component component : getComponents())
      {
         if (component.isVisible())
         {
            return (JComponent)component;
         }
      }
      return null;
   }
}
