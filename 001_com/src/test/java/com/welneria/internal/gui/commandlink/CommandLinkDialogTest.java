/*
 * Drives the modal command link dialog from the test thread. The dialog is opened on the event
 * thread with its result captured in a future, and the test waits until the options panel is
 * showing. It then clicks a button or sends key presses on the event thread and reads the chosen
 * button from the future. It covers a mouse choice, arrow-key arming, enter to choose, and escape,
 * which closes the dialog with no choice only when a cancel button was added.
 */
package com.welneria.internal.gui.commandlink;

import org.junit.jupiter.api.Test;

import javax.swing.SwingUtilities;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class CommandLinkDialogTest {

    private static CommandLinkOptions options(CommandLinkButton... buttons) {
        return new CommandLinkOptions(Arrays.asList(buttons)).withTitle("Title").withMessage("Message");
    }

    /**
     * Returns at once with a future that completes when the dialog closes. Before any input is
     * sent, it polls up to 600 times at 100 ms intervals, about a minute, for the options panel to
     * be showing.
     */
    private static CompletableFuture<CommandLinkButton> open(CommandLinkOptions options, boolean addCancel) throws Exception {
        CompletableFuture<CommandLinkButton> result = new CompletableFuture<>();
        // The dialog is modal: shown on the event thread, as the program shows it, it runs a nested event loop until it is closed.
        SwingUtilities.invokeLater(() -> result.complete(CommandLinkDialog.showDialog(options, null, "Choice", 400, addCancel, true)));
        for (int i = 0; i < 600 && !options.isShowing(); i++) {
            Thread.sleep(100);
        }
        assertTrue(options.isShowing());
        return result;
    }

    private static void press(CommandLinkOptions options, int keyCode) throws Exception {
        // The key event goes straight to the options component on the event thread. Because of
        // invokeAndWait, the handler has run by the time press returns, so checks made right after
        // it see its effect.
        SwingUtilities.invokeAndWait(() -> options.dispatchEvent(
                new KeyEvent(options, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void clickedOptionIsTheResult() throws Exception {
        CommandLinkButton later = new CommandLinkButton("Later").withData("later");
        CommandLinkOptions options = options(new CommandLinkButton("Now").withData("now"), later);
        CompletableFuture<CommandLinkButton> result = open(options, true);
        // The click runs on the event thread inside the dialog's modal loop and closes the dialog
        // with that button.
        SwingUtilities.invokeAndWait(later::doClick);
        assertSame(later, result.get(10, TimeUnit.SECONDS));
        // The data attached with withData is still on the button that comes back.
        assertEquals("later", later.getData());
    }

    @Test
    void keyboardArmsAndChoosesAndEscapeNeedsCancel() throws Exception {
        CommandLinkButton first = new CommandLinkButton("First").withArmed(true);
        CommandLinkButton second = new CommandLinkButton("Second");
        CommandLinkOptions options = options(first, second);
        CompletableFuture<CommandLinkButton> result = open(options, false);
        // Without a cancel button, escape chooses nothing and the dialog stays open.
        press(options, KeyEvent.VK_ESCAPE);
        // The short wait gives a dialog that wrongly closes on escape time to complete the future
        // before isDone is checked.
        Thread.sleep(300);
        assertFalse(result.isDone());
        // The first button starts armed, so down moves the arming to the second.
        press(options, KeyEvent.VK_DOWN);
        assertTrue(second.isArmed());
        assertFalse(first.isArmed());
        press(options, KeyEvent.VK_ENTER);
        assertSame(second, result.get(10, TimeUnit.SECONDS));

        CommandLinkOptions cancellable = options(new CommandLinkButton("Only").withArmed(true));
        CompletableFuture<CommandLinkButton> cancelled = open(cancellable, true);
        press(cancellable, KeyEvent.VK_ESCAPE);
        // With a cancel button, escape closes the dialog and yields null rather than a button.
        assertNull(cancelled.get(10, TimeUnit.SECONDS));
        // After both dialogs have closed, no command link dialog may still be visible.
        for (Window window : Window.getWindows()) {
            assertFalse(window instanceof CommandLinkDialog && window.isShowing());
        }
    }
}
