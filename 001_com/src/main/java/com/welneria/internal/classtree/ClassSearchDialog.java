/*
 * A list dialog that runs a class search through a ClassProvider and a ClassFilter, and returns
 * the item the user confirms. search resets the state, then either defers the search until the
 * dialog is first shown or activated, when it runs under a cancelable progress dialog, or runs it
 * at once with a wait cursor on the parent. Found items are reduced to one per display name and
 * put into the list on the event thread. doOk stores the selection, which search and getResult
 * return once setVisible returns.
 */
package com.welneria.internal.classtree;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ListSelectionDialog;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ProgressDialog;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;

public class ClassSearchDialog extends ListSelectionDialog<ClassItem> {
    /**
     * Created in setupControls. search resets it, so the controls must already be set up when
     * search is called.
     */
    private CancelFlag cancelFlag;
    private ClassProvider classProvider;
    private ClassFilter filter;
    private ClassItem selected;
    /**
     * Set by search when the dialog is shown at once. The first shown or activated event clears it
     * and starts the search, so each call to search runs only one search.
     */
    private boolean pendingShow = false;

    public ClassSearchDialog(Window parent) {
        super(parent, null, "", Messages2.getString("found.classes.label"), 500, 450);
    }

    public ClassProvider getClassProvider() {
        return classProvider;
    }

    public ClassItem search(ClassProvider classProvider, ClassFilter filter, @Nls String title, @Nls String help, boolean showImmediately) {
        this.classProvider = classProvider;
        this.filter = filter;
        // Cleared so that a dialog closed without OK returns null.
        selected = null;
        cancelFlag.setCanceled(false);
        getListModel().removeAllElements();
        setTitle(title);
        setDescription(help);
        if (showImmediately) {
            pendingShow = true;
            setVisible(true);
        } else {
            // The search runs on the calling thread. The finally block restores the cursor even if
            // the provider throws.
            getParentWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                searchClasses();
            } finally {
                getParentWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
            // A subclass that returns false here keeps the dialog hidden, and search then returns
            // null.
            if (shouldShowResults()) {
                setVisible(true);
            }
        }
        return selected;
    }

    /** The classes found (after filtering). */
    public javax.swing.DefaultListModel<ClassItem> getClassListModel() {
        return getListModel();
    }

    public ClassItem getResult() {
        // Shows the current list again without searching. The result is null unless the user
        // confirms with OK.
        selected = null;
        setVisible(true);
        return selected;
    }

    protected boolean shouldShowResults() {
        return true;
    }

    @Override
    protected boolean shouldAutoClose() {
        return false;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        cancelFlag = new CancelFlag();
        Font font = new Font("Monospaced", Font.PLAIN, new JTextField().getFont().getSize());
        getList().setFont(font);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                showIfPending();
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowActivated(WindowEvent e) {
                showIfPending();
            }
        });
    }

    private void showIfPending() {
        if (pendingShow) {
            pendingShow = false;
            runSearch();
        }
    }

    protected void refresh() {
        getListModel().removeAllElements();
        runSearch();
    }

    private void runSearch() {
        // Cleared so that a cancel from an earlier run does not stop this one.
        cancelFlag.setCanceled(false);
        ProgressDialog dlg = new ProgressDialog(BaseFrame.getActiveFrame(), Messages2.getString("please.wait.title"),
                false, Messages2.getString("searching.classes.label"), null,
                true, null, this::searchClasses);
        dlg.setCancelable(true);
        // The cancel button sets the shared flag, which findClasses checks between items, so the
        // classes found so far still reach the list.
        dlg.setCancelHandler(() -> {
            cancelFlag.setCanceled(true);
        });
        dlg.setVisible(true);
    }

    @Override
    protected void doOk() {
        // Captured before super.doOk, because search and getResult read this value after the
        // dialog closes.
        selected = getSelectedItem();
        super.doOk();
    }

    private void searchClasses() {
        final ClassItem[] found = classProvider.findClasses(filter, cancelFlag);
        Runnable task = () -> {
            List<ClassItem> uniqueClasses = new ArrayList<>();
            // Keeps the first item for each toString value, in the order found. For example, two
            // "a.B" items from different sources leave only the first in the list.
            for (ClassItem c : found) {
                if (!containsName(c.toString(), uniqueClasses)) {
                    uniqueClasses.add(c);
                }
            }
            setItems(uniqueClasses);
        };
        // setItems changes Swing models, so it runs on the event thread. invokeAndWait makes the
        // search wait until the list is updated, and any exception there is dropped.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (Exception e) {
            }
        }
    }

    private boolean containsName(String name, List<ClassItem> classes) {
        for (ClassItem c : classes) {
            if (c.toString().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
