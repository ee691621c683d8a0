/*
 * Keeps all open MainFrame windows in a static list in registration order, and offers callers a
 * live read-only view of it. The menu's cycle action is enabled only while more than one window is
 * registered. activateNeighbour moves to the next or previous window and wraps at either end.
 * removeWindow tells the application when no other window of the same runtime class remains.
 */
package com.install4j.ui;

import com.welneria.internal.gui.BaseFrame;
import com.install4j.Install4JApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JFrame;

public class WindowStack {
    private static LinkedList<MainFrame> windows = new LinkedList<MainFrame>();

    /**
     * This is a live view: it reflects every later add and remove, but it cannot be modified
     * through itself.
     */
    private static List<MainFrame> readOnlyWindows = Collections.unmodifiableList(windows);

    private WindowStack() {
    }

    public static List<MainFrame> getWindows() {
        return readOnlyWindows;
    }

    /**
     * Cycling through the windows is enabled only while more than one window is open.
     */
    public static void updateCloseState() {
        boolean enabled = windows.size() > 1;
        for (MainFrame mainFrame : windows) {
            mainFrame.getCustomMenuBar().setCycleEnabled(enabled);
        }
    }

    /**
     * A window already in the list is ignored; a new one goes to the end, so the list order is
     * registration order.
     */
    public static void addWindow(MainFrame window) {
        if(windows.contains(window)) {
            return;
        }
        windows.addLast(window);
        updateCloseState();
    }

    /**
     * Compares exact runtime classes, so subclasses count as a different kind. Removing the only
     * window of a class calls lastWindowClosed even if windows of other classes remain.
     */
    public static void removeWindow(MainFrame window) {
        windows.remove(window);
        updateCloseState();

        for (MainFrame mainFrame : windows) {
            if(mainFrame.getClass() == window.getClass()) {
                return;
            }
        }
        // last open window of this kind
        Install4JApplication.getInstance().lastWindowClosed();
    }

    /**
     * With next set, it picks the window after the given one, or the first window when it is last.
     * Otherwise it picks the window before it, or the last window.
     */
    public static void activateNeighbour(boolean next, MainFrame window) {
        // move the iterator just past the given window
        ListIterator<MainFrame> listIterator = windows.listIterator();
        while (listIterator.hasNext()) {
            if (listIterator.next() == window) {
                break;
            }
        }

        MainFrame desiredWindow;
        if(next) {
            if(listIterator.hasNext()) {
                desiredWindow = listIterator.next();
            } else {
                desiredWindow = windows.getFirst();
            }
        } else {
            // The first previous() returns the given window itself, because the iterator sits just
            // past it; the element before that one is the target.
            if(listIterator.hasPrevious()) {
                if(listIterator.previous() != null) {
                    if(listIterator.hasPrevious()) {
                        desiredWindow = listIterator.previous();
                    } else {
                        desiredWindow = windows.getLast();
                    }
                } else {
                    desiredWindow = windows.getLast();
                }
            } else {
                desiredWindow = windows.getLast();
            }
        }
        bringToFront(desiredWindow);
    }

    /**
     * An iconified window is restored to normal first, because toFront alone leaves it minimised.
     */
    public static void bringToFront(BaseFrame window) {
        if ((window.getExtendedState() & JFrame.ICONIFIED) != 0) {
            window.setExtendedState(JFrame.NORMAL);
        }
        window.toFront();
    }
}
