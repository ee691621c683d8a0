/*
 * Text component styled as an underlined hyperlink that runs an Action on left click. A property
 * listener mirrors the action's enabled and visible state unless setEnabled was called explicitly.
 * Enabling attaches the link as its own mouse listener so presses recolor the text and clicks fire
 * the action, and disabling removes it, so a disabled link ignores the mouse.
 */
package com.welneria.internal.gui;

import com.install4j.runtime.beans.LightOrDarkColor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class LinkButton extends TextComponent implements MouseListener {
  public static final Color LINK_COLOR = new LightOrDarkColor(new Color(0, 77, 145), new Color(88, 157, 246));
  public static final Color PRESSED_COLOR = new LightOrDarkColor(new Color(225, 9, 21), new Color(186, 51, 36));
  public static final String VISIBLE_PROPERTY = "visible";

  private Action action;
  /**
   * Set by setEnabled and cleared by restoreEnabled; while it is set, enabled changes from the
   * action are ignored.
   */
  private boolean userEnabled;
  /**
   * When true the underline stays while disabled; it takes effect at the next enabled update.
   */
  private boolean sticky = false;

  public LinkButton(@NotNull Action action) {
    this((String)action.getValue(Action.NAME), action);
  }

  public LinkButton(@Nls String text, @NotNull Action action) {
    super(text);
    setAction(action);
  }

  public LinkButton(@Nls String text, ActionListener action) {
    super(text);
    setAction(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        action.actionPerformed(e);
      }
    });
  }

  protected LinkButton() {
  }

  @Override
  public void setText(@Nls String text) {
    super.setText(text);
  }

  protected void setAction(Action action) {
    this.action = action;
    initStyle();
    listenToAction();
    updateEnabled(action.isEnabled());
  }

  @Override
  public void setEnabled(boolean b) {
    userEnabled = true;
    updateEnabled(b);
  }

  public void restoreEnabled() {
    userEnabled = false;
    updateEnabled(action.isEnabled());
  }

  public boolean isSticky() {
    return sticky;
  }

  public void setSticky(boolean sticky) {
    this.sticky = sticky;
  }

  public Action getAction() {
    return action;
  }

  private void initStyle() {
    setUnderlined(true);
    setForeground(LINK_COLOR);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  private void listenToAction() {
    action.addPropertyChangeListener((e) -> {
      String propName = e.getPropertyName();
      // an explicit setEnabled call overrides the action's enabled state
      if (propName.equals("enabled") && !userEnabled) {
        updateEnabled((Boolean)e.getNewValue());
      } else if (propName.equals("visible")) {
        setVisible((Boolean)e.getNewValue());
      }
    });
  }

  private void updateEnabled(boolean enabled) {
    setUnderlined(enabled || sticky);
    if (enabled) {
      // Removing first keeps the listener registered once even when enabling is applied
      // repeatedly, so one click never fires the action twice.
      removeMouseListener(this);
      addMouseListener(this);
    } else {
      removeMouseListener(this);
    }
    super.setEnabled(enabled);
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON1) {
      // Stays in the pressed color until the left button is released.
      setForeground(PRESSED_COLOR);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON1) {
      setForeground(LINK_COLOR);
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // The null check covers the no-argument constructor; the action's own enabled state is checked
    // too, so a link forced on by setEnabled(true) still does nothing while its action is
    // disabled.
    if (e.getButton() == MouseEvent.BUTTON1 && action != null && action.isEnabled()) {
      action.actionPerformed(new ActionEvent(this, 0, null));
    }
  }

  @Override
  public void mouseExited(MouseEvent e) {
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }
}
