/*
 * Connects a Swing component to the system clipboard through a TransferHandler and offers copy,
 * cut and paste as actions for menus and key bindings. Subclasses supply the component and the
 * accepted flavors. Copy and cut export through exportToClipboard, while paste reads the clipboard
 * contents and passes them to importData. Every handler is added to a static, weakly held set, and
 * outside headless mode one clipboard flavor listener refreshes the paste action of each live
 * handler. Paste availability is cached for 300 ms, so frequent refreshes do not query the
 * clipboard each time.
 */
package com.welneria.internal.gui.clipboard;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.PanelStyles;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

import org.jetbrains.annotations.Nullable;

public abstract class ClipboardHandler extends TransferHandler implements ClipboardOperations {

    // weak references!
    private static Set<ClipboardHandler> instances =
            Collections.newSetFromMap(new WeakHashMap<>());

    private CopyAction copyAction;
    private CutAction cutAction;
    private PasteAction pasteAction;

    /**
     * True only while copy, cut or paste runs, so subclass transfer callbacks can use isBusy to
     * tell whether one of these operations started them.
     */
    private boolean busy;

    protected ClipboardHandler() {
        // The actions are created before the handler joins the set, so a flavor change that calls
        // refreshEnabled always finds pasteAction assigned.
        copyAction = new CopyAction(this);
        cutAction = new CutAction(this);
        pasteAction = new PasteAction(this);
        instances.add(this);
    }

    protected abstract JComponent getComponent();

    /**
     * Flavors are tried in array order, and the first one the clipboard offers enables paste. Null
     * entries are skipped in that lookup.
     */
    protected abstract DataFlavor[] getFlavors();

    protected abstract DataFlavor getPrimaryFlavor();

    @Override
    public void copy() {
        runBusy(()->exportSelection(false));
    }

    @Override
    public void cut() {
        runBusy(()->exportSelection(true));
    }

    @Override
    public void paste() {
        runBusy(()->{
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing a null requestor is allowed. An empty clipboard yields null, and then
            // nothing is imported.
            Transferable data = clipboard.getContents(null);
            if (data!=null) {
                // Wraps the clipboard data for this handler's component, so importData handles it
                // the same way as any other incoming transfer.
                TransferSupport support = new TransferSupport(getComponent(), data);
                importData(support);
            }
        });
    }

    protected void exportSelection(boolean cutOperation) {
        JComponent component = getComponent();
        // MOVE is passed on to exportDone, where a subclass can remove the selection for a cut.
        // COPY leaves the selection in place.
        exportToClipboard(component, Toolkit.getDefaultToolkit().getSystemClipboard(),
                cutOperation ? MOVE : COPY);

        // make sure paste action is refreshed
        lastCheckTime = 0;
        refreshEnabled();
    }

    /**
     * Paste is enabled only when the clipboard currently offers one of getFlavors. This runs after
     * each export and on each clipboard flavor change.
     */
    public void refreshEnabled() {
        pasteAction.setEnabled(canPaste());
    }

    private boolean canPaste() {
        return getAvailableFlavor() != null;
    }


    /**
     * Result of the last lookup, read back while the 300 ms window lasts and held per thread. Null
     * means no flavor was found.
     */
    private ThreadLocal<DataFlavor> lastFlavor = new ThreadLocal<>();
    private long lastCheckTime = 0;

    static {
        // the clipboard is not accessed at all in headless mode
        if (!PanelStyles.isHeadless()) {
            try {
                // A single registration serves all handlers, because the listener walks the whole
                // set.
                Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(f -> {
                    instances.forEach(h -> {
                        if (h != null) {
                            h.refreshEnabled();
                        }
                    });
                });
            } catch (Throwable e){
                // A failure here only prints the stack trace. Paste enablement then relies on the
                // refreshes after copy and cut.
                e.printStackTrace();
            }
        }
    }

    private DataFlavor getAvailableFlavor() {
        if (PanelStyles.isHeadless()) {
            return null;
        }
        // the result of the last lookup is reused for 300 ms
        long now = System.currentTimeMillis();
        // Example: a lookup at 1000 ms sets lastCheckTime to 1000. A call at 1200 returns the
        // cached flavor, and a call at 1300 queries the clipboard again.
        if (now - lastCheckTime < 300) {
            return lastFlavor.get();
        }
        lastCheckTime = now;
        // The cache is cleared first, so an empty or failed lookup leaves null cached for the next
        // 300 ms.
        lastFlavor.remove();
        return findAvailableFlavor();
    }

    @Nullable
    private DataFlavor findAvailableFlavor() {
        try {
            DataFlavor[] flavors = getFlavors();
            for (DataFlavor flavor : flavors) {
                if (flavor == null) {
                    continue;
                }
                if (Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(flavor)) {
                    lastFlavor.set(flavor);
                    return flavor;
                }
            }
        } catch (Throwable e) {
            // IllegalStateException means that the clipboard is currently unavailable
            if (!(e instanceof IllegalStateException)) {
                e.printStackTrace();
            }
        }
        // Reached when no flavor is offered or the clipboard threw an exception. Both cases
        // disable paste.
        return null;
    }


    /**
     * Checks whether the transfer support offers one of the flavors
     * returned by getFlavors.
     *
     * @param support
     * @return
     */
    protected boolean canImportFlavors(TransferSupport support) {
        for (DataFlavor f : getFlavors()) {
            if (support.isDataFlavorSupported(f)) {
                return true;
            }
        }
        return false;
    }


    public CopyAction getClipboardCopyAction() {
        return copyAction;
    }

    public CutAction getClipboardCutAction() {
        return cutAction;
    }

    public PasteAction getClipboardPasteAction() {
        return pasteAction;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Copy and move are both offered, so the same handler serves copy and cut.
        return COPY_OR_MOVE;
    }

    /**
     * Unlike refreshEnabled, this sets all three actions at once, including paste whatever the
     * clipboard holds. A later refreshEnabled can change paste again.
     */
    public void setActionsEnabled(boolean b){
        copyAction.setEnabled(b);
        cutAction.setEnabled(b);
        pasteAction.setEnabled(b);
    }

    public void populateMenu(JPopupMenu menu) {
        // The separator comes first, so the clipboard entries form their own group after any
        // existing items.
        menu.addSeparator();
        menu.add(cutAction);
        menu.add(copyAction);
        menu.add(pasteAction);
    }

    public void bindTo(JComponent component) {
        // Registered with the WHEN_FOCUSED condition, so these bindings react only while the
        // component itself has focus.
        ActionBindings.registerAction(JComponent.WHEN_FOCUSED, component, copyAction);
        ActionBindings.registerAction(JComponent.WHEN_FOCUSED, component, cutAction);
        ActionBindings.registerAction(JComponent.WHEN_FOCUSED, component, pasteAction);
    }

    protected boolean isBusy() {
        return busy;
    }

    private void runBusy(Runnable r) {
        // The finally block resets the flag even if the operation throws, so a failed paste cannot
        // leave the handler marked busy.
        busy = true;
        try {
            r.run();
        } finally {
            busy = false;
        }
    }
}
