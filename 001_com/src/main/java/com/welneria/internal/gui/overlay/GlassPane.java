/*
 * Turns a root pane's glass pane into a dimming overlay that shows one target component in the
 * middle of the window. The target is centered in a bordered wrapper panel, no wider than 80% of
 * the pane. The overlay registers itself for mouse and mouse-motion events with empty handlers, so
 * clicks and moves stop at the overlay. Showing it saves and clears the root pane's default
 * button, then moves focus into the wrapper. Hiding it puts the saved button back. The wrapper
 * sends every key event it gets straight to the target.
 */
package com.welneria.internal.gui.overlay;

import com.install4j.runtime.beans.LazyUiManagerColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

class GlassPane extends JComponent implements MouseListener, MouseMotionListener {

  private JRootPane rootPane;
  /**
   * Default button saved by the most recent show. It stays null until the first show, or if the
   * root pane had no default button then.
   */
  private JButton defaultButton;
  private FocusWrapper wrapper;

  public GlassPane(JRootPane rootPane, JComponent target) {
    this.rootPane = rootPane;
    // mouse listeners block events to the components below
    addMouseListener(this);
    addMouseMotionListener(this);

    // One growing cell, so the alignment constraints on the wrapper can place it within the whole
    // pane.
    setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));


    wrapper = new FocusWrapper(target);
    // "align 50% 50%" centers the wrapper both ways, and "wmax 80%" caps its width at 80% of the
    // pane's width.
    add(wrapper, "align 50% 50%, wmax 80%");
  }

  @Override
  public void setBounds(int x, int y, int width, int height) {
    // Layout runs only when the bounds really change, so repeated calls with identical bounds cost
    // nothing.
    if (getX() != x || getY() != y || getWidth() != width || getHeight() != height) {
      super.setBounds(x, y, width, height);
      invalidate();
      validate();

      invalidate();
      validate();
    }
  }

  @Override
  public void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    // An alpha of 100 out of 255 lays black at about 39% opacity over the whole window.
    // super.paint then draws the wrapper on top, so the wrapper stays undimmed.
    g2d.setColor(new Color(0, 0, 0, 100));
    g2d.fillRect(0, 0, getWidth(), getHeight());
    super.paint(g);
  }

  /**
   * Having these listeners registered is what makes the overlay take mouse events, so the handlers
   * themselves do nothing.
   */
  @Override
  public void mouseClicked(MouseEvent e) {

  }

  @Override
  public void mousePressed(MouseEvent e) {

  }

  @Override
  public void mouseReleased(MouseEvent e) {

  }

  @Override
  public void mouseEntered(MouseEvent e) {

  }

  @Override
  public void mouseExited(MouseEvent e) {

  }

  @Override
  public void mouseDragged(MouseEvent e) {

  }

  @Override
  public void mouseMoved(MouseEvent e) {

  }

  /**
   * While shown, the root pane's default button is removed so Enter does not trigger it through
   * the overlay. Hiding restores the button saved at the last show, unless the root pane already
   * has a default button.
   */
  @Override
  public void setVisible(boolean aFlag) {
    if (aFlag) {
      suspendDefaultButton();
    }
    else if (rootPane.getDefaultButton() == null) {
      rootPane.setDefaultButton(defaultButton);
    }
    super.setVisible(aFlag);
  }

  private void suspendDefaultButton() {
    // Get the default button
    defaultButton = rootPane.getDefaultButton();

    // Set the default button to null
    rootPane.setDefaultButton(null);
    // setVisible calls this before super.setVisible(true), so the overlay is still hidden at this
    // point. Deferring the request lets it run once the overlay is showing.
    SwingUtilities.invokeLater(() -> wrapper.requestFocusInWindow());
  }

  /**
   * Panel that holds the target and keeps keyboard focus traversal inside itself.
   */
  private static class FocusWrapper extends JPanel {
    private JComponent content;


    @Override
    public Container getFocusCycleRootAncestor() {
      // Reports no enclosing focus cycle root. Together with setFocusCycleRoot(true), this makes
      // the wrapper its own outermost traversal cycle.
      return null;
    }

    private FocusWrapper(JComponent content) {
      this.content = content;
      setFocusCycleRoot(true);
      setLayout(new BorderLayout());
      add(content, BorderLayout.CENTER);
      // Color and width come from the look-and-feel keys. UIManager.getInt gives 0 when the width
      // key holds no Integer.
      setBorder(new LineBorder(new LazyUiManagerColor("InternalFrame.activeTitleBackground"), UIManager.getInt("InternalFrame.borderWidth")));
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
      // Key events that reach the wrapper are redispatched to the content, so the content's own
      // listeners and bindings handle them.
      content.dispatchEvent(e);
    }
  }
}
