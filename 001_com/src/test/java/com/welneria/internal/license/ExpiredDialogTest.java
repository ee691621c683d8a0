/*
 * Opens the expired-licence dialog on the event thread with its result captured in a future, then
 * finds the showing dialog among all windows. It checks that a window-closing event does not end
 * the dialog, and that choosing the exit option and pressing ok returns that option.
 */
package com.welneria.internal.license;

import org.junit.jupiter.api.Test;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ExpiredDialogTest {

    /**
     * Searches depth first for the first component of the given type whose name equals the text
     * or, for a button, whose label equals it. Returns null when nothing matches.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String textOrName) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (textOrName.equals(c.getName())
                    || c instanceof AbstractButton b && textOrName.equals(b.getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container child) {
                T found = find(child, type, textOrName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void chosenOptionIsReturnedAndClosingIsIgnored() throws Exception {
        CompletableFuture<ExpiryOption> result = new CompletableFuture<>();
        // The dialog is modal: shown on the event thread, it runs a nested event loop until it is closed.
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(ExpiredDialog.showExpiredDialog(null));
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        ExpiredDialog dialog = null;
        // Polls every 100 ms for up to about a minute. The loop also stops once the future is
        // done, which means showExpiredDialog returned or threw before any dialog was seen.
        for (int i = 0; i < 600 && dialog == null && !result.isDone(); i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof ExpiredDialog d && d.isShowing()) {
                    dialog = d;
                }
            }
        }
        if (dialog == null && result.isDone()) {
            // join rethrows a failure from showExpiredDialog as a CompletionException, so the test
            // reports that cause instead of just a missing dialog.
            result.join();
        }
        assertNotNull(dialog);
        // This final copy exists because lambdas can capture only effectively final locals, and
        // dialog is reassigned in the loop.
        ExpiredDialog shown = dialog;

        // The dialog offers no cancel: closing the window keeps it open.
        SwingUtilities.invokeAndWait(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(300);
        assertFalse(result.isDone());

        SwingUtilities.invokeAndWait(() -> {
            // The exit radio button is found by its label, the option's toString. The ok button is
            // found by the name or text "ok".
            find(shown, JRadioButton.class, ExpiryOption.EXIT.toString()).doClick();
            find(shown, AbstractButton.class, "ok").doClick();
        });
        assertEquals(ExpiryOption.EXIT, result.get(10, TimeUnit.SECONDS));
    }
}
