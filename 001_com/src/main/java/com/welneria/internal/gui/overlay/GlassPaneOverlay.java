/*
 * Shows a component as an overlay on a window and hands back a result through a callback. show
 * attaches the overlay to the panel before anything is displayed, so the panel can later call
 * complete. If the window is already visible, the glass pane goes in at once. If not, installation
 * waits for the window's first open or activation event. complete hides the glass pane, which
 * restores the default button, and then passes the result to the callback.
 */
package com.welneria.internal.gui.overlay;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public class GlassPaneOverlay<T> {

  /**
   * Set only when the glass pane is installed, so complete has to come after installation.
   */
  private JRootPane rootPane;
  private ResultCallback<T> callback;

  public static <T, C extends JComponent & OverlayTarget<T>, W extends Window & RootPaneContainer> void show(W owner, C panel, ResultCallback<T> callback) {
    // The new instance is not kept here; the panel receives it through attach.
    new GlassPaneOverlay<>(owner, panel, callback);
  }

  private <C extends JComponent & OverlayTarget<T>, W extends Window & RootPaneContainer> GlassPaneOverlay(W avatarDialog, C panel, ResultCallback<T> callback) {
    this.callback = callback;

    // The panel gets the overlay before installation, so it holds the object it will later
    // complete.
    panel.attach(this);

      if (avatarDialog.isVisible()) {
        installGlassPane(avatarDialog, panel);
      }
      else {
        // install once the window has been shown
        avatarDialog.addWindowListener(new WindowAdapter() {
          @Override
          public void windowOpened(WindowEvent e) {
           installOnce();
          }

          @Override
          public void windowActivated(WindowEvent e) {
            installOnce();
          }

          // Whichever of the two events comes first does the install. Removing the listener
          // straight away stops the other event from installing a second glass pane.
          private void installOnce() {
            // Deferred until after the current window event has been dispatched.
            SwingUtilities.invokeLater(() -> installGlassPane(avatarDialog, panel));
            avatarDialog.removeWindowListener(this);
          }
        });
      }
  }

  private <C extends JComponent & OverlayTarget<T>, W extends Window & RootPaneContainer>
  void installGlassPane(W avatarDialog, C panel) {
    // Read from the dialog's own root pane, the one whose glass pane is replaced and whose default
    // button the overlay saves.
    rootPane = ((RootPaneContainer)avatarDialog).getRootPane();
    GlassPane glassPane = new GlassPane(rootPane, panel);
    rootPane.setGlassPane(glassPane);
    glassPane.setVisible(true);

  }

  public void complete(T result) {
    // Hiding runs GlassPane.setVisible(false), so the default button is back in place before the
    // callback runs.
    rootPane.getGlassPane().setVisible(false);
    callback.accept(result);
  }
}
